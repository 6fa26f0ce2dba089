// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    public final GoalSelector ch = goalSelector, bF = goalSelector, bS = goalSelector, bT = goalSelector;
    public boolean aware = true;
    private LivingEntity target;
    private final PathNavigation navigation = new PathNavigation();
    private final MoveControl moveControl = new MoveControl();
    private final LookControl lookControl = new LookControl();
    private net.minecraft.world.entity.ai.control.BodyRotationControl bodyRotationControl = new net.minecraft.world.entity.ai.control.BodyRotationControl(this);

    public Mob() {
    }

    public Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    public LivingEntity getTarget() { return target; }
    public LivingEntity e() { return target; }
    public LivingEntity O_() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }

    /** The server's form with the reason of the target event (no event fires here). */
    public boolean setTarget(LivingEntity target, org.bukkit.event.entity.EntityTargetEvent.TargetReason reason) {
        this.target = target;
        return true;
    }

    public boolean setTarget(LivingEntity target, org.bukkit.event.entity.EntityTargetEvent.TargetReason reason, boolean fireEvent) {
        return setTarget(target, reason);
    }

    public PathNavigation getNavigation() { return navigation; }
    public PathNavigation S() { return navigation; }
    public MoveControl getMoveControl() { return moveControl; }
    public MoveControl L() { return moveControl; }
    public MoveControl P() { return moveControl; }
    public MoveControl H() { return moveControl; }
    public MoveControl G() { return moveControl; }
    public LookControl getLookControl() { return lookControl; }

    public void playAmbientSound() { }
    public void V() { playAmbientSound(); }
    public void ate() { }
}
