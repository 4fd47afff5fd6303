/* Stand-in for Google Cast's MediaInfo: the stream address that the stand-in receiver opens; it
 * plays any address, so content type, stream type and metadata are taken and not kept. */
package com.google.android.gms.cast;

public class MediaInfo {
    public static final int STREAM_TYPE_LIVE = 2;
    private final String contentId;

    private MediaInfo(String contentId) { this.contentId = contentId; }

    public String getContentId() { return contentId; }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) { info = new MediaInfo(contentId); }

        public Builder setContentType(String contentType) { return this; }

        public Builder setStreamType(int streamType) { return this; }

        public Builder setMetadata(MediaMetadata metadata) { return this; }

        public MediaInfo build() { return info; }
    }
}
