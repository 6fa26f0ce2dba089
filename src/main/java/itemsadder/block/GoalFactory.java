/*
 * Applies the MobControl operations to live mobs by unwrapping each Bukkit Mob through
 * CraftMob.getHandle() and calling removeAllGoals and addGoal on the handle's ch member. Each add
 * method follows the same order: resolve a target entity class if one is needed, optionally remove
 * existing goals of the goal's exact class, then add one new goal at the given priority. Methods
 * that take a Bukkit EntityType map it through entityClassMap first, and return with no change
 * when the type has no entry. The custom goals BlockPredicateMoveGoal and PackAllyTargetGoal
 * receive this factory along with Bukkit-side predicates, which they test against Bukkit views of
 * blocks and entities.
 */
package itemsadder.block;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.GlowSquid;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.entity.animal.TropicalFish;
import net.minecraft.world.entity.animal.Turtle;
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
import net.minecraft.world.entity.animal.sheep.EntitySheep;
import net.minecraft.world.entity.animal.sniffer.Sniffer;
import net.minecraft.world.entity.animal.wolf.EntityWolf;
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

import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftMob;
import org.bukkit.entity.Mob;
import org.jetbrains.annotations.Nullable;

public class GoalFactory implements MobControl {
    /**
     * The predicate accepts every goal, so all goals reachable through ch are removed, whatever
     * their class or priority.
     */
    @Override
    public void clearGoals(Mob entity) {
        ((CraftMob)entity).getHandle().ch.removeAllGoals(goal -> true);
    }

    /**
     * Matching uses equals on the runtime class, so subclasses of goalClass are kept. This is why
     * addMoveToBlockGoal also removes BlockPredicateMoveGoal by name, since that class extends
     * MoveToBlockGoal. When no goal matches, nothing is removed.
     */
    private static void removeGoalsOfType(net.minecraft.world.entity.Mob entity, Class<?> goalClass) {
        entity.ch.removeAllGoals(goal -> goal.getClass().equals(goalClass));
    }

    // Entity type -> entity class used as the target class of the created goals
    private static final Map<EntityType<?>, Class<?>> entityClassMap = new HashMap<>();

    static {
        // Filled once during class initialisation and only read afterwards, through
        // lookupEntityClass. Keys are Minecraft EntityType constants, so a Bukkit type must be
        // converted before lookup. PLAYER maps to Player, so the targeting and avoiding goals can
        // aim at players as well as mobs.
        entityClassMap.put(EntityType.ALLAY, Allay.class);
        entityClassMap.put(EntityType.ARMADILLO, Armadillo.class);
        entityClassMap.put(EntityType.AXOLOTL, Axolotl.class);
        entityClassMap.put(EntityType.BAT, Bat.class);
        entityClassMap.put(EntityType.BEE, Bee.class);
        entityClassMap.put(EntityType.BLAZE, Blaze.class);
        entityClassMap.put(EntityType.BOGGED, Bogged.class);
        entityClassMap.put(EntityType.BREEZE, Breeze.class);
        entityClassMap.put(EntityType.CAMEL, Camel.class);
        entityClassMap.put(EntityType.CAT, Cat.class);
        entityClassMap.put(EntityType.CAVE_SPIDER, CaveSpider.class);
        entityClassMap.put(EntityType.CHICKEN, Chicken.class);
        entityClassMap.put(EntityType.COD, Cod.class);
        entityClassMap.put(EntityType.COW, Cow.class);
        entityClassMap.put(EntityType.CREEPER, Creeper.class);
        entityClassMap.put(EntityType.DOLPHIN, Dolphin.class);
        entityClassMap.put(EntityType.DONKEY, Donkey.class);
        entityClassMap.put(EntityType.DROWNED, Drowned.class);
        entityClassMap.put(EntityType.ELDER_GUARDIAN, ElderGuardian.class);
        entityClassMap.put(EntityType.ENDERMAN, EnderMan.class);
        entityClassMap.put(EntityType.ENDERMITE, Endermite.class);
        entityClassMap.put(EntityType.EVOKER, Evoker.class);
        entityClassMap.put(EntityType.FOX, Fox.class);
        entityClassMap.put(EntityType.FROG, Frog.class);
        entityClassMap.put(EntityType.GHAST, Ghast.class);
        entityClassMap.put(EntityType.GIANT, Giant.class);
        entityClassMap.put(EntityType.GLOW_SQUID, GlowSquid.class);
        entityClassMap.put(EntityType.GOAT, Goat.class);
        entityClassMap.put(EntityType.GUARDIAN, Guardian.class);
        entityClassMap.put(EntityType.HOGLIN, Hoglin.class);
        entityClassMap.put(EntityType.HORSE, Horse.class);
        entityClassMap.put(EntityType.HUSK, Husk.class);
        entityClassMap.put(EntityType.ILLUSIONER, Illusioner.class);
        entityClassMap.put(EntityType.IRON_GOLEM, IronGolem.class);
        entityClassMap.put(EntityType.LLAMA, Llama.class);
        entityClassMap.put(EntityType.MAGMA_CUBE, MagmaCube.class);
        entityClassMap.put(EntityType.MOOSHROOM, MushroomCow.class);
        entityClassMap.put(EntityType.MULE, Mule.class);
        entityClassMap.put(EntityType.OCELOT, Ocelot.class);
        entityClassMap.put(EntityType.PANDA, Panda.class);
        entityClassMap.put(EntityType.PARROT, Parrot.class);
        entityClassMap.put(EntityType.PHANTOM, Phantom.class);
        entityClassMap.put(EntityType.PIG, Pig.class);
        entityClassMap.put(EntityType.PIGLIN, Piglin.class);
        entityClassMap.put(EntityType.PIGLIN_BRUTE, PiglinBrute.class);
        entityClassMap.put(EntityType.PILLAGER, Pillager.class);
        entityClassMap.put(EntityType.POLAR_BEAR, PolarBear.class);
        entityClassMap.put(EntityType.PUFFERFISH, Pufferfish.class);
        entityClassMap.put(EntityType.RABBIT, Rabbit.class);
        entityClassMap.put(EntityType.RAVAGER, Ravager.class);
        entityClassMap.put(EntityType.SALMON, Salmon.class);
        entityClassMap.put(EntityType.SHEEP, EntitySheep.class);
        entityClassMap.put(EntityType.SHULKER, Shulker.class);
        entityClassMap.put(EntityType.SILVERFISH, Silverfish.class);
        entityClassMap.put(EntityType.SKELETON, Skeleton.class);
        entityClassMap.put(EntityType.SKELETON_HORSE, SkeletonHorse.class);
        entityClassMap.put(EntityType.SLIME, Slime.class);
        entityClassMap.put(EntityType.SNIFFER, Sniffer.class);
        entityClassMap.put(EntityType.SNOW_GOLEM, SnowGolem.class);
        entityClassMap.put(EntityType.SPIDER, Spider.class);
        entityClassMap.put(EntityType.SQUID, Squid.class);
        entityClassMap.put(EntityType.STRAY, Stray.class);
        entityClassMap.put(EntityType.STRIDER, Strider.class);
        entityClassMap.put(EntityType.TADPOLE, Tadpole.class);
        entityClassMap.put(EntityType.TRADER_LLAMA, TraderLlama.class);
        entityClassMap.put(EntityType.TROPICAL_FISH, TropicalFish.class);
        entityClassMap.put(EntityType.TURTLE, Turtle.class);
        entityClassMap.put(EntityType.VEX, Vex.class);
        entityClassMap.put(EntityType.VILLAGER, Villager.class);
        entityClassMap.put(EntityType.VINDICATOR, Vindicator.class);
        entityClassMap.put(EntityType.WANDERING_TRADER, WanderingTrader.class);
        entityClassMap.put(EntityType.WARDEN, Warden.class);
        entityClassMap.put(EntityType.WITCH, Witch.class);
        entityClassMap.put(EntityType.WITHER, WitherBoss.class);
        entityClassMap.put(EntityType.WITHER_SKELETON, WitherSkeleton.class);
        entityClassMap.put(EntityType.WOLF, EntityWolf.class);
        entityClassMap.put(EntityType.ZOGLIN, Zoglin.class);
        entityClassMap.put(EntityType.ZOMBIE, Zombie.class);
        entityClassMap.put(EntityType.ZOMBIE_HORSE, ZombieHorse.class);
        entityClassMap.put(EntityType.ZOMBIE_VILLAGER, ZombieVillager.class);
        entityClassMap.put(EntityType.ZOMBIFIED_PIGLIN, ZombifiedPiglin.class);
        entityClassMap.put(EntityType.PLAYER, Player.class);
    }

    /**
     * A type with no entry here yields null, and the callers then add no goal.
     */
    private static Class<?> lookupEntityClass(org.bukkit.entity.EntityType type) {
        // CraftEntityType.bukkitToMinecraft turns the Bukkit enum into the Minecraft key the map
        // uses. For example, Bukkit ZOMBIE becomes EntityType.ZOMBIE, which yields Zombie.class.
        return (Class<?>)entityClassMap.get(CraftEntityType.bukkitToMinecraft(type));
    }

    /**
     * The class is resolved before anything else, so an unmapped type leaves existing goals
     * untouched even when replace is true. LookAtPlayerGoal receives entityClass, so it looks at
     * whichever mapped class was asked for, not only players. range and maxProbability pass
     * straight through, and overrideCollision is its final flag.
     */
    @Override
    public void addLookAtEntityGoal(Mob entity, boolean replace, int priority, org.bukkit.entity.EntityType entityType, float range, float maxProbability, boolean overrideCollision) {
        Class<?> entityClass = lookupEntityClass(entityType);
        if(entityClass == null) return;
        // A Bukkit Mob that is not a CraftMob makes this cast throw ClassCastException before any
        // goal is touched.
        net.minecraft.world.entity.Mob nmsEntity = ((CraftMob)entity).getHandle();
        if(replace) removeGoalsOfType(nmsEntity, LookAtPlayerGoal.class);
        nmsEntity.ch.addGoal(priority, new LookAtPlayerGoal(nmsEntity, entityClass, range, maxProbability, overrideCollision));
    }

    /**
     * Works on any Mob handle without a PathfinderMob cast. With replace false, each call adds one
     * more RandomLookAroundGoal beside any earlier ones.
     */
    @Override
    public void addRandomLookAroundGoal(Mob entity, boolean replace, int priority) {
        net.minecraft.world.entity.Mob nmsEntity = ((CraftMob)entity).getHandle();
        if(replace) removeGoalsOfType(nmsEntity, RandomLookAroundGoal.class);
        nmsEntity.ch.addGoal(priority, new RandomLookAroundGoal(nmsEntity));
    }

    /**
     * The handle is cast to PathfinderMob before replace runs. A mob whose handle isn't one throws
     * ClassCastException and loses no goals. speedModifier and interval go unchanged to
     * RandomStrollGoal.
     */
    @Override
    public void addRandomStrollGoal(Mob entity, boolean replace, int priority, double speedModifier, int interval) {
        PathfinderMob nmsEntity = (PathfinderMob)((CraftMob)entity).getHandle();
        if(replace) removeGoalsOfType(nmsEntity, RandomStrollGoal.class);
        nmsEntity.ch.addGoal(priority, new RandomStrollGoal(nmsEntity, speedModifier, interval));
    }

    /**
     * An unmapped type returns before any removal. replaceExisting removes only goals whose class
     * is exactly NearestAttackableTargetGoal. searchRange, checkLineOfSight and adjustForCollision
     * pass through in that order, followed by the conditions lambda built below.
     */
    @Override
    public void addAttackTargetGoal(Mob entity, boolean replaceExisting, int priority, org.bukkit.entity.EntityType entityType, int searchRange, boolean checkLineOfSight, boolean adjustForCollision, @Nullable Predicate predicate) {
        Class<?> clazz = lookupEntityClass(entityType);
        if(clazz == null) return;
        net.minecraft.world.entity.Mob nmsEntity = ((CraftMob)entity).getHandle();
        if(replaceExisting) removeGoalsOfType(nmsEntity, NearestAttackableTargetGoal.class);
        // The lambda assigned here ignores its level argument and tests only the candidate target.
        // In both branches a target must pass EntitySelector.NO_CREATIVE_OR_SPECTATOR.
        TargetingConditions.a targetConditions = null;
        // The caller's predicate sees the target as a Bukkit LivingEntity and runs first. &&
        // short-circuits, so a rejected target never reaches the creative/spectator check. A
        // predicate that returns false for every entity means no target is ever chosen.
        if(predicate != null) targetConditions = (target, level) -> predicate.test(target.getBukkitLivingEntity()) && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(target);
        else targetConditions = (target, level) -> EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(target);
        nmsEntity.ch.addGoal(priority, new NearestAttackableTargetGoal(nmsEntity, clazz, searchRange, checkLineOfSight, adjustForCollision, targetConditions));
    }

    /**
     * followingTargetEvenIfNotSeen is passed as MeleeAttackGoal's third argument. replace drops
     * only exact MeleeAttackGoal instances, so subclasses of it stay on the mob.
     */
    @Override
    public void addMeleeAttackGoal(Mob entity, boolean replace, int priority, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        PathfinderMob nmsEntity = (PathfinderMob)((CraftMob)entity).getHandle();
        if (replace) removeGoalsOfType(nmsEntity, MeleeAttackGoal.class);
        nmsEntity.ch.addGoal(priority, new MeleeAttackGoal(nmsEntity, speedModifier, followingTargetEvenIfNotSeen));
    }

    /**
     * Delegates unchanged, so the Monster requirement of addMonsterRangedBowAttackGoal also
     * applies to this interface method.
     */
    @Override
    public void addRangedBowAttackGoal(Mob entity, boolean replace, int priority, double speedModifier, int attackInterval, float range) {
        addMonsterRangedBowAttackGoal(entity, replace, priority, speedModifier, attackInterval, range);
    }

    /**
     * The handle must be a Monster, which is stricter than the PathfinderMob the other methods
     * need. attackInterval is the attack interval in ticks and range the attack radius passed to
     * RangedBowAttackGoal.
     */
    public void addMonsterRangedBowAttackGoal(Mob entity, boolean replace, int priority, double speedModifier, int attackInterval, float range) {
        // The cast runs before replace, so a non-Monster handle throws ClassCastException with
        // every existing RangedBowAttackGoal still in place.
        net.minecraft.world.entity.monster.Monster nmsEntity = (net.minecraft.world.entity.monster.Monster)((CraftMob)entity).getHandle();
        if(replace) removeGoalsOfType(nmsEntity, RangedBowAttackGoal.class);
        nmsEntity.ch.addGoal(priority, new RangedBowAttackGoal(nmsEntity, speedModifier, attackInterval, range));
    }

    /**
     * An unmapped type leaves goals unchanged. Without a caller predicate, every entity of
     * entityClass is eligible to be avoided. maxDist, walkSpeedModifier and sprintSpeedModifier go
     * to AvoidEntityGoal in that order.
     */
    @Override
    public void addAvoidEntityGoal(Mob entity, boolean replace, int priority, org.bukkit.entity.EntityType entityType, float maxDist, double walkSpeedModifier, double sprintSpeedModifier, @Nullable Predicate predicate) {
        Class<?> entityClass = lookupEntityClass(entityType);
        if(entityClass == null) return;
        PathfinderMob nmsEntity = (PathfinderMob)((CraftMob)entity).getHandle();
        if(replace) removeGoalsOfType(nmsEntity, AvoidEntityGoal.class);
        Predicate<LivingEntity> filter = null;
        // The caller's predicate receives the Bukkit view of each candidate, so plugin code can
        // filter without touching Minecraft types.
        if(predicate != null) filter = target -> predicate.test(target.getBukkitLivingEntity());
        else filter = target -> true;
        // NO_CREATIVE_OR_SPECTATOR is passed as the final predicate argument of AvoidEntityGoal,
        // alongside filter, whether or not a caller predicate was given.
        nmsEntity.ch.addGoal(priority, new AvoidEntityGoal(nmsEntity, entityClass, filter, maxDist, walkSpeedModifier, sprintSpeedModifier, EntitySelector.NO_CREATIVE_OR_SPECTATOR::test));
    }

    /**
     * The interface lists secondaryPredicates before primaryPredicates, but the constructor call
     * passes primaryPredicates first. PackAllyTargetGoal stores that first array as its ally
     * exclusions and the second as its attacker skips. Swapping the arguments would change which
     * array filters allies and which blocks the goal. mustSee is always true here.
     */
    @Override
    public void addHurtByTargetGoal(Mob entity, boolean replace, int priority, @Nullable HurtByTargetEntry[] secondaryPredicates, @Nullable HurtByTargetEntry[] primaryPredicates) {
        PathfinderMob nmsEntity = (PathfinderMob)((CraftMob)entity).getHandle();
        if(replace) removeGoalsOfType(nmsEntity, HurtByTargetGoal.class);
        // A separate removal is needed because exact-class matching treats the vanilla
        // HurtByTargetGoal and PackAllyTargetGoal as different goals. With replace, both kinds are
        // cleared before the new one is added.
        if(replace) removeGoalsOfType(nmsEntity, PackAllyTargetGoal.class);
        nmsEntity.ch.addGoal(priority, new PackAllyTargetGoal(this, nmsEntity, true, primaryPredicates, secondaryPredicates));
    }

    /**
     * RestrictSunGoal needs a PathfinderMob handle. With replace, no RestrictSunGoal of that exact
     * class remains besides the new one at the new priority.
     */
    @Override
    public void addRestrictSunGoal(Mob entity, boolean replace, int priority) {
        PathfinderMob nmsEntity = (PathfinderMob)((CraftMob)entity).getHandle();
        if(replace) removeGoalsOfType(nmsEntity, RestrictSunGoal.class);
        nmsEntity.ch.addGoal(priority, new RestrictSunGoal(nmsEntity));
    }

    /**
     * Follows the same pattern as addRestrictSunGoal, using FloatGoal. Without replace, copies at
     * different priorities can coexist.
     */
    @Override
    public void addFloatGoal(Mob entity, boolean replace, int priority) {
        PathfinderMob nmsEntity = (PathfinderMob)((CraftMob)entity).getHandle();
        if(replace) removeGoalsOfType(nmsEntity, FloatGoal.class);
        nmsEntity.ch.addGoal(priority, new FloatGoal(nmsEntity));
    }

    /**
     * A null predicate is allowed, and BlockPredicateMoveGoal then accepts any block its own state
     * check doesn't reject. speedModifier and range reach the MoveToBlockGoal constructor through
     * BlockPredicateMoveGoal.
     */
    @Override
    public void addMoveToBlockGoal(Mob entity, boolean replace, int priority, Predicate predicate, double speedModifier, int range) {
        PathfinderMob nmsEntity = (PathfinderMob)((CraftMob)entity).getHandle();
        if(replace) removeGoalsOfType(nmsEntity, MoveToBlockGoal.class);
        // Needed because the exact-class removal above leaves BlockPredicateMoveGoal instances in
        // place. Without it, an earlier custom move goal would survive replace and run beside the
        // new one.
        if(replace) removeGoalsOfType(nmsEntity, BlockPredicateMoveGoal.class);
        nmsEntity.ch.addGoal(priority, new BlockPredicateMoveGoal(this, nmsEntity, speedModifier, range, predicate));
    }

    /**
     * closeDoor is forwarded as OpenDoorGoal's second argument, and the handle must be a
     * PathfinderMob.
     */
    @Override
    public void addOpenDoorGoal(Mob entity, boolean replace, int priority, boolean closeDoor) {
        PathfinderMob nmsEntity = (PathfinderMob)((CraftMob)entity).getHandle();
        if(replace) removeGoalsOfType(nmsEntity, OpenDoorGoal.class);
        nmsEntity.ch.addGoal(priority, new OpenDoorGoal(nmsEntity, closeDoor));
    }

    @Override
    public void addBreakDoorGoal(Mob entity, boolean replace, int priority) {
        PathfinderMob nmsEntity = (PathfinderMob)((CraftMob)entity).getHandle();
        if(replace) removeGoalsOfType(nmsEntity, BreakDoorGoal.class);
        // The difficulty predicate always returns true, so this BreakDoorGoal is not limited to
        // particular difficulty levels.
        nmsEntity.ch.addGoal(priority, new BreakDoorGoal(nmsEntity, difficulty -> true));
    }

    /**
     * replace removes exact MoveToBlockGoal and BreakBlockGoal entries, but not
     * BlockPredicateMoveGoal ones. BreakBlockGoal is built with the Bukkit entity rather than
     * nmsEntity, and gets checker unchanged.
     */
    @Override
    public void addEatBlockGoal(Mob entity, boolean replace, int priority, Predicate checker) {
        PathfinderMob nmsEntity = (PathfinderMob)((CraftMob)entity).getHandle();
        if(replace) removeGoalsOfType(nmsEntity, MoveToBlockGoal.class);
        if(replace) removeGoalsOfType(nmsEntity, BreakBlockGoal.class);
        nmsEntity.ch.addGoal(priority, new BreakBlockGoal(this, entity, checker));
    }

    /**
     * There is no replace here, so each call adds another goal alongside any earlier ones.
     */
    @Override
    public void addRandomTeleportGoal(Mob entity, int priority, int minDelay, int maxDelay) {
        PathfinderMob nmsEntity = (PathfinderMob)((CraftMob)entity).getHandle();
        // Receives this factory, the PathfinderMob handle and both delay values. Earlier teleport
        // goals stay on the mob.
        nmsEntity.ch.addGoal(priority, new RandomTeleportGoal4(this, nmsEntity, maxDelay, minDelay));
    }

    /**
     * Like addRandomTeleportGoal, repeated calls stack goals rather than replace them.
     */
    @Override
    public void addTeleportOnHitGoal(Mob entity, int priority, boolean mustSee, float teleportChance) {
        PathfinderMob nmsEntity = (PathfinderMob)((CraftMob)entity).getHandle();
        // mustSee and teleportChance are forwarded unchanged to TeleportTargetGoal, together with
        // this factory.
        nmsEntity.ch.addGoal(priority, new TeleportTargetGoal(this, nmsEntity, mustSee, teleportChance));
    }
}
