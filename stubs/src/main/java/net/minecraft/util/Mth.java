// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.util;

public class Mth {
    public static int floor(double value) { return (int) Math.floor(value); }
    public static int floor(float value) { return (int) Math.floor(value); }
    public static float clamp(float value, float min, float max) { return Math.min(Math.max(value, min), max); }
    public static double clamp(double value, double min, double max) { return Math.min(Math.max(value, min), max); }
    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }

    public static float wrapDegrees(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    /** Degrees to the byte angle of a packet. */
    public static byte packDegrees(float degrees) { return (byte) floor(degrees * 256.0F / 360.0F); }
    public static byte g(float degrees) { return packDegrees(degrees); }
}
