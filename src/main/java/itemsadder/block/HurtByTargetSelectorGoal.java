/*
 * Drives a mob's retaliation against whatever last hurt it: pX decides whether there is a new
 * attacker to act on, then pY targets that attacker and, when enabled, alertAllies points nearby
 * mobs of the same class at it too. alertEntries is tested with (this mob, attacker) to veto
 * retaliation, and ignoreEntries with (this mob, nearby mob) to spare a neighbour from being
 * alerted. lastHurtRevision is the state the two calls share, so each hit is answered once.
 */
package itemsadder.block;

import java.util.Iterator;
import java.util.List;

import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AABB;

import org.bukkit.event.entity.EntityTargetEvent;
import org.jetbrains.annotations.Nullable;

class HurtByTargetSelectorGoal extends TargetGoal {

    /**
     * Last-hurt timestamp already answered; pX only goes ahead when the mob's current timestamp
     * differs from it, and pY updates it.
     */
    private int lastHurtRevision;
    /**
     * Set from whether an ignore array was passed, not from alertEntries, so a null
     * unalertedEntries argument means pY never alerts allies.
     */
    private final boolean alertAllies;
    @Nullable
    private final HurtByTargetEntry[] alertEntriesRef;
    @Nullable
    private final HurtByTargetEntry[] ignoreEntriesRef;
    final HurtByTargetEntry[] ignoreEntries;
    final HurtByTargetEntry[] alertEntries;

    /**
     * The unalerted array becomes ignoreEntries and the alerted array becomes alertEntries; either
     * may be null, and the control argument is not stored.
     */
    HurtByTargetSelectorGoal(MobControlImpl control, Mob mob, boolean canPassedThroughCheck, HurtByTargetEntry[] unalertedEntries, HurtByTargetEntry[] alertedEntries){
        this.ignoreEntries = unalertedEntries;
        this.alertEntries = alertedEntries;
        super(mob, canPassedThroughCheck);
        this.alertAllies = this.ignoreEntries != null;
        alertEntriesRef = this.alertEntries;
        ignoreEntriesRef = this.ignoreEntries;
    }

    public boolean pX() {
        int lasthurt = this.mob.getLastHurtByMobTimestamp();
        LivingEntity livingEntity = this.mob.getLastHurtByMob();
        if ((lasthurt != this.lastHurtRevision) && (livingEntity != null)) {
            // An attacker whose aq() equals EntityType.bS is never retaliated against while the
            // universal anger game rule is on.
            if ((livingEntity.aq() == EntityType.bS) && (a(this.mob).N().getBoolean(GameRules.RULE_UNIVERSAL_ANGER))) return false;
            if (alertEntriesRef != null) {
                // Null slots are skipped; the first entry that accepts (this mob, attacker) vetoes
                // retaliation.
                for (HurtByTargetEntry entry : alertEntriesRef) {
                    if ((entry != null) && entry.test(mob.getBukkitLivingEntity(), livingEntity.getBukkitLivingEntity())) {
                        return false;
                    }
                }
            }
            // Line of sight and invisibility are ignored, so an attacker the mob cannot see can
            // still be chosen.
            return this.canAttack(livingEntity, TargetingConditions.forCombat().ignoreLineOfSight().ignoreInvisibilityTesting());
        } else {
            return false;
        }
    }

    public void pY() {
        this.mob.setTarget(this.mob.getLastHurtByMob(), EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
        this.targetMob = this.mob.O_();
        // Recording the timestamp here makes pX return false until the last-hurt timestamp changes
        // again.
        this.lastHurtRevision = this.mob.getLastHurtByMobTimestamp();
        this.unseenMemoryTicks = 300;
        if (this.alertAllies) this.alertAllies();
        super.start();
    }

    // Makes nearby mobs of the same class target the attacker, unless an entry excludes them
    private void alertAllies() {
        double amount = this.getFollowDistance();
        // The unit cube is grown on each side by the follow distance on x and z and by 10 on y;
        // with a follow distance of 16 the box is 33 blocks wide on both horizontal axes and 21
        // tall.
        AABB boundingbox = AABB.unitCubeFromLowerCorner(this.mob.du()).inflate(amount, 10.0D, amount);
        List<Mob> list = (List<Mob>) (List) this.mob.dW().getEntitiesOfClass(this.mob.getClass(), boundingbox, EntitySelector.NO_SPECTATORS);
        Iterator iterator = list.iterator();

        while(true) {
            while(true) {
                Mob nearbyMob;
                do {
                    do {
                        do {
                            if (!iterator.hasNext()) {
                                return;
                            }

                            nearbyMob = (Mob)iterator.next();
                        } while(this.mob == nearbyMob);
                    } while(nearbyMob.O_() != null);
                } while(this.mob instanceof TamableAnimal && ((TamableAnimal)this.mob).ah_() != ((TamableAnimal)nearbyMob).ah_());

                if (!nearbyMob.isAlliedTo(this.mob.getLastHurtByMob())) {
                    boolean found = false;
                    if (ignoreEntriesRef != null) {
                        for (HurtByTargetEntry entry : ignoreEntriesRef) {
                            if ((entry != null) && entry.test(mob.getBukkitLivingEntity(), nearbyMob.getBukkitLivingEntity())) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        this.alertMob(nearbyMob, this.mob.getLastHurtByMob());
                    }
                }
            }
        }
    }

    private void alertMob(Mob mob, LivingEntity target) {
        mob.setTarget(target, EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
    }
}
