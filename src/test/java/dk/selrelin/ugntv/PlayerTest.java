/*
 * Checks the player screen, where a click on a channel plays it in a VideoView behind a status
 * overlay whose first text is the status line. The tests drive the VideoView's listeners directly,
 * by reflection for the info listener and through ShadowVideoView for completion and error, and
 * move the main looper's clock to reach the timeouts. They also check the screen-on flag, the ways
 * back to the list and the hand-off to VLC through a VIEW intent.
 */
package dk.selrelin.ugntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.VideoView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTest {
    private static final String MUSIK = "https://tvkatalog.example/streams/musik.m3u8";
    /**
     * This VLC component is registered with the shadow package manager only partway through
     * vlcHandOffWhenInstalled.
     */
    private static final ComponentName VLC = new ComponentName("org.videolan.vlc", "org.videolan.vlc.Player");

    private VideoView play(String name) {
        start();
        find(name).performClick();
        return video();
    }

    /**
     * Reads the listener from VideoView's mOnInfoListener field and calls it with a null player
     * and an extra of 0.
     */
    private static void info(VideoView video, int what) {
        ReflectionHelpers.<MediaPlayer.OnInfoListener>getField(video, "mOnInfoListener").onInfo(null, what, 0);
    }

    private String status() { return texts().get(0); }

    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test public void playingShowsTheOverlayUntilTheFirstFrame() {
        VideoView video = play("Musik");
        // Before the first frame the overlay shows the status and the buttons; there is no VLC
        // button, because VLC is not installed at this point.
        assertEquals(Arrays.asList("Musik · Forbinder…", "Kanaler", "Prøv igen", "Cast"), texts());
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(MUSIK, shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertTrue(keepsScreenOn());
        info(video, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START);
        // The first rendered frame hides the whole overlay.
        assertTrue(texts().isEmpty());
    }

    @Test public void overlayFollowsTheStream() {
        VideoView video = play("Musik");
        info(video, MediaPlayer.MEDIA_INFO_BUFFERING_START);
        // Buffering before the first frame still reads as connecting, and only after a frame does
        // it show Buffer….
        assertEquals("Musik · Forbinder…", status());
        info(video, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START);
        info(video, MediaPlayer.MEDIA_INFO_BUFFERING_START);
        assertEquals("Musik · Buffer…", status());
        info(video, MediaPlayer.MEDIA_INFO_BUFFERING_END);
        assertTrue(texts().isEmpty());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals("Musik · Streamen er afsluttet", status());

        find("Prøv igen").performClick();
        VideoView again = video();
        // Prøv igen builds a new VideoView rather than restarting the old one.
        assertNotSame(video, again);
        assertEquals("Musik · Forbinder…", status());
        assertEquals(ShadowVideoView.START, shadowOf(again).getCurrentVideoState());
        // After 12 seconds without a first frame, the status changes to the still-waiting text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals("Musik · Venter stadig på streamen", status());

        find("Prøv igen").performClick();
        again = video();
        shadowOf(again).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // An error followed by the same 12 seconds gives the unavailable text instead.
        assertEquals("Musik · Streamen er utilgængelig lige nu", status());
    }

    @Test public void kanalerBackAndStopReturnToThePlayedChannel() {
        // Way 0 clicks Kanaler, way 1 presses back, and way 2 sends the activity to the background
        // and back; each way must stop the video, show the list with Musik focused and clear the
        // screen-on flag.
        for (int way = 0; way < 3; way++) {
            VideoView video = play("Musik");
            if (way == 0) find("Kanaler").performClick();
            if (way == 1) activity.onBackPressed();
            if (way == 2) controller.pause().stop().start().resume();
            assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
            assertEquals("MediepartisanTV", texts().get(0));
            assertTrue(find("Musik").isFocused());
            assertFalse(keepsScreenOn());
            close();
        }
        // Each round has already been closed, so the controller is cleared to keep the @After
        // close from acting on the last, destroyed activity.
        controller = null;
    }

    @Test public void okShowsTheHiddenOverlayAndFocusesKanaler() {
        VideoView video = play("Musik");
        info(video, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START);
        // DPAD_CENTER is consumed and brings back the overlay, with the bare channel name as the
        // status and focus on Kanaler.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
        assertEquals("Musik", status());
        assertTrue(find("Kanaler").isFocused());
    }

    @Test public void vlcHandOffWhenInstalled() throws Exception {
        play("Musik");
        assertNull(find("Åbn i VLC"));
        close();
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(VLC);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT); filter.addDataScheme("https"); filter.addDataType("video/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(VLC, filter);
        play("Musik");
        find("Åbn i VLC").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(MUSIK, started.getDataString());
        assertEquals("video/*", started.getType());
        assertEquals("org.videolan.vlc", started.getPackage());
        // After the hand-off the channel list shows again.
        assertEquals("MediepartisanTV", texts().get(0));

        find("Musik").performClick();
        shadowOf(activity.getPackageManager()).removeActivity(VLC);
        // With checkActivities on, starting an intent that no activity resolves throws, so
        // removing VLC after the button is shown must give the not-installed status.
        shadowOf(activity.getApplication()).checkActivities(true);
        find("Åbn i VLC").performClick();
        assertEquals("Musik · VLC er ikke installeret", status());
    }
}
