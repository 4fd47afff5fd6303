/* Stand-in for Google Cast's SessionManager: the current session and the listeners told when one
 * starts or ends. */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession current;
    private int started;

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> type) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> type) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() { return current; }

    void startSession(CastDevice device) {
        CastSession session = new CastSession(device);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) listener.onSessionStarting(session);
        current = session;
        String id = "session-" + ++started;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) listener.onSessionStarted(session, id);
    }

    /**
     * Ends the session at once and calls the listeners within this call, unlike Google Cast, whose
     * endSession takes a stop-casting flag and reports the end later.
     */
    void endSession() {
        CastSession session = current;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) listener.onSessionEnding(session);
        session.connected = false; current = null;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) listener.onSessionEnded(session, 0);
    }
}
