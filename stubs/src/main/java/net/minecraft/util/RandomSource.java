// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int nextInt(int bound);

    double nextDouble();

    float nextFloat();

    long nextLong();

    static RandomSource create() {
        Random random = new Random();
        return new RandomSource() {
            @Override public int nextInt(int bound) { return random.nextInt(bound); }
            @Override public double nextDouble() { return random.nextDouble(); }
            @Override public float nextFloat() { return random.nextFloat(); }
            @Override public long nextLong() { return random.nextLong(); }
        };
    }
}
