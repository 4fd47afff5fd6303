package dk.selrelin.ugntv;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tracks whether an HLS playlist is still advancing. The two fields persist between calls, so the
 * same instance must be reused for a feed to detect stalls.
 */
final class FeedStatus {
    /**
     * Media-sequence tag plus newest segment URI from the last media playlist read; null until one
     * is seen.
     */
    private String segment;
    /**
     * Elapsed-realtime milliseconds at which segment last changed.
     */
    private long advancedAt;

    /**
     * Returns true only for a media playlist with no ENDLIST tag whose newest segment changed
     * recently. Any network, parse or URL error yields false.
     */
    boolean check(String url) {
        try {
            URL target = new URL(url);
            // At most three fetches, so up to two master-to-variant hops are followed.
            for (int redirect = 0; redirect < 3; redirect++) {
                HttpURLConnection connection = (HttpURLConnection) target.openConnection();
                connection.setConnectTimeout(2500);
                connection.setReadTimeout(2500);
                connection.setUseCaches(false);
                connection.setRequestProperty("Cache-Control", "no-cache");
                try (InputStream input = connection.getInputStream()) {
                    String[] lines = ChannelDirectory.read(input).trim().split("\\r?\\n");
                    // Splitting trimmed text always yields at least one element, so lines[0]
                    // exists even for an empty body.
                    if (!"#EXTM3U".equals(lines[0].trim())) {
                        return false;
                    }
                    String sequence = "";
                    String lastSegment = null;
                    String variant = null;
                    boolean hasVariant = false;
                    boolean hasSegment = false;
                    // Fallback in seconds when the playlist has no target duration.
                    int duration = 4;
                    for (String value : lines) {
                        String line = value.trim();
                        // A playlist with an end marker is finished, never live.
                        if (line.equals("#EXT-X-ENDLIST")) {
                            return false;
                        }
                        if (line.startsWith("#EXT-X-STREAM-INF:")) {
                            hasVariant = true;
                            continue;
                        }
                        if (line.startsWith("#EXTINF:")) {
                            hasSegment = true;
                            continue;
                        }
                        if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                            sequence = line;
                            continue;
                        }
                        if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                            // A non-numeric value throws and is caught below as not live.
                            duration = Integer.parseInt(line.substring(line.indexOf(':') + 1).trim());
                            continue;
                        }
                        if (line.isEmpty() || line.startsWith("#")) {
                            continue;
                        }
                        // Only the first URI after a STREAM-INF tag is kept as the variant.
                        if (hasVariant && variant == null) {
                            variant = line;
                        }
                        // Each segment URI overwrites the previous one, so the last listed wins.
                        if (hasSegment) {
                            lastSegment = line;
                        }
                        // Tags apply only to the URI directly after them.
                        hasVariant = false;
                        hasSegment = false;
                    }
                    if (lastSegment != null) {
                        // The feed counts as live while its newest segment keeps changing.
                        String latest = sequence + '\n' + lastSegment;
                        long now = SystemClock.elapsedRealtime();
                        if (!latest.equals(segment)) {
                            segment = latest;
                            advancedAt = now;
                        }
                        // Example: duration 4 gives max(12000, 12000) = 12000 ms; duration 10
                        // gives 30000 ms.
                        long maxAge = Math.max(12000L, duration * 3000L);
                        return now - advancedAt < maxAge;
                    }
                    if (variant == null) {
                        return false;
                    }
                    // Master playlist: follow the first variant stream.
                    target = new URL(connection.getURL(), variant);
                    // The resolved variant must pass the same URL check as channel URLs.
                    if (!ChannelDirectory.validUrl(target.toString())) {
                        return false;
                    }
                } finally {
                    // Runs on every return path, including the early false results.
                    connection.disconnect();
                }
            }
            // Reached when the third fetch still found a master playlist.
            return false;
        } catch (IOException | RuntimeException error) {
            return false;
        }
    }
}
