/* Stand-in for Google Cast's MediaMetadata: the stand-in receiver shows no title, so nothing is kept. */
package com.google.android.gms.cast;

public class MediaMetadata {
    public static final int MEDIA_TYPE_GENERIC = 0;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

    public MediaMetadata(int mediaType) {}

    public void putString(String key, String value) {}
}
