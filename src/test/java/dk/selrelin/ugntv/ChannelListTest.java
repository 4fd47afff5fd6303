/*
 * Checks the channel list shown at start. With nothing stored it shows the bundled catalogue; a
 * stored shared_catalog preference replaces it; and a stored text that does not parse brings the
 * bundled one back.
 */
package dk.selrelin.ugntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelListTest extends AppTest {
    @Test public void startShowsBundledChannelsUnderGroupsWithFirstFocused() {
        start();
        assertEquals(Arrays.asList("MediepartisanTV", "Cast", "Nyheder", "Nyhedskanalen", "Regionalt", "Kultur", "Musik"), texts());
        // Focus can hold here because AppTest's TelevisionResources starts views outside touch
        // mode.
        assertTrue(find("Nyhedskanalen").isFocused());
    }

    @Test public void storedCatalogueWinsAndUnparsableOneFallsBack() {
        preferences().edit().putString("shared_catalog", "{\"version\":1,\"channels\":[{\"group\":\"Film\",\"name\":\"Biograf\","
                + "\"url\":\"https://tvkatalog.example/biograf.m3u8\"}]}").commit();
        start();
        assertEquals(Arrays.asList("MediepartisanTV", "Cast", "Film", "Biograf"), texts());
        close();
        // A version 2 catalogue with no channels is refused, so the bundled list returns.
        preferences().edit().putString("shared_catalog", "{\"version\":2}").commit();
        start();
        assertEquals("Nyhedskanalen", texts().get(3));
    }
}
