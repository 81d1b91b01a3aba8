/*
 * Plays one channel URL, taken from the intent extras, in a VLC-backed video view. It adds an
 * overlay of play, skip, seek, scale and rotate controls, a status layout for loading and errors,
 * and a medium ad layout shown while playback is paused. onCreate reads the extras and wires the
 * views, then setUpVideoView registers the prepared, error and completion listeners before
 * startPlayingVideo loads the URL; the prepared listener starts playback and a one-second progress
 * loop. Errors go to onRetryPlaying, which waits five seconds and then reloads or gives up. When a
 * cast session connects, local playback stops and the same URL is sent to the cast player; on
 * disconnect it is reloaded locally.
 */
package com.qualator.tvpanama.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.vlc.vlcwrapper.VLCVideoView;
import com.qualator.tvpanama.Config;
import com.qualator.tvpanama.R;
import com.qualator.tvpanama.casty.BaseQueueDataProvider;
import com.qualator.tvpanama.extra.AsyncSleep;
import com.qualator.tvpanama.extra.Network;
import com.qualator.tvpanama.utils.StringUtils;
import com.qualator.tvpanama.views.GestureControlView;

import org.videolan.libvlc.MediaPlayer;

import pl.droidsonroids.casty.Casty;

public class ActivityPlayerVLCurl extends InAppPlayerAdsActivity implements View.OnClickListener {
    /**
     * Milliseconds before autoHideControl hides the controls; each new call cancels the previous
     * wait and starts it again.
     */
    private static final int TIME_HIDE_CONTROL = 2500;
    /**
     * Delay before autoSetSensor hands orientation back to the sensor, so a rotation requested by
     * the rotate button or backToHome holds for three seconds.
     */
    private static final int DURATION_SENSOR = 3 * 1000;//3sec
    /**
     * Placeholder written into both time labels when a load starts and when the local control set
     * is restored.
     */
    private static final String EMPTY_TIME = "00:00";
    private static final long DELTA_TIME_SEEK = 10000L;
    /**
     * Static, so one value is shared by every instance of this activity; onCreate sets it to false
     * once the URL check passes.
     */
    public static boolean isFirst = true;
    //Ads
    private RelativeLayout mAdViewLayout;
    //Cast tv
    private Casty casty;
    //state video
    private String url;
    private String title;
    private String channelImg;
    /**
     * isPrepared is true only from the prepared callback until the next stop, error, completion or
     * reload, and seeking, progress polling and play toggling all check it. isPlayerState records
     * whether local playback should be running; for live streams it is read instead of isPlaying,
     * because a paused live stream is stopped outright.
     */
    private boolean isPrepared, isPlayerState;
    //ui
    private VLCVideoView videoView;
    private View layoutStatus, layoutSpin, layoutText;
    private TextView tvStatus, tvRetry;
    private ImageButton btnPlay, btnFastForward, btnRewind;
    private ImageView btnRotate,btnScale;

    private RelativeLayout layoutControl;
    public TextView centerTextView;

    //time
    private TextView tvCurrentTime, tvDuration;
    private AppCompatSeekBar seekBar;
    private AsyncSleep asyncSleep;
    /**
     * Set while a retry countdown runs, so further error callbacks cannot start a second countdown
     * on top of it.
     */
    private boolean isRetrying;
    /**
     * Set first thing in onDestroy; startPlayingVideo and the retry path check it so nothing
     * reloads after teardown has begun.
     */
    private boolean isDestroy;
    //control
    private GestureControlView gestureControl;
    /**
     * Holds the pending auto-hide of the control layout; clearing its callbacks keeps the controls
     * on screen.
     */
    private final Handler mControlHandler = new Handler();
    /**
     * Consecutive failed attempts counted by onRetryPlaying; it returns to zero only when a local
     * prepare succeeds.
     */
    private int timeoutError = 0;
    /**
     * Updated from the delivered configuration in processConfigLayout, not when a rotation is
     * requested, so it lags until the rotation actually happens.
     */
    private boolean isPortrait = true;
    /**
     * Set in onPause only when video was playing, so onResume restarts only what onPause itself
     * paused.
     */
    private boolean isPauseVideo;
    /**
     * Marks that onPause ran, so the onResume that follows creation does nothing.
     */
    private boolean isPausing;
    /**
     * mSeekHandler drives the one-second progress loop, mVolumeHandler hides the volume overlay,
     * and mSensorHandler holds the delayed return to sensor orientation.
     */
    private final Handler mSeekHandler = new Handler();
    private final Handler mVolumeHandler = new Handler();
    private final Handler mSensorHandler = new Handler();
    private Menu menu;
    /**
     * Raw user agent string and its type from the intent; getUserAgent combines them into the
     * agent actually sent.
     */
    String userAgent,userAgentType;
    /**
     * Milliseconds the centered scale-mode label stays visible.
     */
    int hideTime =1500;
    /**
     * Index, 0 to 5, of the scale mode the next Ratio press applies.
     */
    int clickCount=0;

    /**
     * Created on the first cast connection only, and detached from its listener in onDestroy.
     */
    private BaseQueueDataProvider mProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_vlc_url);
        // Any extra may be missing; a null or empty channel_url ends the screen before any view
        // setup.
        if (getIntent() != null) {
            url = getIntent().getStringExtra("channel_url");
            title = getIntent().getStringExtra("channel_title");
            channelImg = getIntent().getStringExtra("channel_img");
            userAgent = getIntent().getStringExtra("userAgent");
            userAgentType = getIntent().getStringExtra("userAgentType");
        }
        // isPortrait is still true here, so backToHome finishes the activity, and the return skips
        // view lookups that the rest of the code relies on.
        if (TextUtils.isEmpty(url)) {
            backToHome();
            return;
        }
        //init
        asyncSleep = new AsyncSleep(this);
        // Casty must exist before the options menu is built, because onCreateOptionsMenu adds its
        // route item to the menu.
        initCastButton();
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        //update topbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            showBackButton();
        }
        //gesture
        setUpGestureController();
        isFirst = false;
        //ui
        layoutStatus = findViewById(R.id.layout_status);
        layoutSpin = findViewById(R.id.layout_spin);
        layoutText = findViewById(R.id.layout_text);
        tvStatus = findViewById(R.id.text_status);
        tvRetry = findViewById(R.id.text_retry);
        layoutControl = findViewById(R.id.layout_control);
        tvCurrentTime = findViewById(R.id.exo_position);
        tvDuration = findViewById(R.id.exo_duration);

        mAdViewLayout = findViewById(R.id.layout_medium_ads);
        //seek
        seekBar = findViewById(R.id.exo_progress);
        btnPlay = findViewById(R.id.exo_play_pause);
        btnFastForward = findViewById(R.id.exo_fast_forward);
        btnRewind = findViewById(R.id.exo_rewind);
        btnScale = findViewById(R.id.exo_scale_icon);
        btnRotate = findViewById(R.id.exo_rotate);

        btnPlay.setOnClickListener(this);
        btnFastForward.setOnClickListener(this);
        btnRewind.setOnClickListener(this);
        btnScale.setOnClickListener(this);
        btnRotate.setOnClickListener(this);
        centerTextView = findViewById(R.id.centerTextView);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The bar is read as a 0 to 100 percentage, matching setUpTimeSeek. Example: duration
            // 200000 ms with progress 25 gives 200000 * 25 / 100 = 50000 ms. When no positive
            // duration is known the thumb snaps back to 0, and drags before prepare are ignored.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    if (isPrepared) {
                        long duration = videoView.getDuration();
                        if (duration > 0) {
                            long newposition = (int) (duration * seekBar.getProgress() / 100f);
                            videoView.seekTo(newposition);
                        } else {
                            seekBar.setProgress(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //ads
        initAdNetwork(Config.ENABLE_MEDIUM_ADS ? "1" : "0", Config.MEDIUM_ADS_NETWORK);
        //init video view
        setUpVideoView();
        startPlayingVideo();
    }

    @Override
    public void onLoadAdsDone() {
        createMediumAds(null, false);
    }

    /**
     * A single tap while the paused ad is showing keeps the controls up with no auto-hide;
     * otherwise the controls are shown and a hide is scheduled.
     */
    private void setUpGestureController() {
        gestureControl = findViewById(R.id.gesture_control);
        gestureControl.initControlView();
        gestureControl.setSingleTouchListener(() ->  {
                if (mAdViewLayout.getVisibility() == View.VISIBLE) {
                    //show control
                    mControlHandler.removeCallbacksAndMessages(null);
                    layoutControl.setVisibility(View.VISIBLE);
                } else {
                    //show control
                    showControl(true, true);
                }
        });

    }

    /**
     * On connect the local view is stopped and both flags cleared so local play state stays off,
     * controls are pinned with the reduced cast set, the queue listener is attached only once, and
     * the same URL is loaded on the cast device. On disconnect the URL is reloaded locally and the
     * full control set is restored.
     */
    private void initCastButton() {
        casty = Casty.create(ActivityPlayerVLCurl.this);
        casty.setOnConnectChangeListener(new Casty.OnConnectChangeListener() {
            @Override
            public void onConnected() {
                mControlHandler.removeCallbacksAndMessages(null);
                showControl(true, false);
                isPlayerState = false;
                isPrepared = false;
                videoView.stopPlayback();
                btnPlay.setImageResource(R.drawable.exo_icon_play);
                updateStatusButtonAction(true);
                if (mProvider == null) {
                    mProvider = BaseQueueDataProvider.getInstance(ActivityPlayerVLCurl.this);
                    mProvider.setOnQueueDataChangedListener(() -> updateStateWhenCastTV());
                }
                playViaCast();
            }

            @Override
            public void onDisconnected() {
                startPlayingVideo();
                updateStatusButtonAction(false);
            }
        });
    }

    /**
     * Runs from the queue provider listener: the play button mirrors the remote play state and the
     * controls stay pinned. Exceptions from the cast player are caught and printed, so they never
     * reach the caller.
     */
    private void updateStateWhenCastTV() {
        try {
            if (casty == null) return;
            final boolean isPlaying = casty.getPlayer().isPlaying();
            //update control
            btnPlay.setImageResource(isPlaying ? R.drawable.exo_icon_pause : R.drawable.exo_icon_play);
            mControlHandler.removeCallbacksAndMessages(null);
            layoutControl.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The custom back arrow is set only if its drawable loads; otherwise the action bar keeps its
     * default indicator.
     */
    public void showBackButton() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            Drawable backArrow = ContextCompat.getDrawable(ActivityPlayerVLCurl.this, R.drawable.ic_back);
            if (backArrow != null) {
                getSupportActionBar().setHomeAsUpIndicator(backArrow);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        casty.addMediaRouteMenuItem(menu);
        //SET DRAWABLE AFTER MENU ITEM ADDED.
        MenuItem mediaRouteMenuItem = menu.findItem(R.id.casty_media_route_menu_item);
        if (mediaRouteMenuItem != null) {
            final Drawable ripple = ContextCompat.getDrawable(this, R.drawable.ripple);
            final View actionView = mediaRouteMenuItem.getActionView();
            ViewCompat.setBackground(actionView, ripple);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like the back key, going through backToHome.
        if (item.getItemId() == android.R.id.home) {
            backToHome();
            return true;
        }
        // Handle other action bar items...
        return super.onOptionsItemSelected(item);
    }

    //setup video
    private void setUpVideoView() {
        videoView = findViewById(R.id.video_view);
        // While casting, the local copy is prepared but not played: a live stream is stopped and
        // marked unprepared, other media is paused. Otherwise playback starts, the retry counter
        // is cleared, and the progress loop runs only for non-live media, whose time labels show
        // real positions.
        videoView.setOnPreparedListener(() -> {
            try {
                isPrepared = true;
                showLayoutMessage(View.GONE, false);
                final boolean isConnectCastTv = casty != null && casty.isConnected();
                final boolean isLiveStream = videoView.isLiveStream();
                //update ui
                updateStatusButtonAction(isConnectCastTv);
                //show control with duration
                showControl(true, !isConnectCastTv);
                //set btn state
                btnPlay.setImageResource(R.drawable.exo_icon_pause);
                //check state
                if (isConnectCastTv) {
                    isPlayerState = false;
                    // trick for live stream
                    if(isLiveStream) {
                        isPrepared = false;
                        videoView.stopPlayback();
                    } else {
                        videoView.pause();
                    }
                } else {
                    //reset timeoutError
                    timeoutError = 0;
                    isPlayerState = true;
                    videoView.start();
                    //auto check
                    if (!isLiveStream) {
                        autoCheckSeek();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Switches the status layout from spinner to error text, hides the controls, and starts
        // onRetryPlaying, which ignores the call if a countdown is already running.
        videoView.setOnErrorListener((e) -> {
            try {
                Log.e("TVRD", "=======>setOnErrorListener e =" + e);
                //show error
                isPrepared = false;
                isPlayerState = false;
                showControl(false, false);
                btnPlay.setImageResource(R.drawable.exo_icon_play);
                showLayoutMessage(View.VISIBLE, true);
                tvStatus.setText(R.string.source_offline);
                tvRetry.setText(R.string.text_auto_retry);
                tvRetry.setVisibility(View.VISIBLE);
                onRetryPlaying();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return true;
        });
        // The view is stopped before backToHome runs, so in portrait a finished video closes the
        // screen.
        videoView.setOnCompletionListener(() -> {
            try {
                isPrepared = false;
                isPlayerState = false;
                //set btn state
                btnPlay.setImageResource(R.drawable.exo_icon_play);
                videoView.stopPlayback();
            } catch (Exception e) {
                e.printStackTrace();

            }
            //back to home
            backToHome();
        });
        // This is the mode clickCount 0 selects, so the first Ratio press sets it again.
        videoView.setScaleType(MediaPlayer.ScaleType.SURFACE_BEST_FIT);
    }

    private void updateStatusButtonAction(boolean isConnectCastTv) {
        // With a cast session only play/pause remains: the time row and the scale, skip and rotate
        // buttons are hidden.
        if (isConnectCastTv) {
            //show control
            mControlHandler.removeCallbacksAndMessages(null);
            layoutControl.setVisibility(View.VISIBLE);
            btnScale.setVisibility(View.GONE);
            findViewById(R.id.layout_time).setVisibility(View.GONE);
            btnFastForward.setVisibility(View.GONE);
            btnRewind.setVisibility(View.GONE);
            btnRotate.setVisibility(View.GONE);
        }
        else {
            // Locally every control is shown; for a live stream seeking and skipping are disabled
            // and drawn at half opacity, and the current-time label shows the live string in red
            // instead of a time.
            final boolean isLiveStream = videoView.isLiveStream();
            findViewById(R.id.layout_time).setVisibility(View.VISIBLE);
            btnScale.setVisibility(View.VISIBLE);
            btnRotate.setVisibility(View.VISIBLE);
            btnRewind.setVisibility(View.VISIBLE);
            btnFastForward.setVisibility(View.VISIBLE);
            btnFastForward.setEnabled(!isLiveStream);
            btnRewind.setEnabled(!isLiveStream);
            btnFastForward.setAlpha(isLiveStream ? 0.5f : 1);
            btnRewind.setAlpha(isLiveStream ? 0.5f : 1);
            btnRotate.setVisibility(View.VISIBLE);
            seekBar.setEnabled(!isLiveStream);
            tvCurrentTime.setText(isLiveStream ? getString(R.string.title_live) : EMPTY_TIME);
            tvCurrentTime.setTextColor(isLiveStream ? Color.RED : Color.parseColor("#FFBEBEBE"));
            tvDuration.setText(EMPTY_TIME);
        }
    }

    private void startPlayingVideo() {
        // After onDestroy this returns at once, which also covers a retry countdown that finishes
        // late.
        if (isDestroy) return;
        try {
            // Each load stops the previous one, reapplies the user agent, clears both flags and
            // shows the spinner; the prepared or error listener takes over once setVideoURI runs.
            // Any exception here leaves through backToHome.
            videoView.stopPlayback();
            String agent = getUserAgent();
            videoView.setUserAgent("TVPanama",agent);
            isPrepared = false;
            isPlayerState = false;
            //reset time
            tvDuration.setText(EMPTY_TIME);
            tvCurrentTime.setText(EMPTY_TIME);
            showControl(false, false);
            showLayoutMessage(View.VISIBLE, false);
            videoView.setVideoURI(Uri.parse(url));

        } catch (Exception e) {
            e.printStackTrace();
            backToHome();
        }
    }
     /**
      * The library default agent is kept unless userAgentType matches one of three cases: type-1
      * uses the supplied string as is, type-2 appends the device Android release and a player
      * token, type-3 appends only the player token. A null or unrecognised type keeps the default.
      */
     private String getUserAgent(){
            String userAgent = Util.getUserAgent(ActivityPlayerVLCurl.this, "TVPanama");
            //UserAgent
            if (userAgentType != null) {
                switch (userAgentType) {
                    case "type-1":
                        userAgent = this.userAgent;
                        break;
                    case "type-2":
                        userAgent = this.userAgent + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.15.1";
                        break;
                    case "type-3":
                        userAgent = this.userAgent + " ExoPlayerLib/2.15.1";
                        break;
                }
            }
            return userAgent;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The immersive full-screen flags are applied again each time the window regains
            // focus, so the system bars are hidden again afterwards.
            getWindow().getDecorView().setSystemUiVisibility(
                    android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                            | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void onRetryPlaying() {
        // Each countdown ticks once a second, checking the network on every tick. When it ends,
        // isRetrying is cleared before deciding, so a recursive call while still offline is not
        // blocked and counts as another attempt. Example: offline throughout gives counts 1, 2 and
        // 3 with a countdown each, then 4 finishes.
        if (isRetrying || isDestroy) return;
        //start
        isRetrying = true;
        //check
        timeoutError++;
        // With the check at > 3, the fourth consecutive attempt gives up and leaves, in landscape
        // too. The retries before it each wait 5 seconds.
        if (timeoutError > 3) {
            finish();
            return;
        }
        //now check internet
        if (asyncSleep != null) {
            asyncSleep.setTask(new AsyncSleep.Task() {
                @Override
                public void onCountDown(int second) {
                    if (!Network.IsConnected()) {
                        tvStatus.setText(R.string.no_network);
                    }
                    // At zero the label reads the retry-now text instead of a number of seconds.
                    if (second == 0) {
                        tvRetry.setText(R.string.text_auto_retry_now);
                    } else {
                        tvRetry.setText(String.format(getString(R.string.text_auto_retry_second), second));
                    }
                }

                @Override
                public void onFinish() {
                    isRetrying = false;
                    if (isDestroy) return;
                    if (Network.IsConnected()) {
                        startPlayingVideo();
                    } else {
                        onRetryPlaying();
                    }

                }
            });
            // Five seconds per attempt; onCountDown receives the seconds left and onFinish runs
            // when the count ends.
            asyncSleep.start(5);
        }
    }

    // Shows the status layout with either the loading spinner or the error text
    private void showLayoutMessage(int visibilityStatus, boolean isError) {
        //set visibility
        layoutStatus.setVisibility(visibilityStatus);
        if (!isError) {
            layoutSpin.setVisibility(View.VISIBLE);
            layoutText.setVisibility(View.GONE);
        } else {
            layoutSpin.setVisibility(View.GONE);
            layoutText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through backToHome, so in landscape it rotates first. Volume keys adjust
        // volume through the gesture overlay; each press cancels the pending hide, so the overlay
        // disappears 500 ms after the last press. Both volume keys are consumed and never reach
        // the system.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToHome();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            //change ui
            mVolumeHandler.removeCallbacksAndMessages(null);
            gestureControl.updateVolume(GestureControlView.DIRECTION_UP);
            //check hide later
            mVolumeHandler.postDelayed(() -> gestureControl.hideControlView(), 500);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            //change ui
            mVolumeHandler.removeCallbacksAndMessages(null);
            gestureControl.updateVolume(GestureControlView.DIRECTION_DOWN);
            //check hide later
            mVolumeHandler.postDelayed(() -> gestureControl.hideControlView(), 500);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In landscape this only switches to portrait and re-enables the sensor after DURATION_SENSOR.
     * It finishes only when already portrait. Back and completion come here, so in landscape they
     * rotate and the activity stays open.
     */
    private void backToHome() {
        if (!isPortrait) {
            onRotateScreen();
            autoSetSensor();
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (videoView != null) {
            videoView.onAttachViewAgain();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null) {
            videoView.onDetachViewWhenStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPausing) {
            isPausing = false;
            try {
                if (isPauseVideo) {
                    isPauseVideo = false;
                    updateStatePlayer(true, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            isPausing = true;
            if (videoView.isPlaying()) {
                isPauseVideo = true;
                updateStatePlayer(false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        isDestroy = true;
        try {
            //reset
            if (asyncSleep != null) {
                asyncSleep.onDestroy();
            }
            if (mProvider != null) {
                mProvider.setOnQueueDataChangedListener(null);
                mProvider = null;
            }
            mSeekHandler.removeCallbacksAndMessages(null);
            mSensorHandler.removeCallbacksAndMessages(null);
            mVolumeHandler.removeCallbacksAndMessages(null);
            mControlHandler.removeCallbacksAndMessages(null);
            videoView.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * While casting, controls stay visible and any auto-hide is cancelled regardless of the
     * arguments. Locally they appear only if requested and the video is prepared; isAutoHide
     * schedules a hide, otherwise any pending hide is cancelled.
     */
    private void showControl(boolean isShow, boolean isAutoHide) {
        if (casty != null && casty.isConnected()) {
            //show control
            mControlHandler.removeCallbacksAndMessages(null);
            layoutControl.setVisibility(View.VISIBLE);
        } else {
            //set visibility
            layoutControl.setVisibility(isShow && isPrepared ? View.VISIBLE : View.GONE);
            //on/off
            if (isAutoHide) {
                autoHideControl();
            } else {
                mControlHandler.removeCallbacksAndMessages(null);
            }
        }

    }

    /**
     * Clearing first ensures only one hide is pending, so repeated taps push the hide back rather
     * than stacking several.
     */
    private void autoHideControl() {
        mControlHandler.removeCallbacksAndMessages(null);
        mControlHandler.postDelayed(() -> showControl(false, false), TIME_HIDE_CONTROL);
    }

    /**
     * Sends the current URL, title and image to the remote player, built by getMediaInfo.
     */
    private void playViaCast() {
        casty.getPlayer().loadMediaAndPlayInBackground(getMediaInfo(url, title, channelImg));
    }

    /**
     * A null or empty image uses the default thumbnail. A value not starting with http is treated
     * as a name under the upload base with spaces encoded, so my logo.png becomes my%20logo.png
     * there. The user agent travels in the metadata under a custom key, the MIME type is derived
     * from the URL, and every item is marked as a live stream.
     */
    public MediaInfo getMediaInfo(String url, String title, String channelImg) {
        String thumb = "https://media.example/cast/atvpanama.jpg";
        if (channelImg != null && !TextUtils.isEmpty(channelImg))
            thumb = channelImg;
        if (!thumb.startsWith("http")) {
            thumb = "https://media.example/TV/tvpanama2//upload/" + thumb.replace(" ", "%20");
        }
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, getString(R.string.app_name));
        movieMetadata.addImage(new WebImage(Uri.parse(thumb)));
        movieMetadata.addImage(new WebImage(Uri.parse(thumb)));
        //user agent
        String agent = getUserAgent();
        if (!TextUtils.isEmpty(agent)) {
            movieMetadata.putString("user-agent", agent);
        }
        String mimeType = StringUtils.getMimeType(url, true);
        return new MediaInfo.Builder(url).setStreamType(MediaInfo.STREAM_TYPE_LIVE).setContentType(mimeType).setMetadata(movieMetadata).build();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.exo_play_pause) {
            onActionPlay();
        } else if (id == R.id.exo_scale_icon) {
            Ratio();
        } else if (id == R.id.exo_fast_forward) {
            seekTo(1);
        } else if (id == R.id.exo_rewind) {
            seekTo(-1);
        } else if (id == R.id.exo_rotate) {
            onRotateScreen();
        }
    }
    /**
     * Each press applies the mode for clickCount, advances it, wrapping from 5 back to 0, and
     * shows the mode name for hideTime ms. Example: the fourth press sets the original size and
     * leaves clickCount at 4.
     */
    public void Ratio(){
        if(clickCount==0){
            videoView.setScaleType(MediaPlayer.ScaleType.SURFACE_BEST_FIT);
            showInfo(getResources().getString(R.string.surface_best_fit), hideTime);
            clickCount=1;
        }else if(clickCount==1) {
            videoView.setScaleType(MediaPlayer.ScaleType.SURFACE_FILL);
            showInfo(getResources().getString(R.string.surface_fit_fill), hideTime);
            clickCount=2;
        } else if(clickCount==2) {
            videoView.setScaleType(MediaPlayer.ScaleType.SURFACE_FIT_SCREEN);
            showInfo(getResources().getString(R.string.surface_fit_screen), hideTime);
            clickCount=3;
        }else if(clickCount==3) {
            videoView.setScaleType(MediaPlayer.ScaleType.SURFACE_ORIGINAL);
            showInfo(getResources().getString(R.string.surface_fit_original), hideTime);
            clickCount=4;
        }else if(clickCount==4) {
            videoView.setScaleType(MediaPlayer.ScaleType.SURFACE_4_3);
            showInfo(getResources().getString(R.string.surface_fit_4_3), hideTime);
            clickCount=5;
        }else if(clickCount==5) {
            videoView.setScaleType(MediaPlayer.ScaleType.SURFACE_16_9);
            showInfo(getResources().getString(R.string.surface_fit_16_9), hideTime);
            clickCount=0;
        }
    }
    /**
     * The text size is set in pixels from the scaled dimension resource, so the label follows the
     * layout's density scaling.
     */
    private void showInfo(String text, int duration) {
        centerTextView.setText(text);
        centerTextView.setVisibility(View.VISIBLE);
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen._15sdp));
        new Handler().postDelayed(() -> centerTextView.setVisibility(View.GONE), duration);
    }

    /**
     * direction is +1 or -1. Each press moves DELTA_TIME_SEEK (10 s). The target is clamped
     * to [1, duration]. Example: at 5000 ms, rewind gives -5000, clamped to 1.
     */
    private void seekTo(int direction) {
        if (isPrepared && !videoView.isLiveStream()) {
            long duration = videoView.getDuration();
            long curPosition = videoView.getCurrentPosition();
            // Nothing happens if the duration is negative or the reported position already lies
            // past it.
            if (duration < 0 || curPosition > duration) {
                return;
            }
            // Example: at 95000 ms of 100000 ms, forward gives 105000, clamped to 100000.
            long seekToPosition = curPosition + direction * DELTA_TIME_SEEK;
            //check value
            if (seekToPosition >= duration) {
                seekToPosition = duration;
            }
            if (seekToPosition <= 0) {
                seekToPosition = 1;
            }
            //seek
            videoView.seekTo(seekToPosition);
        }
    }

    private void onActionPlay() {
        try {
            // While casting, the tap toggles the remote player; the ad layout is shown if it was
            // playing, since it is about to pause.
            if (casty != null && casty.isConnected()) {
                //check state
                final boolean isPlaying = casty.getPlayer().isPlaying();
                //show ads
                mAdViewLayout.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
                //do action
                casty.getPlayer().togglePlayPause();
                return;
            }
            //check state
            if (layoutStatus.getVisibility() == View.VISIBLE) {
                //do nothing
            } else if (!isPrepared) {
                mAdViewLayout.setVisibility(View.GONE);
                startPlayingVideo();
            } else {
                final boolean isLiveStream = videoView.isLiveStream();
                // Live streams use the stored intent because a stopped live view cannot report
                // playing; other media asks the view directly.
                boolean state = isLiveStream ? !isPlayerState : !videoView.isPlaying();
                //update
                updateStatePlayer(state, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Playing while unprepared reloads the URL and returns early, leaving the ad and button
     * updates to the prepared listener. Pausing a live stream stops it and clears isPrepared, so
     * the next play reloads it; other media simply pauses. The ad layout shows only when paused
     * with checkAds set.
     */
    private void updateStatePlayer(boolean state, boolean checkAds) {
        isPlayerState = state;
        if (isPlayerState) {
            if (!isPrepared) {
                mAdViewLayout.setVisibility(View.GONE);
                startPlayingVideo();
                return;
            }
            videoView.start();
            autoHideControl();
        } else {
            mControlHandler.removeCallbacksAndMessages(null);
            showControl(true, false);
            if (videoView.isLiveStream()) {
                // trick for live stream
                isPrepared = false;
                btnPlay.setImageResource(R.drawable.exo_icon_play);
                videoView.stopPlayback();
            } else {
                videoView.pause();
            }
        }
        mAdViewLayout.setVisibility(checkAds && !isPlayerState ? View.VISIBLE : View.GONE);
        //update state
        btnPlay.setImageResource(isPlayerState ? R.drawable.exo_icon_pause : R.drawable.exo_icon_play);
    }


    /**
     * The request is chosen from isPortrait, which changes only once the new configuration
     * arrives, so two taps before then request the same orientation.
     */
    public void onRotateScreen() {
        //update
        setRequestedOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Clearing first means only the latest rotation's timer is pending; after three seconds the
     * device sensor decides orientation again.
     */
    private void autoSetSensor() {
        mSensorHandler.removeCallbacksAndMessages(null);
        mSensorHandler.postDelayed(() -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR), DURATION_SENSOR);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        processConfigLayout(newConfig);
    }

    private void processConfigLayout(Configuration newConfig) {
        if (newConfig != null) {
            try {
                // Landscape gives the video the full screen; portrait gives it full width with its
                // own height, centered. Ads are removed and rebuilt in both cases, the gesture
                // overlay recalculates its screen size, and the sensor timer restarts.
                isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
                //Clear ads
                mAdViewLayout.removeAllViews();
                //Set Width layout video
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    videoView.setLayoutParams(layoutParams);
                    //create ads
                    onLoadAdsDone();
                }
                else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    videoView.setLayoutParams(layoutParams);
                    onLoadAdsDone();
                }
                gestureControl.calculateScreenSize();
                //check
                autoSetSensor();
                //update size
                videoView.updateVideoSurfaces();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-posts itself every second while isPrepared holds; the first tick after isPrepared turns
     * false ends the loop.
     */
    private void autoCheckSeek() {
        mSeekHandler.postDelayed(() -> {
            try {
                if (isPrepared) {
                    //set time
                    setUpTimeSeek(videoView.getCurrentPosition());
                    autoCheckSeek();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 1000);

    }

    /**
     * Writes both time labels and the percentage into the bar. Example: time 30000 ms of 120000 ms
     * gives 30000 / 120000 * 100 = 25; a zero or negative duration leaves the bar unchanged.
     */
    private void setUpTimeSeek(long time) {
        //time
        tvCurrentTime.setText(StringUtils.getStringTimer(time));
        //duration
        long duration = videoView.getDuration();
        tvDuration.setText(StringUtils.getStringTimer(duration));
        //set time into seek
        if (duration > 0) {
            seekBar.setProgress((int) (time / (float) duration * 100f));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //save instace
        outState.putString("channel_url", url);
        outState.putString("channel_title", title);
        outState.putString("channel_img", channelImg);
        outState.putString("userAgent", userAgent);
        outState.putString("userAgentType", userAgentType);
    }
}
