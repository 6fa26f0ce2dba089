// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity;

public class TamableAnimal extends PathfinderMob {
    private LivingEntity owner;

    public LivingEntity getOwner() { return owner; }
    public LivingEntity U_() { return owner; }
    public LivingEntity ag_() { return owner; }
    public LivingEntity ah_() { return owner; }
}
