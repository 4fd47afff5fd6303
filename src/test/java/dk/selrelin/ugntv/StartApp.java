package dk.selrelin.ugntv;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tvkatalog.CatalogueServer;

/**
 * The app's start (README): runs MainActivity in Robolectric beside the stand-in catalogue server
 * serving stubs/catalog, lets the start's refresh finish and prints the texts its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {
    @Test public void run() throws Exception {
        CatalogueServer server = CatalogueServer.start(Paths.get("stubs/catalog"));
        try {
            start();
            texts().forEach(System.out::println);
        } finally { server.stop(); }
    }
}
