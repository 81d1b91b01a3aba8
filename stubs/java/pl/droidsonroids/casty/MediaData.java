// Stand-in for Casty's MediaData: a builder of the few fields the app sets, turned into a MediaInfo.
package pl.droidsonroids.casty;

import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public class MediaData {

    private final String url;
    private int streamType = MediaInfo.STREAM_TYPE_BUFFERED;
    private String contentType;
    private int mediaType = MediaMetadata.MEDIA_TYPE_MOVIE;
    private String title;
    private String subtitle;
    private final List<String> photoUrls = new ArrayList<>();

    private MediaData(String url) {
        this.url = url;
    }

    MediaInfo createMediaInfo() {
        MediaMetadata metadata = new MediaMetadata(mediaType);
        if (title != null) {
            metadata.putString(MediaMetadata.KEY_TITLE, title);
        }
        if (subtitle != null) {
            metadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle);
        }
        for (String photoUrl : photoUrls) {
            metadata.addImage(new WebImage(Uri.parse(photoUrl)));
        }
        return new MediaInfo.Builder(url)
                .setStreamType(streamType)
                .setContentType(contentType)
                .setMetadata(metadata)
                .build();
    }

    public static class Builder {
        private final MediaData mediaData;

        public Builder(String url) {
            mediaData = new MediaData(url);
        }

        public Builder setStreamType(int streamType) {
            mediaData.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            mediaData.contentType = contentType;
            return this;
        }

        public Builder setMediaType(int mediaType) {
            mediaData.mediaType = mediaType;
            return this;
        }

        public Builder setTitle(String title) {
            mediaData.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            mediaData.subtitle = subtitle;
            return this;
        }

        public Builder addPhotoUrl(String photoUrl) {
            mediaData.photoUrls.add(photoUrl);
            return this;
        }

        public MediaData build() {
            return mediaData;
        }
    }
}
