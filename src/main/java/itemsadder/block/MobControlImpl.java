/*
 * Implements MobControl by turning Bukkit mobs and entity types into server-side goals: the add
 * methods unwrap the Bukkit mob through CraftMob.getHandle, most of them first remove goals of the
 * same class from bT when clearExisting is set, then register a new goal at the given priority.
 * Target entity types are resolved through goalClasses by goalClassFor, and the look-at and
 * attack-target methods return early when a type is unmapped. Bukkit predicates are wrapped so
 * they receive Bukkit entities or block states instead of server objects. Several methods cast the
 * handle to PathfinderMob or Monster and so require a mob of that kind.
 */
package itemsadder.block;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.GlowSquid;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.BreakDoorGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveToBlockGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.RestrictSunGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cod;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.MushroomCow;
import net.minecraft.world.entity.animal.Ocelot;
import net.minecraft.world.entity.animal.Panda;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.entity.animal.Pufferfish;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Salmon;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.entity.animal.TropicalFish;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.armadillo.Armadillo;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.frog.Tadpole;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.horse.Donkey;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.animal.horse.Mule;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.animal.horse.TraderLlama;
import net.minecraft.world.entity.animal.horse.ZombieHorse;
import net.minecraft.world.entity.animal.sniffer.Sniffer;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Bogged;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Giant;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Illusioner;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.breeze.Breeze;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;

import org.bukkit.craftbukkit.v1_21_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftMob;
import org.jetbrains.annotations.Nullable;

public class MobControlImpl implements MobControl {

    /**
     * Matches by exact runtime class with equals, not instanceof, so subclasses of goalType
     * survive; callers that also want PredicateMoveToBlockGoal or HurtByTargetSelectorGoal gone
     * remove that class in a second call.
     */
    private static void removeGoalsOfClass(Mob mob, Class goalType) {
        mob.bT.removeAllGoals(goal -> goal.getClass().equals(goalType));
    }

    // Entity types mapped to the entity classes that goals are given as targets
    private static final Map goalClasses = new HashMap();

    static {
        // Keys are server EntityType constants, since goalClassFor converts the Bukkit type before
        // the lookup; a type not put here makes the look-at and attack-target methods add nothing.
        goalClasses.put(EntityType.ALLAY, Allay.class);
        goalClasses.put(EntityType.ARMADILLO, Armadillo.class);
        goalClasses.put(EntityType.AXOLOTL, Axolotl.class);
        goalClasses.put(EntityType.BAT, Bat.class);
        goalClasses.put(EntityType.BEE, Bee.class);
        goalClasses.put(EntityType.BLAZE, Blaze.class);
        goalClasses.put(EntityType.BOGGED, Bogged.class);
        goalClasses.put(EntityType.BREEZE, Breeze.class);
        goalClasses.put(EntityType.CAMEL, Camel.class);
        goalClasses.put(EntityType.CAT, Cat.class);
        goalClasses.put(EntityType.CAVE_SPIDER, CaveSpider.class);
        goalClasses.put(EntityType.CHICKEN, Chicken.class);
        goalClasses.put(EntityType.COD, Cod.class);
        goalClasses.put(EntityType.COW, Cow.class);
        goalClasses.put(EntityType.CREEPER, Creeper.class);
        goalClasses.put(EntityType.DOLPHIN, Dolphin.class);
        goalClasses.put(EntityType.DONKEY, Donkey.class);
        goalClasses.put(EntityType.DROWNED, Drowned.class);
        goalClasses.put(EntityType.ELDER_GUARDIAN, ElderGuardian.class);
        goalClasses.put(EntityType.ENDERMAN, EnderMan.class);
        goalClasses.put(EntityType.ENDERMITE, Endermite.class);
        goalClasses.put(EntityType.EVOKER, Evoker.class);
        goalClasses.put(EntityType.FOX, Fox.class);
        goalClasses.put(EntityType.FROG, Frog.class);
        goalClasses.put(EntityType.GHAST, Ghast.class);
        goalClasses.put(EntityType.GIANT, Giant.class);
        goalClasses.put(EntityType.GLOW_SQUID, GlowSquid.class);
        goalClasses.put(EntityType.GOAT, Goat.class);
        goalClasses.put(EntityType.GUARDIAN, Guardian.class);
        goalClasses.put(EntityType.HOGLIN, Hoglin.class);
        goalClasses.put(EntityType.HORSE, Horse.class);
        goalClasses.put(EntityType.HUSK, Husk.class);
        goalClasses.put(EntityType.ILLUSIONER, Illusioner.class);
        goalClasses.put(EntityType.IRON_GOLEM, IronGolem.class);
        goalClasses.put(EntityType.LLAMA, Llama.class);
        goalClasses.put(EntityType.MAGMA_CUBE, MagmaCube.class);
        goalClasses.put(EntityType.MOOSHROOM, MushroomCow.class);
        goalClasses.put(EntityType.MULE, Mule.class);
        goalClasses.put(EntityType.OCELOT, Ocelot.class);
        goalClasses.put(EntityType.PANDA, Panda.class);
        goalClasses.put(EntityType.PARROT, Parrot.class);
        goalClasses.put(EntityType.PHANTOM, Phantom.class);
        goalClasses.put(EntityType.PIG, Pig.class);
        goalClasses.put(EntityType.PIGLIN, Piglin.class);
        goalClasses.put(EntityType.PIGLIN_BRUTE, PiglinBrute.class);
        goalClasses.put(EntityType.PILLAGER, Pillager.class);
        goalClasses.put(EntityType.POLAR_BEAR, PolarBear.class);
        goalClasses.put(EntityType.PUFFERFISH, Pufferfish.class);
        goalClasses.put(EntityType.RABBIT, Rabbit.class);
        goalClasses.put(EntityType.RAVAGER, Ravager.class);
        goalClasses.put(EntityType.SALMON, Salmon.class);
        goalClasses.put(EntityType.SHEEP, Sheep.class);
        goalClasses.put(EntityType.SHULKER, Shulker.class);
        goalClasses.put(EntityType.SILVERFISH, Silverfish.class);
        goalClasses.put(EntityType.SKELETON, Skeleton.class);
        goalClasses.put(EntityType.SKELETON_HORSE, SkeletonHorse.class);
        goalClasses.put(EntityType.SLIME, Slime.class);
        goalClasses.put(EntityType.SNIFFER, Sniffer.class);
        goalClasses.put(EntityType.SNOW_GOLEM, SnowGolem.class);
        goalClasses.put(EntityType.SPIDER, Spider.class);
        goalClasses.put(EntityType.SQUID, Squid.class);
        goalClasses.put(EntityType.STRAY, Stray.class);
        goalClasses.put(EntityType.STRIDER, Strider.class);
        goalClasses.put(EntityType.TADPOLE, Tadpole.class);
        goalClasses.put(EntityType.TRADER_LLAMA, TraderLlama.class);
        goalClasses.put(EntityType.TROPICAL_FISH, TropicalFish.class);
        goalClasses.put(EntityType.TURTLE, Turtle.class);
        goalClasses.put(EntityType.VEX, Vex.class);
        goalClasses.put(EntityType.VILLAGER, Villager.class);
        goalClasses.put(EntityType.VINDICATOR, Vindicator.class);
        goalClasses.put(EntityType.WANDERING_TRADER, WanderingTrader.class);
        goalClasses.put(EntityType.WARDEN, Warden.class);
        goalClasses.put(EntityType.WITCH, Witch.class);
        goalClasses.put(EntityType.WITHER, WitherBoss.class);
        goalClasses.put(EntityType.WITHER_SKELETON, WitherSkeleton.class);
        goalClasses.put(EntityType.WOLF, Wolf.class);
        goalClasses.put(EntityType.ZOGLIN, Zoglin.class);
        goalClasses.put(EntityType.ZOMBIE, Zombie.class);
        goalClasses.put(EntityType.ZOMBIE_HORSE, ZombieHorse.class);
        goalClasses.put(EntityType.ZOMBIE_VILLAGER, ZombieVillager.class);
        goalClasses.put(EntityType.ZOMBIFIED_PIGLIN, ZombifiedPiglin.class);
        // PLAYER maps to Player so look-at and attack-target goals can be aimed at players.
        goalClasses.put(EntityType.PLAYER, Player.class);
    }

    /**
     * Returns null when the converted type has no entry in goalClasses, and the callers then add
     * no goal.
     */
    private static java.lang.Class goalClassFor(org.bukkit.entity.EntityType bukkitType) {
        // goalClasses is a raw Map, so the value comes back as Object and needs this cast.
        return (java.lang.Class) goalClasses.get(CraftEntityType.bukkitToMinecraft(bukkitType));
    }

    @Override
    public void clearGoals(org.bukkit.entity.Mob mob) {
        // Works for any Bukkit mob, since only the CraftMob cast is needed and no goal class is
        // involved.
        Mob nmsMob = ((CraftMob) mob).getHandle();
        // The predicate accepts every goal, so everything held by bT is removed.
        nmsMob.bT.removeAllGoals(goal -> true);
    }

    @Override
    public void addLookAtEntityGoal(org.bukkit.entity.Mob mob, boolean clearExisting, int priority, org.bukkit.entity.EntityType targetType, float range, float probability, boolean ahead) {
        // Resolved before the mob is touched: for an unmapped type the method returns at once, so
        // clearExisting then removes nothing either.
        java.lang.Class targetClass = goalClassFor(targetType);
        if (targetClass == null) {
            return;
        }
        Mob nmsMob = ((CraftMob) mob).getHandle();
        // Removal must run before addGoal; done afterwards, the exact-class match would also
        // remove the goal just added.
        if (clearExisting) {
            // Every LookAtPlayerGoal is removed, whichever entity class it was built to watch.
            removeGoalsOfClass(nmsMob, LookAtPlayerGoal.class);
        }
        nmsMob.bT.addGoal(priority, new LookAtPlayerGoal(nmsMob, targetClass, range, probability, ahead));
    }

    @Override
    public void addRandomLookAroundGoal(org.bukkit.entity.Mob mob, boolean clearExisting, int priority) {
        // Needs only a Mob handle, unlike the stroll and attack goals that need a PathfinderMob.
        Mob nmsMob = ((CraftMob) mob).getHandle();
        if (clearExisting) {
            removeGoalsOfClass(nmsMob, RandomLookAroundGoal.class);
        }
        // Nothing is configured beyond the handle, so each call without clearExisting adds one
        // more such goal.
        nmsMob.bT.addGoal(priority, new RandomLookAroundGoal(nmsMob));
    }

    @Override
    public void addRandomStrollGoal(org.bukkit.entity.Mob mob, boolean clearExisting, int priority, double speed, int interval) {
        // The cast requires the handle to be a PathfinderMob; any other mob ends in a
        // ClassCastException before any goal is removed.
        PathfinderMob nmsMob = (PathfinderMob) ((CraftMob) mob).getHandle();
        if (clearExisting) {
            removeGoalsOfClass(nmsMob, RandomStrollGoal.class);
        }
        nmsMob.bT.addGoal(priority, new RandomStrollGoal(nmsMob, speed, interval));
    }

    @Override
    public void addAttackTargetGoal(org.bukkit.entity.Mob mob, boolean clearExisting, int priority, org.bukkit.entity.EntityType targetType, int interval, boolean mustSee, boolean mustReach, @Nullable Predicate condition) {
        java.lang.Class targetClass = goalClassFor(targetType);
        if (targetClass == null) {
            return;
        }
        // Unlike the stroll goal, a plain Mob handle is enough here.
        Mob nmsMob = ((CraftMob) mob).getHandle();
        if (clearExisting) {
            // Removes every NearestAttackableTargetGoal regardless of its target class, so
            // replacing one target type clears goals for other types too.
            removeGoalsOfClass(nmsMob, NearestAttackableTargetGoal.class);
        }
        TargetingConditions.a filter = null;
        if (condition != null) {
            // The lambda's second argument, the server level, is ignored; only the candidate,
            // converted to its Bukkit living entity, is passed to condition. Without a condition
            // the goal is built with a null filter.
            filter = (touchedTarget, serverLevel) -> {
                return condition.test(touchedTarget.getBukkitLivingEntity());
            };
        }
        // interval, mustSee and mustReach go to NearestAttackableTargetGoal unchanged; the target
        // class is the one from goalClasses, not the Bukkit type.
        nmsMob.bT.addGoal(priority, new NearestAttackableTargetGoal(nmsMob, targetClass, interval, mustSee, mustReach, filter));
    }

    @Override
    public void addMeleeAttackGoal(org.bukkit.entity.Mob mob, boolean clearExisting, int priority, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        PathfinderMob nmsMob = (PathfinderMob) ((CraftMob) mob).getHandle();
        if (clearExisting) {
            // Only goals of exactly MeleeAttackGoal are removed, whatever speed or flag they were
            // built with.
            removeGoalsOfClass(nmsMob, MeleeAttackGoal.class);
        }
        nmsMob.bT.addGoal(priority, new MeleeAttackGoal(nmsMob, speedModifier, followingTargetEvenIfNotSeen));
    }

    @Override
    public void addRangedBowAttackGoal(org.bukkit.entity.Mob mob, boolean clearExisting, int priority, double moveSpeedAmp, int attackCooldownMin, float attackRange) {
        // Delegates with the same arguments, so callers of either method get the same goal.
        applyMonsterPulse(mob, clearExisting, priority, moveSpeedAmp, attackCooldownMin, attackRange);
    }

    /**
     * Public but not an override; it holds the body for addRangedBowAttackGoal and takes the same
     * arguments.
     */
    public void applyMonsterPulse(org.bukkit.entity.Mob mob, boolean clearExisting, int priority, double moveSpeedAmp, int attackCooldownMin, float attackRange) {
        // Needs a Monster handle, a narrower cast than the PathfinderMob used elsewhere; a mob
        // that is not a Monster fails here before anything is removed.
        Monster nmsMob = (Monster) ((CraftMob) mob).getHandle();
        if (clearExisting) {
            removeGoalsOfClass(nmsMob, RangedBowAttackGoal.class);
        }
        nmsMob.bT.addGoal(priority,
                new RangedBowAttackGoal(nmsMob, moveSpeedAmp, attackCooldownMin, attackRange));
    }

    @Override
    public void addAvoidEntityGoal(org.bukkit.entity.Mob mob, boolean clearExisting, int priority, org.bukkit.entity.EntityType avoidType, float maxDist, double walkSpeedModifier, double sprintSpeedModifier, @Nullable Predicate condition) {
        // The level comes from the mob's own world and is only used to derive the avoided class.
        ServerLevel serverLevel = ((CraftWorld) mob.getWorld()).getHandle();
        // The avoided class does not come from goalClasses: it is the runtime class of the object
        // that a(serverLevel, EntitySpawnReason.n) returns for the converted type, so types
        // missing from goalClasses are not skipped, and a null result would throw
        // NullPointerException at getClass.
        java.lang.Class avoidClass = CraftEntityType.bukkitToMinecraft(avoidType).a(serverLevel, EntitySpawnReason.n).getClass();
        PathfinderMob nmsMob = (PathfinderMob) ((CraftMob) mob).getHandle();
        // Clearing happens only after the avoided class is worked out, so a failure there leaves
        // the existing goals in place.
        if (clearExisting) {
            removeGoalsOfClass(nmsMob, AvoidEntityGoal.class);
        }
        Predicate filter;
        // A missing condition becomes an accept-all predicate, so the goal always receives a
        // non-null filter.
        if (condition != null) {

            // Each candidate is handed to condition as its Bukkit living entity.
            filter = (Predicate<LivingEntity>) (entity) -> {
                return condition.test((entity.getBukkitLivingEntity()));
            };
        } else {
            filter = (Predicate<LivingEntity>) (entity) -> {
                return true;
            };
        }
        // maxDist, walkSpeedModifier and sprintSpeedModifier go through unchanged; the final
        // argument adapts EntitySelector.NO_CREATIVE_OR_SPECTATOR with a method reference to the
        // predicate type the constructor takes.
        nmsMob.bT.addGoal(priority,
                new AvoidEntityGoal(nmsMob, avoidClass, filter, maxDist, walkSpeedModifier, sprintSpeedModifier,
                        EntitySelector.NO_CREATIVE_OR_SPECTATOR::test));
    }

    @Override
    public void addHurtByTargetGoal(org.bukkit.entity.Mob mob, boolean clearExisting, int priority, @Nullable HurtByTargetEntry[] alertedEntries, @Nullable HurtByTargetEntry[] unalertedEntries) {
        // The goal is built from this handle as a plain Mob, so the PathfinderMob cast here only
        // checks the mob's kind.
        PathfinderMob nmsMob = (PathfinderMob) ((CraftMob) mob).getHandle();
        if (clearExisting) {
            // Both are removed since matching is by exact class, so a vanilla HurtByTargetGoal and
            // an earlier HurtByTargetSelectorGoal are both replaced.
            removeGoalsOfClass(nmsMob, HurtByTargetGoal.class);
            removeGoalsOfClass(nmsMob, HurtByTargetSelectorGoal.class);
        }
        // true goes to the goal's canPassedThroughCheck, and the arrays are passed as (unalerted,
        // alerted), the constructor's own order. Allies are alerted only when unalertedEntries is
        // non-null, and any alertedEntries entry that accepts (mob, attacker) stops the mob
        // retaliating.
        nmsMob.bT.addGoal(priority, new HurtByTargetSelectorGoal(this, nmsMob, true, unalertedEntries, alertedEntries));
    }

    @Override
    public void addRestrictSunGoal(org.bukkit.entity.Mob mob, boolean clearExisting, int priority) {
        PathfinderMob nmsMob = (PathfinderMob) ((CraftMob) mob).getHandle();
        if (clearExisting) {
            removeGoalsOfClass(nmsMob, RestrictSunGoal.class);
        }
        nmsMob.bT.addGoal(priority, new RestrictSunGoal(nmsMob));
    }

    @Override
    public void addFloatGoal(org.bukkit.entity.Mob mob, boolean clearExisting, int priority) {
        PathfinderMob nmsMob = (PathfinderMob) ((CraftMob) mob).getHandle();
        if (clearExisting) {
            removeGoalsOfClass(nmsMob, FloatGoal.class);
        }
        nmsMob.bT.addGoal(priority, new FloatGoal(nmsMob));
    }

    @Override
    public void addMoveToBlockGoal(org.bukkit.entity.Mob mob, boolean clearExisting, int priority, Predicate filter, double moveSpeedAmp, int searchRange) {
        // Same PathfinderMob precondition; moveSpeedAmp and searchRange reach MoveToBlockGoal
        // through PredicateMoveToBlockGoal's constructor.
        PathfinderMob nmsMob = (PathfinderMob) ((CraftMob) mob).getHandle();
        if (clearExisting) {
            removeGoalsOfClass(nmsMob, MoveToBlockGoal.class);
            // PredicateMoveToBlockGoal extends MoveToBlockGoal, but exact-class matching means it
            // has to be removed by name as well.
            removeGoalsOfClass(nmsMob, PredicateMoveToBlockGoal.class);
        }
        // filter receives a Bukkit block state for each candidate position, and a null filter
        // accepts every position that passes the goal's own check.
        nmsMob.bT.addGoal(priority, new PredicateMoveToBlockGoal(this, nmsMob, moveSpeedAmp, searchRange, filter));
    }

    @Override
    public void addOpenDoorGoal(org.bukkit.entity.Mob mob, boolean clearExisting, int priority, boolean closeAfter) {
        PathfinderMob nmsMob = (PathfinderMob) ((CraftMob) mob).getHandle();
        if (clearExisting) {
            // Every OpenDoorGoal is dropped whatever its closeAfter flag; the new one gets
            // closeAfter unchanged.
            removeGoalsOfClass(nmsMob, OpenDoorGoal.class);
        }
        nmsMob.bT.addGoal(priority, new OpenDoorGoal(nmsMob, closeAfter));
    }

    @Override
    public void addBreakDoorGoal(org.bukkit.entity.Mob mob, boolean clearExisting, int priority) {
        PathfinderMob nmsMob = (PathfinderMob) ((CraftMob) mob).getHandle();
        if (clearExisting) {
            removeGoalsOfClass(nmsMob, BreakDoorGoal.class);
        }
        nmsMob.bT.addGoal(priority,
                new BreakDoorGoal(nmsMob, (difficulty) -> {
                    return true;
                }));
    }

    @Override
    public void addEatBlockGoal(org.bukkit.entity.Mob mob, boolean clearExisting, int priority, Predicate filter) {
        PathfinderMob nmsMob = (PathfinderMob) ((CraftMob) mob).getHandle();
        if (clearExisting) {
            // Only goals of exactly MoveToBlockGoal are matched, so a PredicateMoveToBlockGoal
            // added by addMoveToBlockGoal stays.
            removeGoalsOfClass(nmsMob, MoveToBlockGoal.class);
            removeGoalsOfClass(nmsMob, EatBlockGoal2.class);
        }
        // MoveToBlockGoal and EatBlockGoal2 instances are cleared, and the Bukkit mob is passed to
        // EatBlockGoal2 rather than the server handle.
        nmsMob.bT.addGoal(priority, new EatBlockGoal2(this, mob, filter));
    }

    @Override
    public void addRandomTeleportGoal(org.bukkit.entity.Mob mob, int priority, int minDelay, int maxDelay) {
        PathfinderMob nmsMob = (PathfinderMob) ((CraftMob) mob).getHandle();
        // The delays are passed to RandomTeleportGoal2 as maxDelay then minDelay, the reverse of
        // this method's parameter order.
        nmsMob.bT.addGoal(priority, new RandomTeleportGoal2(this, nmsMob, maxDelay, minDelay));
    }

    @Override
    public void addTeleportOnHitGoal(org.bukkit.entity.Mob mob, int priority, boolean mustSee, float teleportChance) {
        // The handle is cast to PathfinderMob before the goal is built, so like the random
        // teleport method this rejects other mobs with ClassCastException.
        PathfinderMob nmsMob = (PathfinderMob) ((CraftMob) mob).getHandle();
        // As with addRandomTeleportGoal, nothing is removed first, and repeated calls stack more goals.
        nmsMob.bT.addGoal(priority, new TeleportingTargetGoal(this, nmsMob, mustSee, teleportChance));
    }
}
