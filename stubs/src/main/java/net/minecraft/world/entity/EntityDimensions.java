// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity;

public record EntityDimensions(float width, float height, float eyeHeight, EntityAttachments attachments, boolean fixed) {
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85f, EntityAttachments.createDefault(width, height), false);
    }
}
