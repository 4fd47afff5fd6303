/* Stand-in for Google Cast's RemoteMediaClient and its receiver: load opens the stream address
 * off the main thread; an HTTP 200 answer makes the load succeed and the receiver PLAYING,
 * anything else fails it and leaves the receiver IDLE with an error. */
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays no media: load only probes the content ID address, then on the main thread sets a
 * two-state status, completes the pending result and notifies a copy of the callbacks, whereas
 * Cast's client sends the load to a receiver device.
 */
public class RemoteMediaClient {
    private final List<Callback> callbacks = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private MediaStatus status;

    public abstract static class Callback {
        public void onStatusUpdated() {}
    }

    public interface MediaChannelResult {
        Status getStatus();
    }

    public void registerCallback(Callback callback) { callbacks.add(callback); }

    public void unregisterCallback(Callback callback) { callbacks.remove(callback); }

    public MediaStatus getMediaStatus() { return status; }

    public PendingResult<MediaChannelResult> load(MediaLoadRequestData request) {
        PendingResult<MediaChannelResult> pending = new PendingResult<>();
        String address = request.getMediaInfo().getContentId();
        new Thread(() -> {
            boolean opened;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setConnectTimeout(5000); connection.setReadTimeout(5000);
                opened = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                connection.disconnect();
            } catch (IOException error) { opened = false; }
            boolean success = opened;
            main.post(() -> {
                status = success ? new MediaStatus(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE)
                        : new MediaStatus(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_ERROR);
                Status result = new Status(success);
                pending.setResult(() -> result);
                for (Callback callback : new ArrayList<>(callbacks)) callback.onStatusUpdated();
            });
        }, "cast-receiver").start();
        return pending;
    }
}
