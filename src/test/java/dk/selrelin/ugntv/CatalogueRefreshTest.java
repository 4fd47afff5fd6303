/*
 * Checks the catalogue refresh that runs when the activity starts. A CatalogueServer serves a
 * temporary folder, publish writes mediepartisanTV/channels.json into it, and the tests compare
 * the shown texts and the stored shared_catalog preference. The remaining tests call
 * ChannelDirectory's parse, validUrl, read and download directly, to fix which catalogues,
 * addresses and body sizes are accepted.
 */
package dk.selrelin.ugntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tvkatalog.CatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogueRefreshTest extends AppTest {
    /**
     * This is a minimal valid version 1 catalogue with one channel, and its exact text is expected
     * back in the preferences.
     */
    private static final String SERVED = "{\"version\":1,\"channels\":[{\"group\":\"Sport\",\"name\":\"Bold\","
            + "\"url\":\"https://tvkatalog.example/bold.m3u8\"}]}";
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private CatalogueServer server;

    @Before public void serve() throws Exception { server = CatalogueServer.start(folder.getRoot().toPath()); }

    @After public void stopServing() { server.stop(); }

    private void publish(String catalogue) throws IOException {
        Path file = folder.getRoot().toPath().resolve("mediepartisanTV/channels.json");
        Files.createDirectories(file.getParent());
        Files.write(file, catalogue.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Joins the parts with no escaping, so values passed in must not hold quotes; for example,
     * catalogue(1) gives {"version":1,"channels":[]}.
     */
    private static String catalogue(int version, String... channels) {
        return "{\"version\":" + version + ",\"channels\":[" + String.join(",", channels) + "]}";
    }

    private static String channel(String group, String name, String url) {
        return "{\"group\":\"" + group + "\",\"name\":\"" + name + "\",\"url\":\"" + url + "\"}";
    }

    @Test public void startShowsAndStoresTheServedCatalogue() throws Exception {
        publish(SERVED);
        start();
        // The screen order is the title, the Cast button, then each group heading followed by its
        // channels.
        assertEquals(Arrays.asList("MediepartisanTV", "Cast", "Sport", "Bold"), texts());
        assertEquals(SERVED, preferences().getString("shared_catalog", null));
    }

    @Test public void changeArrivingWhilePlayingShowsOnReturn() throws Exception {
        publish(SERVED);
        // The refresh lands while Musik is playing, and the new list is expected to show only once
        // Kanaler returns to the channel list.
        startClickingFirst("Musik");
        assertTrue(texts().contains("Kanaler"));
        find("Kanaler").performClick();
        assertEquals(Arrays.asList("MediepartisanTV", "Cast", "Sport", "Bold"), texts());
    }

    @Test public void badCatalogueKeepsTheCurrentListAndOnlyHttp200IsRead() throws Exception {
        publish(catalogue(2, channel("Sport", "Bold", "https://tvkatalog.example/bold.m3u8")));
        start();
        // A version 2 catalogue is refused, so the bundled list stays, with Nyhedskanalen at index
        // 3 as in ChannelListTest, and nothing is stored.
        assertEquals("Nyhedskanalen", texts().get(3));
        assertFalse(preferences().contains("shared_catalog"));
        // Once the file is gone the server no longer answers with the catalogue, and download must
        // throw rather than read the body.
        Files.delete(folder.getRoot().toPath().resolve("mediepartisanTV/channels.json"));
        assertThrows(IOException.class, ChannelDirectory::download);
    }

    @Test public void parseRefusesBadCatalogues() throws Exception {
        String good = channel("G", "N", "https://tvkatalog.example/a");
        // These are 201 copies of one valid channel: the first 200 must parse, and all 201
        // together must be refused.
        String[] many = new String[201];
        Arrays.fill(many, good);
        assertEquals(200, ChannelDirectory.parse(catalogue(1, Arrays.copyOf(many, 200))).size());
        // Each bad case breaks one rule: a wrong version, no channels, 201 channels, a blank group
        // even next to a good channel, an empty name, or a non-HTTP scheme.
        for (String bad : new String[]{catalogue(2, good), catalogue(1), catalogue(1, many),
                catalogue(1, good, channel(" ", "N", "https://tvkatalog.example/a")),
                catalogue(1, channel("G", "", "https://tvkatalog.example/a")),
                catalogue(1, channel("G", "N", "ftp://tvkatalog.example/a"))}) {
            assertThrows(bad, JSONException.class, () -> ChannelDirectory.parse(bad));
        }
    }

    @Test public void validUrlTakesOnlyPlainHttpAddresses() {
        assertTrue(ChannelDirectory.validUrl("http://tvkatalog.example/a.m3u8"));
        assertTrue(ChannelDirectory.validUrl("HTTPS://tvkatalog.example/a.m3u8"));
        // The refused cases are another scheme, no host, user info, a space, and no scheme at all;
        // HTTPS in capitals is accepted above.
        for (String bad : new String[]{"rtsp://tvkatalog.example/a", "https:///a", "https://user@tvkatalog.example/a",
                "https://tvkatalog.example/a b", "tvkatalog.example/a"}) {
            assertFalse(bad, ChannelDirectory.validUrl(bad));
        }
    }

    @Test public void readStopsAt64KiB() throws Exception {
        // 65536 bytes is read whole, while one byte more must throw instead of being cut short.
        assertEquals(65536, ChannelDirectory.read(new ByteArrayInputStream(new byte[65536])).length());
        assertThrows(IOException.class, () -> ChannelDirectory.read(new ByteArrayInputStream(new byte[65537])));
    }
}
