/*
 * Checks FeedStatus.check, which reads an HLS playlist, follows a master to its media playlist and
 * reports whether the stream counts as live. The served folder holds a master pointing to
 * media.m3u8. The main looper's clock is moved forward with idleFor, so the time between checks is
 * tested without real waiting.
 */
package dk.selrelin.ugntv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tvkatalog.CatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class FeedStatusTest {
    private static final String HOST = "https://tvkatalog.example/";
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private CatalogueServer server;

    @Before public void serve() throws Exception {
        server = CatalogueServer.start(folder.getRoot().toPath());
        write("master.m3u8", "#EXTM3U", "#EXT-X-STREAM-INF:BANDWIDTH=800000", "media.m3u8");
        write("media.m3u8", "#EXTM3U", "#EXT-X-TARGETDURATION:6", "#EXT-X-MEDIA-SEQUENCE:7", "#EXTINF:6,", "a.ts", "#EXTINF:6,", "b.ts");
    }

    @After public void stopServing() { server.stop(); }

    private void write(String name, String... lines) throws Exception {
        Path file = folder.getRoot().toPath().resolve(name);
        Files.write(file, String.join("\n", lines).getBytes());
    }

    /**
     * Advances only Robolectric's main-looper clock, and the timing test relies on FeedStatus
     * measuring elapsed time by that clock.
     */
    private static void wait(int seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds)); }

    @Test public void liveWhileTheNewestSegmentChanges() throws Exception {
        FeedStatus feed = new FeedStatus();
        assertTrue(feed.check(HOST + "master.m3u8"));
        // After 17 seconds with the same newest segment, the stream is still live.
        wait(17);
        assertTrue(feed.check(HOST + "master.m3u8"));
        // The media sequence goes from 7 to 8 and c.ts becomes the newest segment, which counts as
        // a change.
        write("media.m3u8", "#EXTM3U", "#EXT-X-TARGETDURATION:6", "#EXT-X-MEDIA-SEQUENCE:8", "#EXTINF:6,", "b.ts", "#EXTINF:6,", "c.ts");
        wait(2);
        assertTrue(feed.check(HOST + "master.m3u8"));
        wait(18);
        // After 18 seconds with no further change it is no longer live, so the limit lies between
        // 17 and 18 seconds since a change was seen.
        assertFalse(feed.check(HOST + "master.m3u8"));
    }

    @Test public void endedBrokenDeepOrUnreachablePlaylistsAreNotLive() throws Exception {
        write("second.m3u8", "#EXTM3U", "#EXT-X-STREAM-INF:BANDWIDTH=1", "master.m3u8");
        write("third.m3u8", "#EXTM3U", "#EXT-X-STREAM-INF:BANDWIDTH=1", "second.m3u8");
        write("ended.m3u8", "#EXTM3U", "#EXTINF:4,", "a.ts", "#EXT-X-ENDLIST");
        write("page.m3u8", "<html>", "#EXTM3U");
        // second points to master, which points to media, and that one nested master is followed;
        // third adds one more level and is refused.
        assertTrue(new FeedStatus().check(HOST + "second.m3u8"));
        assertFalse(new FeedStatus().check(HOST + "third.m3u8"));
        // A playlist with #EXT-X-ENDLIST has ended, and a body whose first line is not #EXTM3U is
        // refused even though that tag follows.
        assertFalse(new FeedStatus().check(HOST + "ended.m3u8"));
        assertFalse(new FeedStatus().check(HOST + "page.m3u8"));
        server.stop();
        // With the server stopped the address cannot be reached, and check gives false instead of
        // throwing.
        assertFalse(new FeedStatus().check(HOST + "media.m3u8"));
    }
}
