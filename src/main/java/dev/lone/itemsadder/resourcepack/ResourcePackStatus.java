/*
 * Per-player pack states; NONE is never stored, meaning no entry.
 */
package dev.lone.itemsadder.resourcepack;

public enum ResourcePackStatus {
    SERVER_SENT,
    PLAYER_DOWNLOADING,
    DECLINED,
    FAILED_DOWNLOAD,
    INSTALLED,
    NONE
}
