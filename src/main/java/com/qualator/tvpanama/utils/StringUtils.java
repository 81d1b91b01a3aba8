/*
 * Static string helpers for media playback: a file name from a URL, a MIME type from a URL's
 * extension, and a clock-style text for a duration. Each helper catches its own exceptions and may
 * then return null.
 */
package com.qualator.tvpanama.utils;

import android.webkit.MimeTypeMap;

import java.net.URL;
import java.util.Locale;

public class StringUtils {

    private static final String FORMAT_HOUR = "%02d:%02d:%02d";
    private static final String FORMAT_MINUTE = "%02d:%02d";

    /**
     * Takes the last path segment, then strips anything after ? or #. For example, the path
     * /a/video.mp4?x=1 gives video.mp4. A path with no slash is kept whole, and a malformed URL
     * returns null.
     */
    public static String getFileNameFromUrl(String url) {
        try {
            URL resource = new URL(url);
            String path = resource.getFile();
            int index = path.lastIndexOf('/');
            String afterSlash = path.substring(index + 1);
            // Also ignore get parameters
            afterSlash = afterSlash.split("\\?")[0];
            // Ignore hash
            afterSlash = afterSlash.split("#")[0];
            return afterSlash;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The videoName flag only chooses the fallback type when no type is known for the extension.
     */
    public static String getMimeType(String videoURL, boolean videoName) {
        String type = null;

        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(videoURL);
            if (extension != null) {
                // m3u8 is matched before the platform lookup, so HLS playlists always get this
                // fixed type.
                if (extension.equalsIgnoreCase("m3u8")) {
                    return "application/x-mpegURL";
                }
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            if (type == null) {
                // An unknown or missing extension falls back to octet-stream when videoName is
                // true, and to mp4 when it is false.
                type = videoName ? "application/octet-stream" : "application/mp4";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return type;
    }

    /**
     * Formats a duration in milliseconds as a time string.
     *
     * @param ms Time to convert
     * @return Formatted string
     */
    public static String getStringTimer(long ms) {
        try {
            long milliseconds = ms;
            // Example: 3,725,000 ms gives hour 1, minute 2, second 5, which prints as 01:02:05.
            // 65,000 ms has no hour, so it prints as 01:05.
            long second = (milliseconds / 1000) % 60;
            long minute = (milliseconds / (1000 * 60)) % 60;
            // Hours wrap at 24, so 25 hours prints as 01:00:00.
            long hour = (milliseconds / (1000 * 60 * 60)) % 24;

            if (hour > 0) {
                return String.format(FORMAT_HOUR.toLowerCase(Locale.getDefault()), hour, minute, second);
            } else {
                return String.format(FORMAT_MINUTE.toLowerCase(Locale.getDefault()), minute, second);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
