// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.server.dialog;

public enum DialogAction {
    CLOSE, NONE, WAIT_FOR_RESPONSE;

    /** CLOSE under the name the obfuscated callers read. */
    public static final DialogAction b = CLOSE;
}
