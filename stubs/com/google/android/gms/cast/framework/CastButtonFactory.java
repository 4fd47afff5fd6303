/* Stand-in for Google Cast's CastButtonFactory: a click on the button connects to the stand-in
 * receiver, or ends the session that is connected. */
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.CastDevice;

public final class CastButtonFactory {
    private static final String RECEIVER_NAME = "Stue-TV";

    private CastButtonFactory() {}

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        SessionManager sessions = CastContext.getSharedInstance(context).getSessionManager();
        button.setOnClickListener(view -> {
            if (sessions.getCurrentCastSession() != null) sessions.endSession();
            else sessions.startSession(new CastDevice(RECEIVER_NAME));
        });
    }
}
