/*
 * Lists the favourite channels stored in the local database in a grid and keeps that list in step
 * with changes made on the category pages. onCreateView registers on GlobalBus and calls
 * reloadFavoriteList, which reads the database and either builds the adapter through
 * displayApiResult or shows the empty layout. Removals made here are posted as Events.Favourite
 * flagged fromFavouriteScreen. getFavourite applies adds and removals coming from other screens,
 * and getFavouriteUpdate rereads the whole list when a stored channel changes.
 */
package com.qualator.tvpanama.activities;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.qualator.tvpanama.R;
import com.qualator.tvpanama.adapter.ChannelAdapter;
import com.qualator.tvpanama.database.DatabaseHandlerFavorite;
import com.qualator.tvpanama.models.Channel;
import com.qualator.tvpanama.utils.Events;
import com.qualator.tvpanama.utils.ExpandableHeightGridView;
import com.qualator.tvpanama.utils.GlobalBus;
import com.qualator.tvpanama.utils.RvOnClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import pl.droidsonroids.casty.Casty;

public class FavouiteFragment extends Fragment {
    private static Casty casty;
    LinearLayout lyt_no_favorite;
    private ExpandableHeightGridView gridView;
    private ChannelAdapter channelAdapter;
    private DatabaseHandlerFavorite databaseHandler;
    private List<Channel> listFavChannel;
    private View root_view;
    Snackbar snackbar;

    /**
     * Casty goes into a static field shared by every instance.
     */
    public static FavouiteFragment newInstance(int categoryId, Casty mCasty) {
        FavouiteFragment f = new FavouiteFragment();
        casty = mCasty;
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root_view = inflater.inflate(R.layout.fragment_favorite, null);
        // A view made again (pager, back stack) keeps the one registration.
        if (!GlobalBus.getBus().isRegistered(this)) GlobalBus.getBus().register(this);
        gridView = root_view.findViewById(R.id.gridview);
        gridView.setExpanded(true);
        lyt_no_favorite = root_view.findViewById(R.id.lyt_no_favorite);
        databaseHandler = new DatabaseHandlerFavorite(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setNestedScrollingEnabled(gridView, true);
        }
        reloadFavoriteList();
        return root_view;
    }

    /**
     * Called with listFavChannel, so the adapter is built over the same list this fragment adds to
     * and removes from.
     */
    private void displayApiResult(final List<Channel> channels) {
        channelAdapter = new ChannelAdapter(getActivity(), channels);
        gridView.setAdapter(channelAdapter);
        channelAdapter.setOnItemClickListener(new RvOnClickListener() {
            @Override
            public void onItemClick(int position) {
                ActivityMain activityMain = (ActivityMain) requireActivity();
                activityMain.showInterstitialAd(() -> {
                    Channel clickedChannel = channels.get(position);
                    activityMain.goNext(clickedChannel);
                });
            }

            @Override
            public void onItemFavClick(final Channel obj, final boolean favorite, final int position) {
                if (obj != null && databaseHandler != null) {
                    obj.setFav(favorite);
                    // A successful add stores a copy in the database and in listFavChannel.
                    if (favorite) {
                        Channel fav_channel = new Channel(obj.getCategory_name(), obj.getChannel_id(),
                                obj.getChannel_name(), obj.getChannel_image(), obj.getChannel_url(),
                                obj.getChannel_description(), obj.getChannel_type(), obj.getVideo_id(),
                                obj.getUser_agent(), obj.getUser_agent_type(), obj.isFav());
                        boolean result = databaseHandler.AddtoFavorite(fav_channel);
                        if (result) {
                            if (listFavChannel == null) {
                                listFavChannel = new ArrayList<>();
                            }
                            listFavChannel.add(fav_channel);
                        }
                    } else {
                        // Deletes by id, drops the first entry whose id matches ignoring case, and
                        // posts an event flagged fromFavouriteScreen so CategoryItemFragment
                        // removes its copy and clears the star.
                        boolean result = databaseHandler.RemoveFav(new Channel(obj.getChannel_id()));
                        if (result && listFavChannel != null && listFavChannel.size() > 0) {
                            Iterator<Channel> i = listFavChannel.iterator();
                            while (i.hasNext()) {
                                Channel nextChannel = i.next();
                                if (nextChannel.channel_id.equalsIgnoreCase(obj.channel_id)) {
                                    i.remove();
                                    Log.e("DCM", "============>update for fav channel_id=" + obj.channel_id);
                                    Events.Favourite eve = new Events.Favourite();
                                    eve.setFav(false);
                                    eve.setFromFavouriteScreen(true);
                                    eve.setChannel(new Channel(obj.getChannel_id()));
                                    GlobalBus.getBus().post(eve);
                                    break;
                                }
                            }
                        }
                    }
                    // The removed channel leaves the adapter's snapshot too, so it stays gone
                    // when the search is cleared.
                    channelAdapter.refreshFavouriteFilter();
                    channelAdapter.notifyDataSetChanged();
                    snackbar = Snackbar
                            .make(root_view, getResources().
                                    getString(favorite ? R.string.favorite_added : R.string.favorite_removed), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    // Once the last favourite is gone, the empty layout is shown over the grid.
                    if (listFavChannel.size() == 0) {
                        lyt_no_favorite.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreateView.
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Rereads the database on each call, marks every row as a favourite, then shows the empty
     * layout or rebuilds the adapter. It runs from onCreateView and on each FavouriteUpdate;
     * exceptions are logged and the grid stays as it was.
     */
    public void reloadFavoriteList() {
        try {
            List<Channel> all_fav_channel = databaseHandler.getAllData();
            if (all_fav_channel != null && all_fav_channel.size() > 0) {
                for (Channel channel : all_fav_channel) {
                    channel.setFav(true);
                }
            }
            listFavChannel = all_fav_channel;
            if (listFavChannel.size() == 0) {
                lyt_no_favorite.setVisibility(View.VISIBLE);
            } else {
                lyt_no_favorite.setVisibility(View.GONE);
                displayApiResult(listFavChannel);
            }
        } catch (Exception e) {
            Log.e("exception", e.toString());
            e.printStackTrace();

        }

    }

    /**
     * Zero matches show the no-favourite layout; any match hides it.
     */
    public void filterAdapter(String query) {
        if (channelAdapter != null) {
            int itemCount = channelAdapter.filter(query);
            if (itemCount == 0) {
                lyt_no_favorite.setVisibility(View.VISIBLE);
            } else {
                lyt_no_favorite.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe
    public void getFavourite(Events.Favourite events) {
        // Events from this screen are ignored, since its own removals are already applied. An add
        // appends the channel and rebuilds the adapter. A removal drops the first id match,
        // refreshes the adapter's filtered view, and shows the empty layout if none remain.
        if (!events.isFromFavouriteScreen()) {
            if (events.isFav()) {
                listFavChannel.add(events.getChannel());
                lyt_no_favorite.setVisibility(View.GONE);
                displayApiResult(listFavChannel);
            } else {
                if (listFavChannel != null && listFavChannel.size() > 0) {
                    Iterator<Channel> i = listFavChannel.iterator();
                    while (i.hasNext()) {
                        Channel nextChannel = i.next();
                        if (nextChannel.channel_id.equalsIgnoreCase(events.getChannel().channel_id)) {
                            i.remove();
                            Log.e("DCM", "EVE============>update for fav channel_id=" + events.getChannel().channel_id);
                            if (channelAdapter != null) {
                                channelAdapter.refreshFavouriteFilter();
                                channelAdapter.notifyDataSetChanged();
                            }
                            if (listFavChannel.size() == 0) {
                                lyt_no_favorite.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    @Subscribe
    public void getFavouriteUpdate(Events.FavouriteUpdate events) {
        reloadFavoriteList();
    }

}
