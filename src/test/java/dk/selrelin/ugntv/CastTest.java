package dk.selrelin.ugntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import tvkatalog.CatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class CastTest extends AppTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private CatalogueServer server;

    /** Serves the stream of "Musik" only. */
    @Before public void serve() throws Exception {
        // Only this stream file exists under the served root, and the second test relies on that
        // to make Regionalt fail on the receiver.
        Path stream = folder.getRoot().toPath().resolve("streams/musik.m3u8");
        Files.createDirectories(stream.getParent());
        Files.write(stream, "#EXTM3U\n".getBytes());
        server = CatalogueServer.start(folder.getRoot().toPath());
    }

    @After public void stopServing() { server.stop(); }

    private int videoState() { return shadowOf(video()).getCurrentVideoState(); }

    @Test public void castButtonMovesThePlayingChannelToTheReceiverAndBack() {
        start();
        find("Musik").performClick();
        find("Cast").performClick();
        // The receiver's answer comes from the cast-receiver thread, so await lets that thread end
        // and runs what it posted before the status is read.
        await("cast-receiver");
        assertEquals("Musik · Caster til Stue-TV", texts().get(0));
        // While casting, the local VideoView must not be in its started state.
        assertNotEquals(ShadowVideoView.START, videoState());
        find("Cast").performClick();
        assertEquals("Musik · Forbinder…", texts().get(0));
        // Ending the session is expected to restart the channel locally, which shows the
        // connecting status again.
        assertEquals(ShadowVideoView.START, videoState());
    }

    @Test public void channelsChosenWhileConnectedPlayOnTheReceiver() {
        start();
        // Here the session is connected before any channel is chosen, so the later click on Musik
        // is expected to go straight to the receiver.
        find("Cast").performClick();
        find("Musik").performClick();
        await("cast-receiver");
        assertEquals("Musik · Caster til Stue-TV", texts().get(0));
        assertNotEquals(ShadowVideoView.START, videoState());

        find("Kanaler").performClick();
        find("Regionalt").performClick();
        await("cast-receiver");
        // Regionalt has no stream in the served folder, so the receiver's failure is expected to
        // become the status text.
        assertEquals("Regionalt · Chromecast kunne ikke afspille kanalen", texts().get(0));

        find("Prøv igen").performClick();
        find("Kanaler").performClick();
        await("cast-receiver");
        assertEquals("MediepartisanTV", texts().get(0));
        // Ends the session: the stand-in CastContext lasts for the whole test run.
        find("Cast").performClick();
    }
}
