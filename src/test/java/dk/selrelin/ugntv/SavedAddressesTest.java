/*
 * Checks the saved addresses kept as a JSON array in the custom preference. They are listed under
 * their own heading after the catalogue, play like channels and are removed through a confirmation
 * dialog. answer clicks a button of the latest AlertDialog and idles the main looper, so the work
 * the click posted has run before the screen is read.
 */
package dk.selrelin.ugntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tvkatalog.CatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class SavedAddressesTest extends AppTest {
    private static final String HJEMME = "{\"name\":\"Hjemme\",\"url\":\"https://tvkatalog.example/hjemme.m3u8\"}";

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void savedAddressesPlayAndAreRemoved() {
        preferences().edit().putString("custom", "[" + HJEMME + "]").commit();
        start();
        // Indexes 5 to 9 hold the bundled list's last two entries, then the heading, the saved
        // name and its Fjern button.
        assertEquals(Arrays.asList("Kultur", "Musik", "Gemte adresser", "Hjemme", "Fjern"), texts().subList(5, 10));
        find("Hjemme").performClick();
        assertEquals("Hjemme · Forbinder…", texts().get(0));
        find("Kanaler").performClick();
        find("Fjern").performClick();
        ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Fjern gemt kanal?", shown.getTitle().toString());
        assertEquals("Hjemme", shown.getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(texts().contains("Hjemme"));
        assertEquals("[]", preferences().getString("custom", null));
    }

    @Test public void invalidEntriesAreSkippedAndMalformedJsonGivesNone() {
        // Only Hjemme should remain: an entry without a name, one with a file address and a bare
        // number are each skipped.
        preferences().edit().putString("custom", "[" + HJEMME + ",{\"url\":\"https://tvkatalog.example/a\"},"
                + "{\"name\":\"Fil\",\"url\":\"file:///a\"},3]").commit();
        start();
        assertEquals(Arrays.asList("Gemte adresser", "Hjemme", "Fjern"), texts().subList(7, 10));
        close();
        // An array that is never closed is malformed JSON, so no saved addresses show at all, not
        // even Hjemme.
        preferences().edit().putString("custom", "[" + HJEMME).commit();
        start();
        assertFalse(texts().contains("Gemte adresser"));
    }

    @Test public void annullerKeepsItAndACatalogueChangeShowsWhenTheDialogCloses() throws Exception {
        preferences().edit().putString("custom", "[" + HJEMME + "]").commit();
        // The path is relative to the working directory; the catalogue served from there is
        // expected to list Sportskanalen.
        CatalogueServer server = CatalogueServer.start(Paths.get("stubs/catalog"));
        try {
            // The refresh waits until Fjern is clicked, so the catalogue arrives while the dialog
            // is open and must not show until the dialog is answered.
            startClickingFirst("Fjern");
            assertFalse(texts().contains("Sportskanalen"));
            answer(DialogInterface.BUTTON_NEGATIVE);
        } finally { server.stop(); }
        assertTrue(texts().contains("Sportskanalen"));
        assertTrue(texts().contains("Hjemme"));
        // The negative answer leaves the stored array exactly as it was.
        assertEquals("[" + HJEMME + "]", preferences().getString("custom", null));
    }
}
