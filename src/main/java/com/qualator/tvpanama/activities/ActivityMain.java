/*
 * Runs the app's main screen. It asks the backend for the category list and builds one tab per
 * category, with a favourites tab always last. A toolbar search box filters whichever tab is
 * visible. Channels and typed-in stream links are played either through a connected Cast session
 * or in a player activity picked from the channel's type and its DRM or referrer flag. The
 * activity, its fragments and the click handlers share the pager adapter, the Cast instance and
 * the options menu. Listeners that touch the menu rely on onCreateOptionsMenu having run first,
 * and ads only exist once onLoadAdsDone has built them.
 */
package com.qualator.tvpanama.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.shurajcodx.appratingdialog.AppRatingDialog;
import com.qualator.tvpanama.Config;
import com.qualator.tvpanama.R;
import com.qualator.tvpanama.adapter.ViewPagerAdapter;
import com.qualator.tvpanama.ads.AdNetwork;
import com.qualator.tvpanama.ads.BannerAd;
import com.qualator.tvpanama.ads.InterstitialAd;
import com.qualator.tvpanama.ads.util.OnInterstitialAds;
import com.qualator.tvpanama.callbacks.CallbackCategories;
import com.qualator.tvpanama.extra.Network;
import com.qualator.tvpanama.models.Category;
import com.qualator.tvpanama.models.Channel;
import com.qualator.tvpanama.rests.RestAdapter;
import com.qualator.tvpanama.utils.API;
import com.qualator.tvpanama.utils.PreferenceHelper;
import com.qualator.tvpanama.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.casty.Casty;
import pl.droidsonroids.casty.MediaData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityMain extends InAppPlayerAdsActivity {

    /**
     * Log tag for the FCM token result and the ad-loading trace; the token value itself is never
     * logged.
     */
    private static final String TAG = "MyToken";
    /**
     * Stays null until the category request succeeds with a non-empty list, so every reader checks
     * it for null before calling getItem.
     */
    ViewPagerAdapter adapter;
    private View lyt_progress;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    String appVersion;
    private Casty casty;
    private ImageView imageLogo;
    /**
     * Assigned in onCreateOptionsMenu. The search-open, search-close and page-change listeners
     * call findItem on it without a null check, so those listeners depend on the menu having been
     * created.
     */
    Menu menu;
    SearchView searchView;

    /**
     * Adds Casty's media route item before inflating the app menu, then looks that item up by id
     * to give its action view a ripple background. When the item is not present, findItem returns
     * null and the background step is skipped.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        casty.addMediaRouteMenuItem(menu);

        getMenuInflater().inflate(R.menu.menu, menu);
        this.menu = menu;
        MenuItem mediaRouteMenuItem = menu.findItem(R.id.casty_media_route_menu_item);
        if (mediaRouteMenuItem != null) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ripple);
            ViewCompat.setBackground(mediaRouteMenuItem.getActionView(), drawable);
        }
        return true;
    }

    /**
     * Menu actions are matched by id. Every handled branch returns true, except refresh, which
     * does its work and then falls through to the superclass like any unmatched item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.drawer_share) {
            String text1 = Html.fromHtml(getResources().getString(R.string.app_name)).toString();
            String text2 = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The shared text is the app name, the share message and the store listing URL built
            // from this package name, separated by blank lines. Html.fromHtml(...).toString()
            // drops any markup in the string resources.
            sendIntent.putExtra(Intent.EXTRA_TEXT, text1 + "\n\n" + text2 + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
            return true;

        } else if (id == R.id.drawer_rate) {
            final String appPackageName = getPackageName();
            // The market scheme needs a store app to handle it. Without one, startActivity throws
            // ActivityNotFoundException and the web listing for the same package is opened
            // instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            return true;

        } else if (id == R.id.drawer_more) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
            return true;

        } else if (id == R.id.drawer_policy) {
            // Concatenating with "" turns the Spanned returned by Html.fromHtml into a plain
            // String, so the policy text shows without its HTML styling.
            new AlertDialog.Builder(this, R.style.MyDialogTheme)
                    .setTitle(getString(R.string.menu_policy))
                    .setMessage("" + Html.fromHtml(Config.appPrivacyPolicy))
                    .setPositiveButton(getString(R.string.option_ok), null)
                    .show();
            return true;

        } else if (id == R.id.drawer_about) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_about, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            TextView app_version = view.findViewById(R.id.txt_app_version);
            app_version.setText(getString(R.string.sub_about_app_version) + " 1.1.1");
            TextView link = view.findViewById(R.id.textViewLink);
            // LinkMovementMethod makes links inside these TextViews respond to taps.
            link.setMovementMethod(LinkMovementMethod.getInstance());
            TextView email = view.findViewById(R.id.textViewEmail);
            email.setMovementMethod(LinkMovementMethod.getInstance());
            builder.setView(view);
            // Because the dialog is not cancelable, back presses and outside taps do nothing; only
            // the OK button closes it.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.option_ok, (dialog, which) -> dialog.dismiss());
            builder.show();
            return true;

        } else if (id == R.id.drawer_stream) {
            showNetworkDialogStream();
            return true;

        } else if (id == R.id.action_refresh) {
            // With no pager the position is -1 and the item goes straight to the superclass.
            // Otherwise the visible fragment is reloaded in its own way, and fragments of any
            // other type are left alone.
            int position = viewPager != null ? viewPager.getCurrentItem() : -1;
            if (position < 0)
                return super.onOptionsItemSelected(item);

            if (adapter != null) {
                Fragment fragment = adapter.getItem(position);
                if (fragment instanceof CategoryItemFragment) {
                    ((CategoryItemFragment) fragment).onRefreshData();
                } else if (fragment instanceof FavouiteFragment) {
                    ((FavouiteFragment) fragment).reloadFavoriteList();
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Startup order: layout, Cast, toolbar views, rating prompt, ad setup, FCM token, version
     * check, then the category request and the search listeners. casty must exist before
     * onCreateOptionsMenu calls addMediaRouteMenuItem on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Create Cast instance
        casty = Casty.create(this).withMiniController();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the toolbar shows the logo image instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        imageLogo = toolbar.findViewById(R.id.logo);
        searchView = toolbar.findViewById(R.id.searchViewTop);

        // The trigger and repeat counts are passed to the rating library, which decides on each
        // launch whether show() actually displays the prompt. Colours, texts and the icon come
        // from app resources.
        new AppRatingDialog.Builder(this)
                .setTriggerCount(8)
                .setRepeatCount(10)
                .setLayoutBackgroundColor(R.color.color_primary)
                .setIconDrawable(true, ContextCompat.getDrawable(this, R.drawable.logo))
                .setTitleText(R.string.rate_dialog_custom_title)
                .setTitleTextColor(R.color.color_white)
                .setMessageText(R.string.rate_dialog_custom_message)
                .setMessageTextColor(R.color.color_text)
                .setMessageTextSize(R.dimen.textsize)
                .setRateButtonText(R.string.rate_bt_rate_app, null)
                .setNeverRateButtonText(R.string.rate_bt_no_tranks, null)
                .setRateLaterButtonText(R.string.rate_bt_no_now, null)
                .setRateButtonBackground(R.color.color_accent_blue)
                .setNeverRateButtonBackground(R.color.dialog_background).setNeverRateButtonTextColor(R.color.color_text)
                .setRateLaterButtonBackground(R.color.dialog_background).setRateLaterButtonTextColor(R.color.color_text)
                .build().show();

        // Only the banner settings are passed to the inherited initialiser. The banner and
        // interstitial objects are built later, in onLoadAdsDone.
        initAdNetwork(Config.ENABLE_ADMOB_BANNER_ADS, Config.BANNER_NETWORK);

        // Get token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // The token is fetched asynchronously. A failure is only logged, and a success
                    // is only logged too; the token is not stored or sent anywhere here.
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }
                    Log.d(TAG, "FCM registration token received");
                });

        lyt_progress = findViewById(R.id.lyt_progress);

        // On NameNotFoundException the stack trace is printed and appVersion keeps its previous
        // value, which is null on a fresh activity.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        // The update dialog appears when the flag is on and the installed version name differs in
        // any way from the configured one. For example, an installed 1.0 against a configured 1.2
        // shows it, and identical strings do not.
        if (Config.isUpdateApp) {
            if (!appVersion.equals(Config.appUpdateVersionName)) {
                appUpdate();
            }
        }

        // Starts the category request; the pager has no adapter until the response arrives.
        requestAction();

        // Opening search hides the logo, the overflow item and the Cast button to give the
        // SearchView room. The close button or a page change brings them back.
        searchView.setOnSearchClickListener(v -> {
            imageLogo.setVisibility(View.GONE);
            menu.findItem(R.id.action_more).setVisible(false);

            MenuItem item = menu.findItem(R.id.casty_media_route_menu_item);
            if (item != null) {
                item.setVisible(false);
            }

            // Set the cursor in the SearchView
            searchView.setFocusable(true);
            // Requesting focus from touch puts the cursor into the query field straight away.
            searchView.requestFocusFromTouch();
        });

        // Looks up the close button by the appcompat id search_close_btn and replaces both its
        // icon and its click handler. Tapping it therefore collapses the whole search view and
        // restores the toolbar items, instead of only clearing the query.
        ImageView img = searchView.findViewById(R.id.search_close_btn);
        img.setImageResource(R.drawable.ic_close);
        img.setOnClickListener(view -> {
            searchView.onActionViewCollapsed();
            imageLogo.setVisibility(View.VISIBLE);
            menu.findItem(R.id.action_more).setVisible(true);
            MenuItem item = menu.findItem(R.id.casty_media_route_menu_item);
            if (item != null) {
                item.setVisible(true);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // happens on every keystroke in onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only the fragment on the visible page receives the query, and how it filters is
                // up to its own filterAdapter.
                int position = viewPager.getCurrentItem();
                if (adapter != null) {
                    Fragment fragment = adapter.getItem(position);
                    if (fragment instanceof CategoryItemFragment)
                        ((CategoryItemFragment) fragment).filterAdapter(newText);
                    else if (fragment instanceof FavouiteFragment)
                        ((FavouiteFragment) fragment).filterAdapter(newText);
                }
                return false;
            }
        });
    }

    /**
     * Called once ad setup is done. It builds the bottom banner and the interstitial, whose show
     * interval comes from Config.
     */
    @Override
    public void onLoadAdsDone() {
        Log.e(TAG, "=====>onLoadAdsDone");
        bannerAd = new BannerAd.Builder(this)
                .setAdStatus(Config.ENABLE_ADMOB_BANNER_ADS)
                .setAdNetwork(Config.BANNER_NETWORK)
                .setAdMobBannerId(Config.adMobBannerId)
                .setAdColonyBannerId(Config.ADColonyBannerId)
                .setUnityBannerId(Config.UnityBannerId)
                .setAppLovinBannerId(Config.AppLovinBannerId)
                .setLegacyGDPR(true)
                .buildBottomBanner();

        interstitialAd = new InterstitialAd.Builder(this)
                .setAdStatus(Config.ENABLE_ADMOB_INTERSTITIAL_ADS)
                .setAdNetwork(Config.INTERSTITIAL_NETWORK)
                .setAdMobInterstitialId(Config.adMobInterstitialId)
                .setUnityInterstitialId(Config.UnityInterstitialId)
                .setAppLovinInterstitialId(Config.AppLovinInterstitialId)
                .setAdColonyInterstitialId(Config.ADColonyInterstitialId)
                .setInterval(Config.ADMOB_INTERSTITIAL_ADS_INTERVAL)
                .setLegacyGDPR(true)
                .build();

        // The medium ad network is initialised only when medium ads are enabled and their network
        // differs, ignoring case, from the banner network that onCreate already set up. Its status
        // is forced to "1". Any exception is printed, so a failure here does not stop the
        // activity.
        try {
            if (Config.ENABLE_MEDIUM_ADS) {
                if (!Config.MEDIUM_ADS_NETWORK.equalsIgnoreCase(Config.BANNER_NETWORK)) {
                    new AdNetwork.Initialize(this)
                            .setAdStatus("1")
                            .setAdNetwork(Config.MEDIUM_ADS_NETWORK)
                            .setAdMobAppId(getString(R.string.admob_app_id))
                            .setUnityGameId(Config.UnityGameId)
                            .setAdColonyAppId(Config.ADColonyAppId)
                            .setAppLovinSdkKey(getString(R.string.applovin_sdk_key))
                            .setDebug(false)
                            .build();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the interstitial has not been built yet, the listener runs at once, so work chained on
     * ad close still runs.
     */
    public void showInterstitialAd(OnInterstitialAds onInterstitialAds) {
        if (interstitialAd == null) {
            onInterstitialAds.interstitialCloseAds();
            return;
        }
        // The close listener is attached before show(), so the caller's chained work runs when the
        // ad is dismissed.
        interstitialAd.setOnCloseAdListener(onInterstitialAds);
        interstitialAd.show();
    }

    /**
     * Adds one CategoryItemFragment per category in server order, then the favourites tab. Every
     * category fragment gets the shared progress view and the same Casty instance.
     */
    private void setCategoriesToViewPager(List<Category> categoryList) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (Category c : categoryList) {
            adapter.addFragment(CategoryItemFragment.newInstance(c.cid, lyt_progress, casty), c.category_name);
        }

        adapter.addFragment(FavouiteFragment.newInstance(1, casty), getString(R.string.favourite));
        viewPager.setAdapter(adapter);
        // A limit of one less than the page count keeps every page alive, so switching tabs does
        // not rebuild fragments. For example, five categories plus favourites make six pages,
        // giving a limit of 5.
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        // Builds one tab per page, titled from the names passed to addFragment.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (adapter != null) {
                    Fragment fragment = adapter.getItem(position);
                    if (fragment instanceof CategoryItemFragment) {
                        ((CategoryItemFragment) fragment).refreshAdapter();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // By now getCurrentItem already returns the new page, so isFavouriteTab reflects
                // the tab just selected.
                imageLogo.setImageResource(isFavouriteTab() ? R.drawable.logo_title_fav : R.drawable.logo_title);
                // A hidden logo means search was open. Switching pages then restores the toolbar
                // items, collapses the search view and hides the keyboard.
                if (imageLogo.getVisibility() == View.GONE) {
                    imageLogo.setVisibility(View.VISIBLE);  //Show logo image when selected page changed
                    menu.findItem(R.id.action_more).setVisible(true);

                    MenuItem item = menu.findItem(R.id.casty_media_route_menu_item);
                    if (item != null) {
                        item.setVisible(true);
                    }

                    searchView.onActionViewCollapsed();

                    // hideSoftInputFromWindow needs a window token, so the focused view supplies
                    // it. When nothing has focus, the keyboard is left as it is.
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        exitDialog();
    }

    private void exitDialog() {
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
        RelativeLayout adLayout = view.findViewById(R.id.layout_medium_ads);
        // The medium ad is loaded into the dialog's layout slot before the dialog is shown.
        createMediumAds(adLayout);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertDialog.setView(view);
        alertDialog.setPositiveButton(R.string.dialog_option_quit, (dialog, which) -> {
            finish();
        });
        // Minimize opens the home screen and leaves this activity in its task without finishing
        // it.
        alertDialog.setNegativeButton(R.string.dialog_option_minimize, (dialog, which) -> minimizeApp());
        // Cancel has no action of its own; AlertDialog dismisses itself after any of its buttons
        // is pressed.
        alertDialog.setNeutralButton(R.string.dialog_option_cancel, (dialog, which) -> {
            //Cancel
        });
        alertDialog.show();
    }

    public void minimizeApp() {
        // Starting a HOME-category main intent brings the launcher to the front.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    private void appUpdate() {
        String text = Html.fromHtml(getResources().getString(R.string.update_menssage)).toString();
        // The positive button is created with a null listener and then given its own click handler
        // after show(), because getButton only returns the button once the dialog is shown. That
        // handler never dismisses, and the dialog is not cancelable, so the dialog stays open
        // after the link is opened.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle(R.string.update_title)
                .setMessage(text + "\n\nVersion: " + Config.appUpdateVersionName)
                .setPositiveButton(R.string.update_yes, null)
                .show();
        dialog.setCancelable(false);
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(view -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.appUpdateVersionDownloadLink)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.update_url_not_valid), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hides the failure and empty views, which both make the pager visible again, shows progress,
     * and then issues the request. The retry button calls back into this method.
     */
    private void requestAction() {
        showFailedView(false, "");
        showProgress(true);
        showNoItemView(false);
        loadCategory();
    }

    public void loadCategory() {
        // Request envelope: an API object is serialised to a JSON tree, method_name is added, and
        // the string is Base64-encoded by API.toBase64. setViewCounter builds its request the same
        // way.
        JsonObject obj = (JsonObject) new Gson().toJsonTree(new API());
        obj.addProperty("method_name", "get_category_index");
        Call<CallbackCategories> callCategories = RestAdapter.createAPI().getAllCategories(API.toBase64(obj.toString()));
        callCategories.enqueue(new Callback<CallbackCategories>() {
            @Override
            public void onResponse(@NonNull Call<CallbackCategories> call, @NonNull Response<CallbackCategories> response) {
                CallbackCategories resp = response.body();
                // A response counts as usable only when its body is non-null and its status is
                // exactly "ok"; anything else goes to onFailRequest. On success the progress view
                // is not hidden here, and the same view is handed to every category fragment.
                if (resp != null && resp.status.equals("ok")) {
                    if (resp.categories.size() == 0) {
                        showProgress(false);
                        showNoItemView(true);
                    } else {
                        setCategoriesToViewPager(resp.categories);
                    }

                } else {
                    onFailRequest();
                }
            }

            @Override
            public void onFailure(@NonNull Call<CallbackCategories> call, @NonNull Throwable t) {
                // A cancelled call is ignored; any other failure shows the retry view.
                if (!call.isCanceled()) onFailRequest();
            }

        });
    }

    /**
     * Hides progress and shows the failure view with retry. Both connectivity branches use the
     * same failed_text message.
     */
    private void onFailRequest() {
        showProgress(false);
        if (Network.IsConnected()) {
            showFailedView(true, getString(R.string.failed_text));
        } else {
            showFailedView(true, getString(R.string.failed_text));
        }
    }

    /**
     * Toggles the progress layout.
     */
    private void showProgress(boolean show) {
        if (show) {
            lyt_progress.setVisibility(View.VISIBLE);
        } else {
            lyt_progress.setVisibility(View.GONE);
        }
    }

    private void showFailedView(boolean show, String message) {
        // The message is set even when hiding, and the retry listener is reattached on every call.
        View lyt_failed = findViewById(R.id.lyt_failed_category);
        ((TextView) findViewById(R.id.failed_message)).setText(message);
        if (show) {
            viewPager.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
        findViewById(R.id.failed_retry).setOnClickListener(v -> requestAction());
    }

    /**
     * Shows or hides the fixed no_category_found message and swaps the pager's visibility the
     * other way.
     */
    private void showNoItemView(boolean show) {
        View lyt_no_item = findViewById(R.id.lyt_no_item_category);
        ((TextView) findViewById(R.id.no_item_message)).setText(R.string.no_category_found);
        if (show) {
            viewPager.setVisibility(View.GONE);
            lyt_no_item.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            lyt_no_item.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false until the adapter exists.
     */
    private boolean isFavouriteTab() {
        int position = viewPager.getCurrentItem();
        return (adapter != null) && (adapter.getItem(position) instanceof FavouiteFragment);
    }

    private void showNetworkDialogStream() {
        // The dialog is shown before its content is set, and the buttons are looked up only after
        // setContentView.
        Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.show();
        dialog.setContentView(R.layout.dialog_newtwork);
        dialog.setTitle("Custom Dialog");

        EditText et = dialog.findViewById(R.id.ett_text);
        Button cancel = dialog.findViewById(R.id.btn_cancel);
        Button clear = dialog.findViewById(R.id.btn_clear);
        Button play = dialog.findViewById(R.id.btn_play);

        // Fills in the last link saved under the "URL" preference key, if one was saved.
        if (!PreferenceHelper.getValue(this, "URL", "").equals("")) {
            et.setText(PreferenceHelper.getValue(this, "URL", ""));
        }
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        clear.setOnClickListener(v -> {
            et.getText().clear();
        });
        play.setOnClickListener(v -> {
            String link = et.getText().toString();
            // The link is saved before the empty check, so playing with an empty field stores an
            // empty string and the next dialog opens blank.
            PreferenceHelper.setValue(this, "URL", link);

            if (link.isEmpty()) {
                Toast.makeText(this, getResources().getString(R.string.network_stream_enter), Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                // The dialog closes first, and playback runs once the interstitial is closed, or
                // at once when no interstitial was built.
                showInterstitialAd(() -> {
                    playCustomURL(link);
                });
            }
        });
    }

    public void playCustomURL(String url) {
        // The title is taken from the URL's file name. When that comes back null or empty, the
        // generic stream menu title is used instead.
        String title = StringUtils.getFileNameFromUrl(url);
        if (title == null || TextUtils.isEmpty(title)) {
            title = getString(R.string.menu_stream);
        }

        if (casty != null && casty.isConnected()) {
            // The icon is passed as an empty string, so createMediaData falls back to its default
            // artwork.
            MediaData mediaData = createMediaData(url, title, "");
            casty.getPlayer().loadMediaAndPlay(mediaData);
        } else {
            Intent intent = new Intent(this, ActivityPlayerVLCurl.class);
            intent.putExtra("channel_title", title);
            intent.putExtra("channel_url", url);
            startActivity(intent);
        }

    }

    /**
     * The view is reported to the backend before routing. With a connected Cast session the
     * channel is cast. Otherwise a channel whose isDrmOrReferrer() is true goes to the ExoPlayer
     * screen with all its stream extras, and every other channel is routed by its channel_type.
     */
    public void goNext(Channel channel) {
        setViewCounter(channel.channel_id);
        if (casty != null && casty.isConnected()) {
            playViaCast(channel);
        } else {
            if (channel.isDrmOrReferrer()) {
                Intent intent = new Intent(this, ActivityPlayerEXO.class);
                intent.putExtra("channel_url", channel.channel_url);
                intent.putExtra("channel_title", channel.channel_name);
                intent.putExtra("channel_img", channel.channel_image);
                intent.putExtra("userAgentType", channel.user_agent_type);
                intent.putExtra("userAgent", channel.user_agent);
                intent.putExtra("drmType", channel.drm_type);
                intent.putExtra("drmLicense", channel.drm_license);
                intent.putExtra("referrer", channel.referrer);
                startActivity(intent);
            } else {
                String channelType = channel.channel_type;
                // Type names are matched exactly and case-sensitively. A null or unknown type
                // falls through to the VLC player with the URL, user agent, title and image.
                if (channelType != null && channelType.equals("YOUTUBE")) {
                    Intent intent = new Intent(this, ActivityPlayerYoutube.class);
                    intent.putExtra("id", channel.video_id);
                    startActivity(intent);
                } else if (channelType != null && channelType.equals("WEB")) {
                    Intent intent = new Intent(this, ActivityPlayerWeb.class);
                    intent.putExtra("videoUrl", channel.channel_url);
                    startActivity(intent);
                } else if (channelType != null && channelType.equals("VIDEOWEB")) {
                    Intent intent = new Intent(this, ActivityPlayerWebVideo.class);
                    intent.putExtra("videoUrl", channel.channel_url);
                    intent.putExtra("videoTitle", channel.channel_name);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ActivityPlayerVLCurl.class);
                    intent.putExtra("channel_url", channel.channel_url);
                    intent.putExtra("userAgentType", channel.user_agent_type);
                    intent.putExtra("userAgent", channel.user_agent);
                    intent.putExtra("channel_title", channel.channel_name);
                    intent.putExtra("channel_img", channel.channel_image);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * A fire-and-forget request: both the response and any failure are ignored, with no retry.
     */
    public void setViewCounter(String id) {
        JsonObject obj = (JsonObject) new Gson().toJsonTree(new API());
        obj.addProperty("method_name", "save_post_view");
        obj.addProperty("id", id);

        Call<JsonObject> callBack = RestAdapter.createAPI().increaseViewCounter(API.toBase64(obj.toString()));
        callBack.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable th) {

            }
        });
    }

    public void playViaCast(Channel channel) {
        String channelType = channel.getChannel_type();
        // Only "URL" and "VIDEOWEB" channels are cast. Every other type, including WEB, YOUTUBE
        // and a null type, shows the cast_youtube message instead.
        if ("URL".equals(channelType) || "VIDEOWEB".equals(channelType)) {
            casty.getPlayer().loadMediaAndPlay(getMediaInfo(channel));
        } else {
            Toast.makeText(this, getResources().getString(R.string.cast_youtube), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null or empty icon gets the default artwork. A name that does not start with "http", which
     * also lets https through, is prefixed with the upload base, and only its spaces are escaped.
     * For example, "my logo.png" becomes the base followed by "my%20logo.png".
     */
    private MediaData createMediaData(String url, String title, String icon) {
        if (icon == null || TextUtils.isEmpty(icon)) {
            icon = "https://cdn.example/cast/default.jpg";
        }
        if (!icon.startsWith("http")) {
            icon = "https://cdn.example/tv//upload/" + icon.replace(" ", "%20");
        }
        return new MediaData.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType(StringUtils.getMimeType(url, true))
                .setMediaType(MediaMetadata.MEDIA_TYPE_MOVIE)
                .setTitle(title)
                .setSubtitle(getString(R.string.app_name))
                .addPhotoUrl(icon)
                .build();
    }

    /**
     * Builds the cast request with the same image fallback and prefix rules as
     * createMediaData.
     */
    public MediaInfo getMediaInfo(Channel channel) {
        String logoUrl = channel.getChannel_image();
        if (logoUrl == null || TextUtils.isEmpty(logoUrl)) {
            logoUrl = "https://cdn.example/cast/default.jpg";
        }
        if (!logoUrl.startsWith("http")) {
            logoUrl = "https://cdn.example/tv//upload/" + logoUrl.replace(" ", "%20");
        }
        MediaMetadata livestream = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        livestream.putString(MediaMetadata.KEY_TITLE, channel.getChannel_name());
        livestream.putString(MediaMetadata.KEY_SUBTITLE, getString(R.string.app_name));
        livestream.addImage(new WebImage(Uri.parse(logoUrl)));
        livestream.addImage(new WebImage(Uri.parse(logoUrl)));

        // Custom data carries licenseURL when a DRM license is set, plus every referrer header as
        // a top-level key. If a put throws, the stack trace is printed and the object keeps
        // whatever was already added.
        JSONObject jsonObj = new JSONObject();
        try {
            String drmLicenseUrl = channel.getDrm_license();
            if (!(drmLicenseUrl == null || TextUtils.isEmpty(drmLicenseUrl))) {
                jsonObj.put("licenseURL", drmLicenseUrl);
            }

            if (channel.isReferrer()) {
                for (Map.Entry<String, String> header : getReferrerHeaders(channel.referrer).entrySet()) {
                    jsonObj.put(header.getKey(), header.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The user agent is put into the metadata under the key "user-agent" only when it is
        // non-empty. A type-1 channel with a null agent is therefore skipped here.
        String userAgent = getUserAgent(this, channel);
        if (!TextUtils.isEmpty(userAgent)) {
            livestream.putString("user-agent", userAgent);
        }

        String url = channel.getChannel_url();
        String mimeType = StringUtils.getMimeType(url, true);
        return new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType(mimeType)
                .setCustomData(jsonObj)
                .setMetadata(livestream).build();
    }

    /**
     * Referrer format: "Referer=http://example.com/|Origin=http://example.com/" gives two headers.
     * Splits on runs of '|', so "a=1||b=2" gives two entries; an entry without a value is left out.
     * The cast request's custom data and the ExoPlayer screen's stream headers both use it.
     */
    static Map<String, String> getReferrerHeaders(String referrer) {
        Map<String, String> headers = new LinkedHashMap<>();
        if (TextUtils.isEmpty(referrer)) return headers;
        // Splitting on runs of '|' keeps the order of appearance in the LinkedHashMap. A repeated
        // key takes the later value but keeps the first key's position.
        for (String item : referrer.split("\\|+")) {
            String[] value = item.split("=");
            if (value.length >= 2) {
                headers.put(value[0], value[1]);
            }
        }
        return headers;
    }

    /**
     * Starts from ExoPlayer's default agent for the "TVPanama" app name. type-1 uses the channel's
     * agent as it is, which may be null. type-2 appends the Android release and a fixed library
     * token, and type-3 appends only the token. Any other or null type keeps the default. A null
     * agent under type-2 or type-3 is concatenated as the text "null".
     */
    static String getUserAgent(Context context, Channel channel) {
        String userAgentType = channel.getUser_agent_type();
        String ua = channel.getUser_agent();
        String userAgent = Util.getUserAgent(context, "TVPanama");

        if (userAgentType != null) {
            switch (userAgentType) {
                case "type-1":
                    userAgent = ua;
                    break;
                case "type-2":
                    userAgent = ua + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.15.1";
                    break;
                case "type-3":
                    userAgent = ua + " ExoPlayerLib/2.15.1";
                    break;
            }
        }
        return userAgent;
    }
}
