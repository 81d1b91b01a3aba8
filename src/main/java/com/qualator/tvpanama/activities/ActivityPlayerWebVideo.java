/*
 * Plays a video stream whose http URL and title come from the launching intent, using a VideoView
 * with a stock MediaController under a toolbar and bottom banner. Controller, toolbar and banner
 * are shown and hidden together, and hide themselves 2.5 seconds after being shown. When a Cast
 * session connects, local playback is paused, the controls are pinned visible and the same URL is
 * loaded on the receiver as a live stream. When it disconnects, local playback restarts from a
 * fresh prepare. The isPrepared flag is shared by the prepare listener, the error listener and the
 * Cast callback so that pause is only attempted on a prepared video.
 */
package com.qualator.tvpanama.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.wang.avi.AVLoadingIndicatorView;
import com.qualator.tvpanama.Config;
import com.qualator.tvpanama.R;
import com.qualator.tvpanama.ads.BannerAd;
import com.qualator.tvpanama.ads.ui.BannerAdView;
import com.qualator.tvpanama.utils.StringUtils;
import com.qualator.tvpanama.views.GestureControlView;

import pl.droidsonroids.casty.Casty;

public class ActivityPlayerWebVideo extends InAppPlayerAdsActivity {

    AVLoadingIndicatorView bar;
    GestureControlView gestureControl;
    String url;
    private BannerAdView mAdViewLayout;
    private String videoTitle;
    private VideoView videoView;
    private MediaController mediaController;
    /**
     * Holds the single pending auto-hide task; each show or hide of the controls clears it first,
     * so at most one hide is queued at a time.
     */
    private final Handler mControlHandler = new Handler();
    /**
     * Holds the pending hide of the volume overlay that follows a volume key press.
     */
    private final Handler mVolumeHandler = new Handler();
    /**
     * Delay in milliseconds before shown controls hide themselves.
     */
    private static final int TIME_HIDE_CONTROL = 2500;
    /**
     * Tracks the zoom toggle from the fullscreen menu item; true means the video is scaled to
     * 1.5x.
     */
    private boolean isFullScr = false;
    private Menu menu;
    private Casty casty;
    /**
     * True only between the prepare callback and the next stopPlayback or playback error.
     */
    private boolean isPrepared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player_web_video);
        Intent intent = getIntent();
        this.url = intent.getStringExtra("videoUrl");
        this.videoTitle = intent.getStringExtra("videoTitle");
        // The URL must be non-null, non-empty and begin with "http" (so "https" passes as well);
        // otherwise the activity finishes before any view or player is set up.
        if (url == null || TextUtils.isEmpty(url) || !url.startsWith("http")) {
            backToHome();
        } else {
            this.videoView = findViewById(R.id.videoView);
            this.mAdViewLayout = findViewById(R.id.ads_view2);
            this.bar = findViewById(R.id.load);
            Toolbar toolbar = findViewById(R.id.my_toolbar2);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(videoTitle);
                showBackButton();
            }
            // Hides both the navigation bar and the status bar on top of the fullscreen window
            // flag.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            initAdNetwork(Config.ENABLE_ADMOB_BANNER_ADS, Config.BANNER_NETWORK);
            setUpGestureController();
            initCastButton();
            // The controller must exist before startPlayingVideo, because the prepare listener
            // calls showControl, which shows it.
            mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            startPlayingVideo();
        }
    }

    @Override
    public void onLoadAdsDone() {
        Log.e("TVRD", "========>onLoadAdsDone");
        // The bottom banner is built only after the superclass reports the ad network ready, using
        // the network and unit ids stored in Config.
        bannerAd = new BannerAd.Builder(this)
                .setAdStatus(Config.ENABLE_ADMOB_BANNER_ADS)
                .setAdNetwork(Config.BANNER_NETWORK)
                .setAdMobBannerId(Config.adMobBannerId)
                .setAdColonyBannerId(Config.ADColonyBannerId)
                .setUnityBannerId(Config.UnityBannerId)
                .setAppLovinBannerId(Config.AppLovinBannerId)
                .setLegacyGDPR(true)
                .buildBottomBanner();
    }

    private void initCastButton() {
        casty = Casty.create(this);
        casty.setOnConnectChangeListener(new Casty.OnConnectChangeListener() {
            @Override
            public void onConnected() {
                try {
                    // Guarded by isPrepared so isPlaying and pause are only called on a prepared
                    // player; any exception is logged and ignored.
                    if (videoView != null && isPrepared && videoView.isPlaying()) {
                        videoView.pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cancelling the pending auto-hide keeps the toolbar and banner on screen for the
                // whole Cast session.
                mControlHandler.removeCallbacksAndMessages(null);
                mAdViewLayout.setVisibility(View.VISIBLE);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().show();
                }
                playViaCast();
            }

            @Override
            public void onDisconnected() {
                // Local playback does not resume where it stopped; startPlayingVideo stops and
                // prepares the stream again from scratch.
                startPlayingVideo();
            }
        });
    }

    private void startPlayingVideo() {

        try {
            // Stopping first releases any previous player, e.g. after a Cast disconnect, and the
            // flag is reset until the new prepare completes.
            videoView.stopPlayback();
            isPrepared = false;
            videoView.setOnErrorListener(mOnErrorListener);
            bar.setVisibility(View.VISIBLE);
            // If a Cast session connected while the stream was still preparing, the video stays
            // paused with controls pinned instead of starting locally.
            videoView.setOnPreparedListener(mediaPlayer -> {
                isPrepared = true;
                bar.setVisibility(View.GONE);
                if (casty == null || !casty.isConnected()) {
                    showControl(true, true);
                    videoView.start();
                } else {
                    videoView.pause();
                    mControlHandler.removeCallbacksAndMessages(null);
                    mAdViewLayout.setVisibility(View.VISIBLE);
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().show();
                    }
                }
            });
            videoView.requestFocus();
            // The URI is set last, after both listeners are attached, so they are in place when
            // prepare or an error is reported.
            videoView.setVideoURI(Uri.parse(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUpGestureController() {
        // Init control view
        gestureControl = findViewById(R.id.gesture_control);
        gestureControl.initControlView();
        // A single tap shows the controls and starts the 2.5 second hide countdown.
        gestureControl.setSingleTouchListener(() -> showControl(true, true));
    }

    /**
     * Shows or hides the banner, toolbar and controller as one group; with hideLater the group
     * hides again after TIME_HIDE_CONTROL, and hiding also drops any queued hide.
     */
    private void showControl(boolean isShow, boolean hideLater) {
        mAdViewLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (getSupportActionBar() != null) {
            if (isShow) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
        if (isShow) {
            mediaController.show();
            if (hideLater) {
                autoHideControl();
            }
        } else {
            mediaController.hide();
            mControlHandler.removeCallbacksAndMessages(null);
        }
    }

    private void autoHideControl() {
        // Removing before posting restarts the countdown on each call, e.g. taps at 0 s and 2 s
        // hide the controls at 4.5 s rather than 2.5 s.
        mControlHandler.removeCallbacksAndMessages(null);
        mControlHandler.postDelayed(() -> showControl(false, false), TIME_HIDE_CONTROL);
    }

	/**
	 * Returning true marks the error handled, so VideoView neither shows its own error dialog nor
	 * calls a completion listener.
	 */
	private final MediaPlayer.OnErrorListener mOnErrorListener = (mp, what, extra) -> {
		bar.setVisibility(View.GONE);
		isPrepared = false;
		// The dialog cannot be cancelled, so its close button, which finishes the activity, is the
		// only way out.
		new AlertDialog.Builder(ActivityPlayerWebVideo.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getResources().getString(R.string.msg_oops))
				.setCancelable(false)
				.setMessage(getResources().getString(R.string.source_offline))
				.setNegativeButton(getResources().getString(R.string.dialog_close), (dialog, which) -> {
					backToHome();
				}).show();
		return true;
	};

    public void showBackButton() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            Drawable backDrawable = ContextCompat.getDrawable(this, R.drawable.ic_back);
            if (backDrawable != null) {
                getSupportActionBar().setHomeAsUpIndicator(backDrawable);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Cast route item is added to the menu before the player menu is inflated into it.
        casty.addMediaRouteMenuItem(menu);
        getMenuInflater().inflate(R.menu.menu_player, menu);
        this.menu = menu;
        // The item may be absent, so the ripple background is applied only when it was found.
        MenuItem item = menu.findItem(R.id.casty_media_route_menu_item);
        if (item != null) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ripple);
            ViewCompat.setBackground(item.getActionView(), drawable);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backToHome();
            return true;
        } else if (item.getItemId() == R.id.action_fullscreen) {
            if (isFullScr) {
                isFullScr = false;
                setScale(false);
            } else {
                isFullScr = true;
                setScale(true);
            }
            if (menu != null) {
                MenuItem itemFull = menu.findItem(R.id.action_fullscreen);
                // The icon is swapped to match the state just set.
                itemFull.setIcon(isFullScr ? R.drawable.ic_fullscreen_exit : R.drawable.ic_fullscreen);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setScale(boolean isFull) {
        // Scaling happens around the view's pivot; 1.5f enlarges the picture and crops its edges,
        // 1.0f restores the normal size.
        float scale = isFull ? 1.5f : 1.0f;
        try {
            videoView.setScaleX(scale);
            videoView.setScaleY(scale);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void backToHome() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Clearing both handlers stops a delayed showControl or overlay hide from running
            // after the activity is destroyed.
            mVolumeHandler.removeCallbacksAndMessages(null);
            mControlHandler.removeCallbacksAndMessages(null);
            videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playViaCast() {
        // An empty image URL is passed, so the Cast metadata gets the default artwork.
        casty.getPlayer().loadMediaAndPlayInBackground(getMediaInfo(url, videoTitle, ""));
    }

    public MediaInfo getMediaInfo(String url, String title, String imageUrl) {
        // A null or empty image name falls back to a default artwork URL, and a name not starting
        // with "http" is appended to the upload base path with spaces encoded, e.g. "a b.jpg" ends
        // in "upload/a%20b.jpg".
        if (imageUrl == null || TextUtils.isEmpty(imageUrl)) {
            imageUrl = "https://cdn.example/cast/atvpanama.jpg";
        }
        if (!imageUrl.startsWith("http")) {
            imageUrl = "https://cdn.example/TV/tvpanama2//upload/" + imageUrl.replace(" ", "%20");
        }
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, getString(R.string.app_name));
        movieMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
        movieMetadata.addImage(new WebImage(Uri.parse(imageUrl)));

        // The user agent built by the ExoPlayer utility is stored in the metadata under a custom
        // "user-agent" key.
        String userAgent = Util.getUserAgent(this, "TVPanama");
        if (!TextUtils.isEmpty(userAgent)) {
            movieMetadata.putString("user-agent", userAgent);
        }
        String mime = StringUtils.getMimeType(url, true);

        // The stream is declared live, so the receiver treats it as a live stream.
        return new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType(mime)
                .setMetadata(movieMetadata)
                .build();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToHome();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Each press cancels the previous hide and posts a new one 500 ms out, so the overlay
            // stays up until half a second after the last press; returning true consumes the key,
            // so the default volume handling does not run.
            mVolumeHandler.removeCallbacksAndMessages(null);
            gestureControl.updateVolume(GestureControlView.DIRECTION_UP);
            mVolumeHandler.postDelayed(() -> gestureControl.hideControlView(), 500);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mVolumeHandler.removeCallbacksAndMessages(null);
            gestureControl.updateVolume(GestureControlView.DIRECTION_DOWN);
            mVolumeHandler.postDelayed(() -> gestureControl.hideControlView(), 500);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
