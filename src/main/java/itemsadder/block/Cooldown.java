package itemsadder.block;

// Marker annotation without members.
public @interface Cooldown {}
