// Stand-in for Casty's CastyPlayer: sends media and play/pause to the in-process CastReceiver.
package pl.droidsonroids.casty;

import com.google.android.gms.cast.MediaInfo;

public class CastyPlayer {

    CastyPlayer() {
    }

    /** Returns false when no session is connected. */
    public boolean loadMediaAndPlay(MediaData mediaData) {
        return loadMediaAndPlay(mediaData.createMediaInfo());
    }

    /** The real library also opens its expanded controller here; this stand-in has none. */
    public boolean loadMediaAndPlay(MediaInfo mediaInfo) {
        return CastReceiver.load(mediaInfo);
    }

    public boolean loadMediaAndPlayInBackground(MediaInfo mediaInfo) {
        return CastReceiver.load(mediaInfo);
    }

    public boolean isPlaying() {
        return CastReceiver.isPlaying();
    }

    public void togglePlayPause() {
        CastReceiver.togglePlayPause();
    }
}
