// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity;

public record EntityAttachments(float width, float height) {
    public static EntityAttachments createDefault(float width, float height) { return new EntityAttachments(width, height); }
}
