// Stand-in for the remote cast receiver that Casty talks to: an in-process fake that only keeps state.
package pl.droidsonroids.casty;

import com.google.android.gms.cast.MediaInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One receiver per process. Holds the connection, the last media loaded and its play state, and
 * tells its status listeners whenever media is loaded, played or paused.
 */
public final class CastReceiver {

    private static final List<Runnable> sStatusListeners = new CopyOnWriteArrayList<>();
    private static volatile boolean sConnected;
    private static volatile MediaInfo sMediaInfo;
    private static volatile boolean sPlaying;

    private CastReceiver() {
    }

    public static boolean isConnected() {
        return sConnected;
    }

    public static MediaInfo getMediaInfo() {
        return sMediaInfo;
    }

    public static boolean isPlaying() {
        return sPlaying;
    }

    public static void addStatusListener(Runnable listener) {
        if (listener != null && !sStatusListeners.contains(listener)) {
            sStatusListeners.add(listener);
        }
    }

    static void connect() {
        sConnected = true;
    }

    /** Ending the session stops playback; the last media stays readable. No status call. */
    static void disconnect() {
        sConnected = false;
        sPlaying = false;
    }

    /** Loads and plays the media. Returns false, doing nothing, when not connected. */
    static boolean load(MediaInfo mediaInfo) {
        if (!sConnected || mediaInfo == null) {
            return false;
        }
        sMediaInfo = mediaInfo;
        sPlaying = true;
        notifyStatus();
        return true;
    }

    /** Flips play/pause of the loaded media; does nothing without a session or media. */
    static void togglePlayPause() {
        if (!sConnected || sMediaInfo == null) {
            return;
        }
        sPlaying = !sPlaying;
        notifyStatus();
    }

    // Every caller is on the main thread.
    private static void notifyStatus() {
        for (Runnable listener : sStatusListeners) {
            listener.run();
        }
    }
}
