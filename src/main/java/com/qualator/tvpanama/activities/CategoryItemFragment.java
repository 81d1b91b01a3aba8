/*
 * Shows the channels of one category in a grid, fetched from the server and checked against the
 * favourites stored in the local database. The first load runs once the page is both visible and
 * has a view: onCreateView and setUserVisibleHint each check isVisible and isLoaded. requestAction
 * shows the shared progress view and, after a short delay, requestChannelApi sends an encoded
 * request. Its callback marks favourites through updateFavoriteForList and passes the list to
 * displayApiResult. Favourite toggles write to the database, update listFavChannel and post
 * Events.Favourite on GlobalBus, while getFavourite applies removals made on the favourites
 * screen.
 */
package com.qualator.tvpanama.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qualator.tvpanama.R;
import com.qualator.tvpanama.adapter.ChannelAdapter;
import com.qualator.tvpanama.callbacks.CallbackChannel;
import com.qualator.tvpanama.database.DatabaseHandlerFavorite;
import com.qualator.tvpanama.extra.Network;
import com.qualator.tvpanama.models.Channel;
import com.qualator.tvpanama.rests.RestAdapter;
import com.qualator.tvpanama.utils.API;
import com.qualator.tvpanama.utils.Events;
import com.qualator.tvpanama.utils.ExpandableHeightGridView;
import com.qualator.tvpanama.utils.GlobalBus;
import com.qualator.tvpanama.utils.RvOnClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import pl.droidsonroids.casty.Casty;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

public class CategoryItemFragment extends Fragment {

    /**
     * In-memory copy of the favourites table, loaded in onCreateView and kept in step with each
     * add or remove made here; isFavChannel matches fetched channels against it.
     */
    private List<Channel> listFavChannel;
    private SwipeRefreshLayout swiperefresh;
    /**
     * Latest request, kept so onDestroy can cancel it; onFailure skips a cancelled call, so
     * teardown shows no failure view.
     */
    private Call<CallbackChannel> callbackCall = null;
    private View root_view;
    /**
     * Read from the arguments in onCreateView; 0 until then.
     */
    private int categoryId = 0;
    /**
     * Static, set by newInstance and shared by every instance, so each page shows and hides
     * whichever progress view was handed in last.
     */
    private static View lyt_progress;
    private ExpandableHeightGridView gridView;
    private ChannelAdapter channelAdapter;
    private DatabaseHandlerFavorite databaseHandler;
    /**
     * isVisible mirrors the user-visible hint; isLoaded lets the first load run once, whichever of
     * onCreateView or setUserVisibleHint first sees both a view and visibility.
     */
    private boolean isVisible = false;
    private boolean isLoaded = false;
    /**
     * Size of the last full result; refreshAdapter compares it with the adapter count to tell
     * whether a filter is in effect.
     */
    int mCount = 0;
    Snackbar snackbar;

    /**
     * The category id goes into the arguments bundle, while the progress view and Casty go into
     * static fields shared by all instances.
     */
    public static CategoryItemFragment newInstance(int categoryId, View progress, Casty mCasty) {
        CategoryItemFragment f = new CategoryItemFragment();
        lyt_progress = progress;
        casty = mCasty;
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root_view = inflater.inflate(R.layout.fragment_category, null);
        // Paired with the unregister in onDestroy; a view made again keeps the one registration.
        if (!GlobalBus.getBus().isRegistered(this)) GlobalBus.getBus().register(this);
        gridView = root_view.findViewById(R.id.gridview);
        gridView.setExpanded(true);
        databaseHandler = new DatabaseHandlerFavorite(getActivity());
        // Favourites are loaded before any request so the result can be marked when it arrives.
        reloadFavoriteList();
        swiperefresh = root_view.findViewById(R.id.swiperefresh);
        swiperefresh.setOnRefreshListener(this::onRefreshData);
        swiperefresh.setColorSchemeColors(getResources().getColor(R.color.color_accent));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setNestedScrollingEnabled(gridView, true);
        }

        if (getArguments() != null) {
            categoryId = getArguments().getInt("categoryId");
        }

        // Covers a page that was marked visible before its view existed; setUserVisibleHint covers
        // the other order.
        if (isVisible && !isLoaded) {
            requestAction();
            isLoaded = true;
        }
        return root_view;
    }

    /**
     * Pull-to-refresh handler: stops the spinner and sends nothing when offline or when the
     * progress view from requestAction is already showing; otherwise it requests again without
     * requestAction's delay or progress view.
     */
    void onRefreshData() {
        try {
            if (!Network.IsConnected()) {
                swiperefresh.setRefreshing(false);
                return;
            }
            if (lyt_progress.getVisibility() == View.VISIBLE) {
                swiperefresh.setRefreshing(false);
                return;
            }
            swiperefresh.setRefreshing(true);
            requestChannelApi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter over channels and records its size; an empty list shows the no-item
     * view, and a non-empty one may start the favourite introduction.
     */
    private void displayApiResult(final List<Channel> channels) {
        this.mCount = channels.size();
        channelAdapter = new ChannelAdapter(getActivity(), channels);
        gridView.setAdapter(channelAdapter);

        swipeProgress(false);
        if (channels.size() == 0) {
            showNoItemView(true);
        } else {
            seeIntroduction();
        }
        channelAdapter.setOnItemClickListener(new RvOnClickListener() {
            @Override
            public void onItemClick(int position) {
                // The channel is looked up only after the interstitial finishes, by position in
                // the channels list given to this call.
                ActivityMain activityMain = (ActivityMain) requireActivity();
                activityMain.showInterstitialAd(() -> {
                    Channel clickedChannel = channels.get(position);
                    activityMain.goNext(clickedChannel);
                });
            }

            @Override
            public void onItemFavClick(Channel obj, boolean favorite, int position) {
                if (obj != null && databaseHandler != null) {
                    obj.setFav(favorite);
                    if (favorite) {
                        // A copy of obj is stored and broadcast; referrer and DRM fields are set
                        // separately because this constructor call does not carry them.
                        Channel fav_channel = new Channel(obj.getCategory_name(), obj.getChannel_id(),
                                obj.getChannel_name(), obj.getChannel_image(), obj.getChannel_url(),
                                obj.getChannel_description(), obj.getChannel_type(), obj.getVideo_id(),
                                obj.getUser_agent(), obj.getUser_agent_type(), obj.isFav());
                        fav_channel.setReferrer(obj.referrer);
                        fav_channel.setDrm_type(obj.drm_type);
                        fav_channel.setDrm_license(obj.drm_license);
                        boolean result = databaseHandler.AddtoFavorite(fav_channel);
                        // Only a successful insert updates listFavChannel and posts the event,
                        // marked as not from the favourites screen so FavouiteFragment adds the
                        // channel.
                        if (result) {
                            if (listFavChannel == null) {
                                listFavChannel = new ArrayList<>();
                            }
                            listFavChannel.add(fav_channel);
                            Events.Favourite eve = new Events.Favourite();
                            eve.setFav(true);
                            eve.setFromFavouriteScreen(false);
                            eve.setChannel(fav_channel);
                            GlobalBus.getBus().post(eve);
                        }
                    } else {
                        // Deletes by id only; the first entry in listFavChannel whose id matches
                        // ignoring case is dropped, and the posted event carries just that id.
                        boolean result = databaseHandler.RemoveFav(new Channel(obj.getChannel_id()));
                        if (result && listFavChannel != null && listFavChannel.size() > 0) {
                            Iterator<Channel> i = listFavChannel.iterator();
                            while (i.hasNext()) {
                                Channel nextChannel = i.next();
                                if (nextChannel.channel_id.equalsIgnoreCase(obj.channel_id)) {
                                    i.remove();
                                    Events.Favourite eve = new Events.Favourite();
                                    eve.setFav(false);
                                    eve.setFromFavouriteScreen(false);
                                    eve.setChannel(new Channel(obj.getChannel_id()));
                                    GlobalBus.getBus().post(eve);
                                    break;
                                }
                            }
                        }
                    }
                    // Redraws so the star follows the setFav call above; the snackbar text follows
                    // the requested state.
                    channelAdapter.notifyDataSetChanged();
                    snackbar = Snackbar
                            .make(root_view, getResources().
                                    getString(favorite ? R.string.favorite_added : R.string.favorite_removed), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            }
        });
    }

    private void requestChannelApi() {
        // The API object's fields serialised to JSON, plus method name and category id, are
        // Base64-encoded by API.toBase64 and sent through getChannelByCategory.
        JsonObject jobject = (JsonObject) new Gson().toJsonTree(new API());
        jobject.addProperty("method_name", "get_category_channels");
        jobject.addProperty("id", categoryId);
        callbackCall = RestAdapter.createAPI().getChannelByCategory(API.toBase64(jobject.toString()));
        callbackCall.enqueue(new Callback<CallbackChannel>() {
            @Override
            public void onResponse(Call<CallbackChannel> call, Response<CallbackChannel> response) {
                // body() is null on an HTTP error, so that case and any status other than "ok"
                // both lead to the failure view.
                CallbackChannel resp = response.body();
                if (swiperefresh != null) swiperefresh.setRefreshing(false);
                if (resp != null && resp.status.equals("ok")) {
                    // Favourite flags are set before the adapter is built, so the first draw
                    // already shows them.
                    updateFavoriteForList(resp.posts);
                    displayApiResult(resp.posts);
                } else {
                    onFailRequest();
                }
            }

            @Override
            public void onFailure(Call<CallbackChannel> call, Throwable t) {
                if (swiperefresh != null) swiperefresh.setRefreshing(false);
                // A cancel from onDestroy also arrives here and is skipped, so no failure view
                // appears for it.
                if (!call.isCanceled()) onFailRequest();
            }

        });
    }

    /**
     * Hides the progress view and shows the failure layout with its retry button.
     */
    private void onFailRequest() {
        swipeProgress(false);
        if (Network.IsConnected()) {
            showFailedView(true, getString(R.string.failed_text));
        } else {
            showFailedView(true, getString(R.string.failed_text));
        }
    }

    /**
     * Clears the failure and empty views and shows progress, then calls the API 250 ms later on
     * the main thread's Handler.
     */
    private void requestAction() {
        showFailedView(false, "");
        swipeProgress(true);
        showNoItemView(false);
        new Handler().postDelayed(this::requestChannelApi, 250);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalBus.getBus().unregister(this);
        swipeProgress(false);
        if (callbackCall != null && callbackCall.isExecuted()) {
            callbackCall.cancel();
        }
    }

    /**
     * Switches between the grid and the failure layout; the retry button is rebound on each call
     * and runs requestAction again.
     */
    private void showFailedView(boolean show, String message) {
        View lyt_failed = root_view.findViewById(R.id.lyt_failed_category);
        ((TextView) root_view.findViewById(R.id.failed_message)).setText(message);
        if (show) {
            gridView.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
        root_view.findViewById(R.id.failed_retry).setOnClickListener(v -> requestAction());
    }

    private void showNoItemView(boolean show) {
        View lyt_no_item = root_view.findViewById(R.id.lyt_no_item_category);
        ((TextView) root_view.findViewById(R.id.no_item_message)).setText(R.string.no_post_found);
        if (show) {
            gridView.setVisibility(View.GONE);
            lyt_no_item.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            lyt_no_item.setVisibility(View.GONE);
        }
    }

    /**
     * Only the shared progress view is toggled; callers stop the swipe spinner themselves.
     */
    private void swipeProgress(final boolean show) {
        if (show) {
            lyt_progress.setVisibility(View.VISIBLE);
        } else {
            lyt_progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        isVisible = isVisibleToUser;
        if (isVisible && isAdded() && !isLoaded) {
            requestAction();
            isLoaded = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Does nothing before the first result; otherwise it shows the empty view when the query
     * leaves zero items and the grid when some remain.
     */
    public void filterAdapter(String query) {
        if (channelAdapter != null) {
            int itemCount = channelAdapter.filter(query);
            if (itemCount == 0) {
                showNoItemView(true);
            } else {
                showNoItemView(false);
            }
        }
    }

    public void refreshAdapter() {
        if (channelAdapter != null) {
            // Restores only when the adapter shows a different count than the full result; the
            // grid then shows again in place of the empty view.
            if (channelAdapter.getCount() != mCount) {
                channelAdapter.refreshAdapter();
                showNoItemView(false);
            }
        }
    }

    private static Casty casty;

    /**
     * Sets each channel's favourite flag in place by looking it up in listFavChannel; null or
     * empty lists are left unchanged.
     */
    public void updateFavoriteForList(List<Channel> originalList) {
        if (originalList != null && originalList.size() > 0) {
            for (Channel channel : originalList) {
                channel.setFav(isFavChannel(channel));
            }
        }
    }

    /**
     * A channel is a favourite when its id matches a stored one, ignoring case. If the stored URL
     * or type differs from the fetched one, or either value is empty, the stored entry takes the
     * new URL, name, category and image, the database row is updated, and FavouiteUpdate makes the
     * favourites screen reload. For example, with the same id and a URL changed from a to b, the
     * method returns true and the stored copy now holds b. An exception is printed and treated as
     * not a favourite.
     */
    public boolean isFavChannel(Channel channel) {
        try {
            if (listFavChannel != null && listFavChannel.size() > 0 && channel != null && !TextUtils.isEmpty(channel.channel_id)) {
                for (Channel c : listFavChannel) {
                    if (!TextUtils.isEmpty(c.channel_id) && c.channel_id.equalsIgnoreCase(channel.channel_id)) {
                        final String channel_url = c.channel_url;
                        final String channel_url2 = channel.channel_url;
                        final String channel_type = c.channel_type;
                        final String channel_type2 = channel.channel_type;
                        boolean isUrlSame = (!TextUtils.isEmpty(channel_url) && !TextUtils.isEmpty(channel_url2)) && channel_url.equalsIgnoreCase(channel_url2);
                        boolean isTypeSame = (!TextUtils.isEmpty(channel_type) && !TextUtils.isEmpty(channel_type2)) && channel_type.equalsIgnoreCase(channel_type2);
                        if (!(isUrlSame && isTypeSame) && databaseHandler != null) {
                            c.channel_url = channel_url2;//update old Object
                            c.channel_name = channel.channel_name;
                            c.category_name = channel.category_name;
                            c.channel_image = channel.channel_image;
                            databaseHandler.updateUrl(channel);
                            GlobalBus.getBus().post(new Events.FavouriteUpdate());
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Marks every stored row as a favourite; if the read throws, listFavChannel keeps its earlier
     * value.
     */
    private void reloadFavoriteList() {
        try {
            List<Channel> all_fav_channel = databaseHandler.getAllData();
            if (all_fav_channel != null && all_fav_channel.size() > 0) {
                for (Channel channel : all_fav_channel) {
                    channel.setFav(true);
                }
            }
            listFavChannel = all_fav_channel;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void getFavourite(Events.Favourite events) {
        if (events.isFromFavouriteScreen() && !events.isFav()) {
            if (listFavChannel != null && listFavChannel.size() > 0) {
                Iterator<Channel> i = listFavChannel.iterator();
                while (i.hasNext()) {
                    Channel nextChannel = i.next();
                    if (nextChannel.channel_id.equalsIgnoreCase(events.getChannel().channel_id)) {
                        i.remove();
                        if (channelAdapter != null) channelAdapter.refreshFavourite(events.getChannel().channel_id);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs until App records the tutorial as seen: after 1.5 s it targets the first grid cell's
     * layout and saves the flag only once the prompt is shown, so a skipped attempt repeats after
     * the next load.
     */
    private void seeIntroduction() {
        if (!App.getInstance().getIsIntroduction()) {
            new Handler().postDelayed(() -> {
                // The page may have been left, or the grid not laid out yet: try again next time.
                if (!isAdded() || gridView.getChildAt(0) == null) return;
                RelativeLayout relativeLayout = gridView.getChildAt(0).findViewById(R.id.layout);
                if (relativeLayout != null) {
                    new MaterialTapTargetSequence()
                            .addPrompt(new MaterialTapTargetPrompt.Builder(requireActivity())
                                    .setTarget(relativeLayout)
                                    .setBackgroundColour(getResources().getColor(R.color.color_primary))
                                    .setPrimaryText(getString(R.string.favourite))
                                    .setSecondaryText(getString(R.string.favorite_information))
                                    .setPromptBackground(new RectanglePromptBackground())
                                    .setPromptFocal(new RectanglePromptFocal())
                                    .create())
                            .show();
                    App.getInstance().saveIsIntroduction(true);
                }
            }, 1500);
        }
    }

}
