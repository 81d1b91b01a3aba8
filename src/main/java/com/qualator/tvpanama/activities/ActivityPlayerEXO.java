/*
 * Plays one channel URL from the intent extras in ExoPlayer, sending the user agent and referrer
 * headers built by ActivityMain's helpers and adding a DRM licence when one is given. onCreate
 * builds an HTTP data source factory and wraps it in the player's media source factory, then sets
 * the media item, prepares and starts playback. A playback error shows the offline message in the
 * status text. The player is created in onCreate and released in onDestroy, so its life matches
 * the activity's.
 */
package com.qualator.tvpanama.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.qualator.tvpanama.R;
import com.qualator.tvpanama.models.Channel;

/**
 * ExoPlayer screen for channels with DRM or a referrer: the referrer goes with every stream
 * request as headers, the DRM type and licence URL into the media item.
 */
public class ActivityPlayerEXO extends AppCompatActivity {

    private ExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_exo);
        Intent intent = getIntent();
        String url = intent.getStringExtra("channel_url");
        String drmType = intent.getStringExtra("drmType");
        String drmLicense = intent.getStringExtra("drmLicense");
        // The agent as the cast request makes it for the same channel.
        Channel channel = new Channel();
        channel.setUser_agent_type(intent.getStringExtra("userAgentType"));
        channel.setUser_agent(intent.getStringExtra("userAgent"));

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(intent.getStringExtra("channel_title"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Every request the player makes goes through this factory, so the agent and referrer
        // headers reach manifests and segments alike. Cross-protocol redirects let an http URL
        // redirect to https and the other way.
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(ActivityMain.getUserAgent(this, channel))
                .setDefaultRequestProperties(ActivityMain.getReferrerHeaders(intent.getStringExtra("referrer")))
                .setAllowCrossProtocolRedirects(true);
        MediaItem.Builder mediaItem = new MediaItem.Builder().setUri(url);
        // DRM is set only when both the type and the licence are non-empty. With either one
        // missing, the item plays without DRM. Util.getDrmUuid maps the type string to its scheme
        // UUID.
        if (!TextUtils.isEmpty(drmType) && !TextUtils.isEmpty(drmLicense)) {
            mediaItem.setDrmConfiguration(new MediaItem.DrmConfiguration.Builder(Util.getDrmUuid(drmType))
                    .setLicenseUri(drmLicense).build());
        }

        player = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
                .build();
        StyledPlayerView playerView = findViewById(R.id.player_view);
        playerView.setPlayer(player);
        TextView tvStatus = findViewById(R.id.text_status);
        // An error neither stops nor retries playback. It only shows the status text over the
        // player view.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                tvStatus.setText(R.string.source_offline);
                tvStatus.setVisibility(View.VISIBLE);
            }
        });
        player.setMediaItem(mediaItem.build());
        player.prepare();
        // With playWhenReady set, playback starts as soon as prepare has buffered enough.
        player.setPlayWhenReady(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen instead of going to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Releasing frees the player's decoders and network resources, which would otherwise stay
        // held after the screen is gone.
        player.release();
        super.onDestroy();
    }
}
