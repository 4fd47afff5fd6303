/* Stand-in for Google Cast's CastSession: a connection to the stand-in receiver and its media client. */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {
    private final CastDevice device;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    boolean connected = true;

    CastSession(CastDevice device) { this.device = device; }

    public boolean isConnected() { return connected; }

    public CastDevice getCastDevice() { return device; }

    public RemoteMediaClient getRemoteMediaClient() { return remoteMediaClient; }
}
