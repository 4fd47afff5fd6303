/* Stand-in for Google Cast's MediaStatus: the receiver's player state and idle reason. */
package com.google.android.gms.cast;

public class MediaStatus {
    public static final int PLAYER_STATE_IDLE = 1, PLAYER_STATE_PLAYING = 2;
    public static final int IDLE_REASON_NONE = 0, IDLE_REASON_ERROR = 4;
    private final int playerState, idleReason;

    public MediaStatus(int playerState, int idleReason) { this.playerState = playerState; this.idleReason = idleReason; }

    public int getPlayerState() { return playerState; }

    public int getIdleReason() { return idleReason; }
}
