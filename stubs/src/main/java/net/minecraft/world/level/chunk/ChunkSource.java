// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.chunk;

public abstract class ChunkSource {
    private final net.minecraft.world.level.lighting.LevelLightEngine lightEngine = new net.minecraft.world.level.lighting.LevelLightEngine();

    public net.minecraft.world.level.lighting.LevelLightEngine getLightEngine() { return lightEngine; }
    public net.minecraft.world.level.lighting.LevelLightEngine q() { return lightEngine; }
}
