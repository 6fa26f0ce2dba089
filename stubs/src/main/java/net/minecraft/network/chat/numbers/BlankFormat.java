// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.chat.numbers;

public class BlankFormat {
    public static final BlankFormat INSTANCE = new BlankFormat();
}
