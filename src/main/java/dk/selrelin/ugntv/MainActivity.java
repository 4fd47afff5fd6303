/*
 * Runs a remote-friendly channel picker and full-screen player whose whole UI is built in code.
 * Shared channels come from the cached catalogue or a bundled raw file and are refreshed in the
 * background on every start. They are listed by group above the user's saved addresses. Choosing
 * one replaces the list with a player that streams through a VideoView or, when a Cast session is
 * connected, loads the stream on the receiver. showChannels and play both begin with stopVideo, so
 * only one playback is active. The Cast listener replays the selected channel whenever a session
 * starts or ends.
 */
package dk.selrelin.ugntv;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MainActivity extends FragmentActivity {
    private static final int PAPER = Color.rgb(16, 25, 39), TILE = Color.rgb(35, 49, 68), MINT = Color.rgb(133, 227, 189),
            PALE = Color.rgb(194, 209, 224);
    private SharedPreferences preferences;
    /**
     * shared is always replaced as a whole by loading or refreshing. saved is edited in place and
     * written back by saveChannels.
     */
    private List<ChannelDirectory.Channel> shared = new ArrayList<>();
    private final List<ChannelDirectory.Channel> saved = new ArrayList<>();
    private VideoView video; private LinearLayout overlay; private TextView playbackStatus;
    private AlertDialog editor;
    private ChannelDirectory.Channel selected;
    private CastContext castContext;
    /**
     * remotePlayback marks that the current channel is on the Cast receiver. remoteHasLoaded turns
     * true only after a successful load result, so earlier status updates do not overwrite the
     * connecting message.
     */
    private RemoteMediaClient remoteClient; private boolean remotePlayback; private boolean remoteHasLoaded;
    private boolean hasPicture;
    /**
     * refreshing stops overlapping downloads. sharedChanged records a catalogue change that
     * arrived while the list could not be redrawn.
     */
    private boolean refreshing; private boolean sharedChanged;
    /**
     * Runs the playback stall check on the main thread. removeCallbacksAndMessages(null) in
     * stopVideo and showPlaybackMessage cancels any pending check.
     */
    private final Handler timer = new Handler(Looper.getMainLooper());
    private final RemoteMediaClient.Callback remoteCallback = new RemoteMediaClient.Callback() {
        @Override public void onStatusUpdated() {
            if (remoteClient == null || !remotePlayback || selected == null) return;
            MediaStatus status = remoteClient.getMediaStatus();
            // An idle player with an error reason is reported as a failure. Any other update shows
            // the device name, but only once the load has succeeded.
            if (status != null && status.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE
                    && status.getIdleReason() == MediaStatus.IDLE_REASON_ERROR) {
                showPlaybackMessage("Chromecast kunne ikke afspille kanalen");
            } else if (remoteHasLoaded) showPlaybackMessage(castStatus());
        }
    };
    private final SessionManagerListener<CastSession> castListener = new SessionManagerListener<CastSession>() {
        // video != null means the player screen is open. Calling play again takes the Cast branch
        // now that connectedCast finds the new session.
        @Override public void onSessionStarted(CastSession session, String id) {
            if (selected != null && video != null) play(selected);
        }
        @Override public void onSessionResumed(CastSession session, boolean wasSuspended) {
            // Skipped when already casting, so a resumed session does not reload a stream that is
            // already playing.
            if (selected != null && video != null && !remotePlayback) play(selected);
        }
        @Override public void onSessionEnded(CastSession session, int error) {
            // Only matters while casting. Replaying lets play choose again between the receiver
            // and the local player.
            if (selected != null && remotePlayback) play(selected);
        }
        @Override public void onSessionStartFailed(CastSession session, int error) {
            if (selected != null) showPlaybackMessage("Kunne ikke forbinde til Chromecast");
        }
        @Override public void onSessionResumeFailed(CastSession session, int error) { onSessionEnded(session, error); }
        @Override public void onSessionStarting(CastSession session) {}
        @Override public void onSessionEnding(CastSession session) {}
        @Override public void onSessionResuming(CastSession session, String id) {}
        @Override public void onSessionSuspended(CastSession session, int reason) {}
    };

    @Override public void onCreate(Bundle instance) {
        super.onCreate(instance);
        // This store holds the raw catalogue text under "shared_catalog" and the saved addresses
        // as a JSON array under "custom".
        preferences = getSharedPreferences("channels", MODE_PRIVATE);
        // Both lists must be filled before showChannels builds the screen below.
        loadSharedChannels(); loadChannels();
        // Cast is used only when Play services are present. If getSharedInstance throws,
        // castContext stays null, and addCastButton and connectedCast then return early, which
        // disables casting everywhere.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            try { castContext = CastContext.getSharedInstance(this); }
            catch (RuntimeException error) { Log.w("MediepartisanTV", "Google Cast er ikke tilgængelig på enheden", error); }
        }
        showChannels();
    }

    @Override protected void onStart() {
        super.onStart();
        // Added here and removed in onStop, so the listener is registered only while the activity
        // is visible.
        if (castContext != null) castContext.getSessionManager().addSessionManagerListener(castListener, CastSession.class);
        refreshSharedChannels();
    }

    private void loadSharedChannels() {
        String cachedValue = preferences.getString("shared_catalog", "");
        // A cached catalogue wins. If it is missing or fails to parse, the bundled raw file is
        // used. If that also fails, shared keeps its previous value, which is the empty list on
        // first creation.
        if (!cachedValue.isEmpty()) { try { shared = ChannelDirectory.parse(cachedValue); return; } catch (JSONException ignored) {} }
        try (InputStream input = getResources().openRawResource(R.raw.channels)) { shared = ChannelDirectory.parse(ChannelDirectory.read(input)); }
        catch (IOException | JSONException error) { Log.w("MediepartisanTV", "Indbygget kanalliste kunne ikke læses"); }
    }

    private void refreshSharedChannels() {
        if (refreshing) return;
        refreshing = true;
        // The download and parse run off the main thread. Only a successfully parsed list is
        // posted back, so a bad catalogue never replaces shared.
        new Thread(() -> {
            try {
                String downloaded = ChannelDirectory.download();
                List<ChannelDirectory.Channel> parsed = ChannelDirectory.parse(downloaded);
                runOnUiThread(() -> {
                    refreshing = false;
                    // refreshing is reset before the finishing check, so a later start can refresh
                    // again even if this result is dropped.
                    if (isFinishing() || isDestroyed()) return;
                    // The raw text is compared with the cached copy. An identical download
                    // replaces shared but leaves the stored text and the screen untouched.
                    boolean changed = !downloaded.equals(preferences.getString("shared_catalog", ""));
                    shared = parsed;
                    if (changed) {
                        preferences.edit().putString("shared_catalog", downloaded).apply();
                        sharedChanged = true;
                        // The list is redrawn at once only when it is on screen with no dialog
                        // open. Otherwise sharedChanged lets the dialog's dismiss listener redraw
                        // later, and any later showChannels picks up the new list.
                        if (video == null && editor == null) showChannels();
                    }
                    Log.i("MediepartisanTV", "Fælles kanalliste hentet: " + parsed.size() + " kanaler");
                });
            } catch (IOException | JSONException error) {
                // On failure the current list stays. The flag is reset on the UI thread, so it is
                // only ever touched there.
                runOnUiThread(() -> refreshing = false);
                Log.w("MediepartisanTV", "Fælles kanalliste utilgængelig; bruger den gemte liste");
            }
        }, "tv-channel-directory").start();
    }

    private void loadChannels() {
        try {
            // A missing key reads as an empty array. Unlike parse, bad entries are skipped one by
            // one. Malformed JSON leaves saved empty, and loaded channels get an empty group.
            JSONArray items = new JSONArray(preferences.getString("custom", "[]"));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i); if (item == null) continue;
                String name = item.optString("name"), url = item.optString("url");
                if (!name.isEmpty() && ChannelDirectory.validUrl(url)) saved.add(new ChannelDirectory.Channel(name, url));
            }
        } catch (JSONException ignored) {}
    }

    private void saveChannels() {
        JSONArray items = new JSONArray();
        for (ChannelDirectory.Channel channel : saved) {
            JSONObject item = new JSONObject();
            // Any JSONException is rethrown unchecked instead of silently dropping a channel.
            try { item.put("name", channel.name); item.put("url", channel.url); items.put(item); }
            catch (JSONException error) { throw new IllegalStateException(error); }
        }
        preferences.edit().putString("custom", items.toString()).apply();
    }

    /**
     * Converts dp to pixels, rounding to the nearest integer: at density 2.0, dp(54) is 108 px; at
     * density 1.5, dp(10) is 15 px.
     */
    private int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }

    private GradientDrawable background(int fill, int stroke) {
        GradientDrawable shape = new GradientDrawable(); shape.setColor(fill); shape.setCornerRadius(dp(10));
        // A stroke of 0 means no border, so a fully transparent border colour cannot be requested.
        if (stroke != 0) shape.setStroke(dp(3), stroke);
        return shape;
    }

    private TextView text(String value, int size, int color, boolean strong) {
        TextView view = new TextView(this); view.setText(value); view.setTextColor(color); view.setTextSize(size);
        if (strong) view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        return view;
    }

    private Button button(String label, View.OnClickListener action) {
        Button button = new Button(this); button.setAllCaps(false); button.setText(label);
        button.setTextColor(Color.WHITE); button.setTextSize(19); button.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        button.setPadding(dp(18), 0, dp(18), 0);
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first matching state set, so the focused and pressed entries
        // must come before the empty, catch-all set added last.
        states.addState(new int[]{android.R.attr.state_focused}, background(Color.rgb(48, 72, 92), MINT));
        states.addState(new int[]{android.R.attr.state_pressed}, background(Color.rgb(48, 72, 92), MINT));
        states.addState(new int[]{}, background(TILE, 0)); button.setBackground(states); button.setFocusable(true);
        button.setMinimumHeight(dp(54)); button.setOnClickListener(action); return button;
    }

    private LinearLayout column() { LinearLayout layout = new LinearLayout(this); layout.setOrientation(LinearLayout.VERTICAL); return layout; }

    private void addRow(LinearLayout parent, View child) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(8); parent.addView(child, params);
    }

    private void addHeading(LinearLayout parent, String label) {
        TextView heading = text(label, 15, PALE, true); heading.setPadding(0, dp(18), 0, 0); parent.addView(heading);
    }

    private void showChannels() {
        View focused = getCurrentFocus();
        Object focusedTag = focused == null ? null : focused.getTag();
        // When returning from the player, the selected channel's URL decides focus. Otherwise the
        // URL tag of the focused button is used, so a redraw keeps the remote's position.
        String focusedUrl = selected != null ? selected.url : focusedTag instanceof String ? (String) focusedTag : "";
        // The list is being rebuilt from the current shared, so any pending change is now shown.
        sharedChanged = false;
        // Leaving the player: playback stops, selected is cleared, the screen may sleep again and
        // the system bars return.
        stopVideo(); selected = null; getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        ScrollView scroll = new ScrollView(this); scroll.setBackgroundColor(PAPER); scroll.setFillViewport(true);
        LinearLayout root = column(); root.setPadding(dp(42), dp(28), dp(42), dp(28)); scroll.addView(root);
        LinearLayout heading = new LinearLayout(this); heading.setGravity(Gravity.CENTER_VERTICAL);
        heading.addView(text(getString(R.string.app_name), 32, Color.WHITE, true), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addCastButton(heading);
        root.addView(heading);
        Button focusedButton = null; String lastGroup = "";
        for (ChannelDirectory.Channel channel : shared) {
            // A heading is added each time the group differs from the previous channel's. The
            // catalogue must therefore keep groups together: groups A, B, A produce three
            // headings.
            if (!lastGroup.equals(channel.group)) { addHeading(root, channel.group); lastGroup = channel.group; }
            Button button = button(channel.name, v -> play(channel));
            button.setTag(channel.url); addRow(root, button);
            // The first shared button is the default focus, and a later button whose URL matches
            // overrides it.
            if (focusedButton == null || channel.url.equals(focusedUrl)) focusedButton = button;
        }
        if (!saved.isEmpty()) addHeading(root, "Gemte adresser");
        for (ChannelDirectory.Channel channel : saved) {
            LinearLayout row = new LinearLayout(this);
            Button playChannel = button(channel.name, v -> play(channel)); playChannel.setTag(channel.url);
            row.addView(playChannel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button remove = button("Fjern", v -> confirmRemove(channel)); remove.setContentDescription("Fjern " + channel.name);
            LinearLayout.LayoutParams removeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT); removeParams.leftMargin = dp(8); row.addView(remove, removeParams);
            addRow(root, row);
            // Saved rows only take focus on a URL match. With no shared channels and no match,
            // nothing requests focus.
            if (channel.url.equals(focusedUrl)) focusedButton = playChannel;
        }
        setContentView(scroll);
        if (focusedButton != null) focusedButton.requestFocus();
    }

    private void confirmRemove(ChannelDirectory.Channel channel) {
        editor = new AlertDialog.Builder(this).setTitle("Fjern gemt kanal?").setMessage(channel.name)
                .setNegativeButton("Annuller", null)
                .setPositiveButton("Fjern", (dialog, which) -> { saved.remove(channel); saveChannels(); showChannels(); }).create();
        // editor is cleared on dismiss so the background refresh can redraw directly again. A
        // change that arrived while the dialog was open is applied here, unless the player is
        // showing.
        editor.setOnDismissListener(dialog -> { editor = null; if (sharedChanged && video == null) showChannels(); });
        editor.show();
    }

    private void play(ChannelDirectory.Channel channel) {
        // hasPicture is reset so buffering events and the stall check treat this stream as not yet
        // started.
        stopVideo(); selected = channel; hasPicture = false; getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        FrameLayout player = new FrameLayout(this); player.setBackgroundColor(Color.BLACK);
        video = new VideoView(this); player.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        overlay = column(); overlay.setPadding(dp(20), dp(12), dp(20), dp(16)); overlay.setBackgroundColor(0xE8101927);
        playbackStatus = text(channel.name + " · Forbinder…", 20, Color.WHITE, true); overlay.addView(playbackStatus);
        LinearLayout controls = new LinearLayout(this); Button channels = button("Kanaler", v -> showChannels()); controls.addView(channels);
        controls.addView(button("Prøv igen", v -> play(channel)));
        addCastButton(controls);
        // The VLC button appears only when the intent resolves to an installed activity.
        if (vlcIntent(channel).resolveActivity(getPackageManager()) != null) {
            controls.addView(button("Åbn i VLC", v -> openVlc(channel)));
        }
        addRow(overlay, controls); player.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Focus starts on the "Kanaler" button, which dispatchKeyEvent also refocuses when the
        // overlay is reopened.
        setContentView(player); channels.requestFocus();

        CastSession cast = connectedCast();
        // When casting, the method returns before any listeners or the stall timer are set, so the
        // local VideoView stays empty.
        if (cast != null && cast.getRemoteMediaClient() != null) {
            castChannel(cast.getRemoteMediaClient(), channel);
            return;
        }

        // Each listener compares against the captured view. stopVideo nulls video before stopping,
        // so callbacks from a stopped or replaced player are ignored.
        VideoView current = video;
        current.setOnInfoListener((mediaPlayer, what, extra) -> {
            if (video != current) return false;
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                hasPicture = true;
                playbackStatus.setText(channel.name); overlay.setVisibility(View.GONE);
            }
            // Buffering is shown only after the first frame, so the initial connecting text is not
            // replaced by a buffering message.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && hasPicture) {
                playbackStatus.setText(channel.name + " · Buffer…"); overlay.setVisibility(View.VISIBLE);
            }
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && hasPicture) {
                playbackStatus.setText(channel.name); overlay.setVisibility(View.GONE);
            }
            return false;
        });
        current.setOnErrorListener((mediaPlayer, what, extra) -> {
            if (video == current) showPlaybackMessage("Streamen er utilgængelig lige nu");
            // Returning true marks the error as handled, so VideoView does not show its own error
            // dialog on top of the overlay.
            return true;
        });
        current.setOnCompletionListener(mediaPlayer -> {
            if (video == current) showPlaybackMessage("Streamen er afsluttet");
        });
        // After 12 seconds without a first frame, a waiting message is shown but playback
        // continues. showPlaybackMessage and stopVideo cancel this check.
        timer.postDelayed(() -> {
            if (video == current && !hasPicture) showPlaybackMessage("Venter stadig på streamen");
        }, 12000);
        current.setVideoURI(Uri.parse(channel.url)); current.start();
    }

    private void addCastButton(LinearLayout controls) {
        if (castContext == null) return;
        MediaRouteButton button = new MediaRouteButton(this);
        button.setContentDescription("Cast");
        button.setFocusable(true);
        // Borrows the background of a throwaway styled button, so the Cast button gets the same
        // focus highlight.
        button.setBackground(button("", null).getBackground());
        CastButtonFactory.setUpMediaRouteButton(this, button);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(54), dp(54)); params.leftMargin = dp(8);
        controls.addView(button, params);
    }

    private CastSession connectedCast() {
        if (castContext == null) return null;
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        // A session that exists but is not connected counts as none.
        return session != null && session.isConnected() ? session : null;
    }

    private String castStatus() {
        CastSession session = connectedCast();
        return session == null || session.getCastDevice() == null ? "Caster"
                : "Caster til " + session.getCastDevice().getFriendlyName();
    }

    private void castChannel(RemoteMediaClient client, ChannelDirectory.Channel channel) {
        // The state is set before registering, so the first status callback already sees this
        // client and remote mode.
        remotePlayback = true; remoteHasLoaded = false; remoteClient = client;
        client.registerCallback(remoteCallback);
        showPlaybackMessage(castStatus());
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        metadata.putString(MediaMetadata.KEY_TITLE, channel.name);
        MediaInfo media = new MediaInfo.Builder(channel.url).setContentType("application/x-mpegURL")
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE).setMetadata(metadata).build();
        MediaLoadRequestData request = new MediaLoadRequestData.Builder().setMediaInfo(media)
                .setAutoplay(true).build();
        client.load(request).setResultCallback(result -> {
            // The result can arrive after the user has switched channel, left the player or
            // replaced the client. These identity checks drop such stale results.
            if (remoteClient != client || selected != channel || !remotePlayback) return;
            remoteHasLoaded = result.getStatus().isSuccess();
            showPlaybackMessage(remoteHasLoaded ? castStatus() : "Chromecast kunne ikke afspille kanalen");
            // Re-runs the status check so an error state the receiver already reached is reported.
            remoteCallback.onStatusUpdated();
        });
    }

    private void showPlaybackMessage(String message) {
        // Any message cancels the pending stall check, so the message stays until something else
        // changes it.
        timer.removeCallbacksAndMessages(null);
        playbackStatus.setText(selected.name + " · " + message);
        overlay.setVisibility(View.VISIBLE);
    }

    private Intent vlcIntent(ChannelDirectory.Channel channel) {
        // Setting the package restricts the intent to VLC, and it is used both to show the button
        // and to launch.
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(channel.url), "video/*").setPackage("org.videolan.vlc");
    }

    private void openVlc(ChannelDirectory.Channel channel) {
        // After handing off to VLC, the app returns to the list, which stops local playback. A
        // missing app is reported on the overlay instead.
        try { startActivity(vlcIntent(channel)); showChannels(); }
        catch (ActivityNotFoundException error) { showPlaybackMessage("VLC er ikke installeret"); }
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        // While the overlay is hidden, OK or Enter brings it back and focuses the first control
        // instead of being passed on. All other keys behave normally.
        if (video != null && overlay.getVisibility() != View.VISIBLE && event.getAction() == KeyEvent.ACTION_DOWN &&
                (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            overlay.setVisibility(View.VISIBLE); ((LinearLayout) overlay.getChildAt(1)).getChildAt(0).requestFocus();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override public void onBackPressed() { if (video != null) showChannels(); else super.onBackPressed(); }

    private void stopVideo() {
        timer.removeCallbacksAndMessages(null);
        if (remoteClient != null) { remoteClient.unregisterCallback(remoteCallback); remoteClient = null; }
        remotePlayback = false; remoteHasLoaded = false;
        // video is nulled before stopPlayback, so any callback fired while stopping fails the
        // video == current checks in play.
        if (video != null) { VideoView old = video; video = null; old.stopPlayback(); }
    }

    @Override protected void onStop() {
        // The listener is removed before super.onStop, matching onStart. If the player is still
        // open, the app returns to the list, which stops both local and cast tracking.
        if (castContext != null) castContext.getSessionManager().removeSessionManagerListener(castListener, CastSession.class);
        super.onStop();
        if (video != null) showChannels();
    }
}
