// Stand-in for the VLC wrapper's video view: no native player, it only probes the URL over HTTP and keeps play state.
package com.vlc.vlcwrapper;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.videolan.libvlc.MediaPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class VLCVideoView extends FrameLayout {

    private static final int TIMEOUT_MS = 15000;
    private static final int MAX_PLAYLIST_CHARS = 2 * 1024 * 1024;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable completionRunnable = this::onReachedEnd;

    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;
    private MediaPlayer.ScaleType scaleType;
    private String userAgent;

    // Bumped on each open and stop, so a late answer for an older open is dropped.
    private int generation;
    private boolean prepared;
    private boolean live;
    private long durationMs;
    private boolean playing;
    private long positionMs;
    private long playStartUptime;

    public VLCVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The app name is not used; the agent goes into the User-Agent header of the next open. */
    public void setUserAgent(String appName, String agent) {
        userAgent = agent;
    }

    /** Opens the URI with a GET off the main thread; the answer comes back on the main looper. */
    public void setVideoURI(Uri uri) {
        stopPlayback();
        final int openGeneration = generation;
        final String agent = userAgent;
        Thread thread = new Thread(() -> {
            final Probe probe = probe(uri, agent);
            mainHandler.post(() -> onProbeDone(openGeneration, probe));
        }, "VLCVideoView-open");
        thread.setDaemon(true);
        thread.start();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        playStartUptime = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public void pause() {
        if (!playing) {
            return;
        }
        positionMs = getCurrentPosition();
        playing = false;
        mainHandler.removeCallbacks(completionRunnable);
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Live until an on-demand answer is prepared. */
    public boolean isLiveStream() {
        return !prepared || live;
    }

    /** Length in ms of prepared on-demand media, else -1 (unknown). */
    public long getDuration() {
        return prepared && !live ? durationMs : -1;
    }

    public long getCurrentPosition() {
        if (!prepared) {
            return 0;
        }
        long position = positionMs;
        if (playing) {
            position += SystemClock.uptimeMillis() - playStartUptime;
        }
        return live ? position : Math.min(position, durationMs);
    }

    public void seekTo(long ms) {
        if (!prepared) {
            return;
        }
        positionMs = live ? Math.max(0, ms) : Math.max(0, Math.min(ms, durationMs));
        playStartUptime = SystemClock.uptimeMillis();
        if (playing) {
            scheduleCompletion();
        }
    }

    /** Stops and forgets the media; an answer still on its way for it is ignored. */
    public void stopPlayback() {
        generation++;
        mainHandler.removeCallbacks(completionRunnable);
        prepared = false;
        playing = false;
        live = false;
        durationMs = 0;
        positionMs = 0;
    }

    public void release() {
        stopPlayback();
    }

    public void setScaleType(MediaPlayer.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public MediaPlayer.ScaleType getScaleType() {
        return scaleType;
    }

    // There are no video surfaces here, so these three have nothing to do.
    public void updateVideoSurfaces() {
    }

    public void onAttachViewAgain() {
    }

    public void onDetachViewWhenStop() {
    }

    private void scheduleCompletion() {
        mainHandler.removeCallbacks(completionRunnable);
        if (!live) {
            mainHandler.postDelayed(completionRunnable, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    private void onReachedEnd() {
        if (!prepared || !playing || live) {
            return;
        }
        positionMs = durationMs;
        playing = false;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion();
        }
    }

    private void onProbeDone(int openGeneration, Probe probe) {
        if (openGeneration != generation) {
            return;
        }
        if (probe.error != null) {
            if (onErrorListener != null) {
                onErrorListener.onError(probe.error);
            }
            return;
        }
        prepared = true;
        live = probe.durationMs < 0;
        durationMs = Math.max(0, probe.durationMs);
        positionMs = 0;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared();
        }
    }

    // Runs off the main thread. Reads the body only as far as needed to tell an on-demand HLS
    // playlist (with its #EXTINF total) from anything else, which counts as live.
    private static Probe probe(Uri uri, String agent) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (agent != null) {
                connection.setRequestProperty("User-Agent", agent);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                return Probe.error("HTTP " + code + " " + connection.getResponseMessage());
            }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            char[] head = new char[7];
            int read = 0;
            while (read < head.length) {
                int n = reader.read(head, read, head.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            if (!"#EXTM3U".equals(new String(head, 0, read))) {
                return Probe.live();
            }
            double seconds = 0;
            boolean endList = false;
            int chars = 0;
            String line;
            while ((line = reader.readLine()) != null && chars < MAX_PLAYLIST_CHARS) {
                chars += line.length() + 1;
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    String value = line.substring(8);
                    int comma = value.indexOf(',');
                    try {
                        seconds += Double.parseDouble((comma >= 0 ? value.substring(0, comma) : value).trim());
                    } catch (NumberFormatException ignored) {
                        // A bad length counts as zero; the answer is still a good one.
                    }
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    endList = true;
                }
            }
            return endList ? Probe.onDemand(Math.round(seconds * 1000)) : Probe.live();
        } catch (Exception e) {
            return Probe.error(e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static final class Probe {
        final String error;
        final long durationMs;

        private Probe(String error, long durationMs) {
            this.error = error;
            this.durationMs = durationMs;
        }

        static Probe error(String message) {
            return new Probe(message, 0);
        }

        static Probe live() {
            return new Probe(null, -1);
        }

        static Probe onDemand(long durationMs) {
            return new Probe(null, durationMs);
        }
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    /** Gets a short message: "HTTP <code> <reason>" or the failure's description. */
    public interface OnErrorListener {
        boolean onError(String message);
    }

    public interface OnCompletionListener {
        void onCompletion();
    }
}
