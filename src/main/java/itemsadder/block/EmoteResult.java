package itemsadder.block;

/**
 * What playEmote did.
 */
public enum EmoteResult {
    PLAY,
    CANCELLED,
    UNKNOWN_EMOTE
}
