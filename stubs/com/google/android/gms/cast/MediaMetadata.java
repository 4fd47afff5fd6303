/* Stand-in for Google Cast's MediaMetadata: a media type and string fields. */
package com.google.android.gms.cast;

import java.util.HashMap;
import java.util.Map;

public class MediaMetadata {
    public static final int MEDIA_TYPE_GENERIC = 0;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    private final int mediaType;
    private final Map<String, String> values = new HashMap<>();

    public MediaMetadata(int mediaType) { this.mediaType = mediaType; }

    public void putString(String key, String value) { values.put(key, value); }
}
