/* Stand-in for Google Cast's MediaLoadRequestData: what to load on the receiver, which always
 * starts playing, so autoplay is taken and not kept. */
package com.google.android.gms.cast;

public class MediaLoadRequestData {
    private MediaInfo mediaInfo;

    public MediaInfo getMediaInfo() { return mediaInfo; }

    public static class Builder {
        private final MediaLoadRequestData request = new MediaLoadRequestData();

        public Builder setMediaInfo(MediaInfo mediaInfo) { request.mediaInfo = mediaInfo; return this; }

        public Builder setAutoplay(Boolean autoplay) { return this; }

        public MediaLoadRequestData build() { return request; }
    }
}
