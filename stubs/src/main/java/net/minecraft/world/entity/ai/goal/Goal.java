// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
    public boolean canUse() { return false; }
    public boolean canContinueToUse() { return canUse(); }
    public boolean isInterruptable() { return true; }
    public void start() { }
    public void stop() { }
    public boolean requiresUpdateEveryTick() { return false; }
    public void tick() { }

    protected int adjustedTickDelay(int ticks) { return requiresUpdateEveryTick() ? ticks : (ticks + 1) / 2; }

    protected static net.minecraft.server.level.ServerLevel getServerLevel(net.minecraft.world.entity.Entity entity) {
        return (net.minecraft.server.level.ServerLevel) entity.level();
    }

    protected static net.minecraft.server.level.ServerLevel getServerLevel(net.minecraft.world.level.Level level) {
        return (net.minecraft.server.level.ServerLevel) level;
    }

    /** getServerLevel under the name the obfuscated callers use. */
    protected static net.minecraft.server.level.ServerLevel a(net.minecraft.world.entity.Entity entity) { return getServerLevel(entity); }

    protected static net.minecraft.server.level.ServerLevel a(net.minecraft.world.level.Level level) { return getServerLevel(level); }
}
