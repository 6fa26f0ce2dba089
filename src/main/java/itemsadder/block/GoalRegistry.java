/*
 * Adds and removes AI goals on Bukkit mobs by unwrapping each CraftMob to its server-side Mob and
 * calling addGoal or removeAllGoals on that mob's ch field. Every add method follows the same
 * order: resolve the Bukkit target type through MOB_TYPE_CLASSES and stop if it has no entry (only
 * where a type is taken), cast the handle to the mob kind the goal needs, remove goals of the
 * exact same class when replace is set, then add the new goal at the given priority. Caller
 * predicates written against Bukkit entities are wrapped so they receive getBukkitLivingEntity()
 * views of server entities. Several goals are built from this package's own goal classes, which
 * are handed this registry when constructed.
 */
package itemsadder.block;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.entity.EntitySelector;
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

import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftMob;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no instance fields, only the static type table, so one instance can build goals for any
 * number of mobs; it passes itself into the package's custom goals.
 */
public class GoalRegistry implements MobControl {
    /**
     * Matches on exact class equality, so subclasses of goalClass are kept. For example, a
     * PredicateMoveToBlockGoal is not removed when goalClass is MoveToBlockGoal.class.
     */
    private static void removeGoalsByClass(Mob mob, Class goalClass) {
        // The predicate is checked against every goal on ch, so removal ignores priority: look
        // goals added at priorities 2 and 7 both go when LookAtPlayerGoal.class is given, and a
        // class with no goals on the mob removes nothing.
        mob.ch.removeAllGoals(goal -> goal.getClass().equals(goalClass));
    }

    /**
     * Keyed by the server EntityType and holding the entity class that target-seeking goals search
     * for; it is filled once by the static block and read only through mobClassOf.
     */
    private static final Map MOB_TYPE_CLASSES = new HashMap<>();
    
    static {
        MOB_TYPE_CLASSES.put(EntityType.ALLAY, Allay.class);
        MOB_TYPE_CLASSES.put(EntityType.ARMADILLO, Armadillo.class);
        MOB_TYPE_CLASSES.put(EntityType.AXOLOTL, Axolotl.class);
        MOB_TYPE_CLASSES.put(EntityType.BAT, Bat.class);
        MOB_TYPE_CLASSES.put(EntityType.BEE, Bee.class);
        MOB_TYPE_CLASSES.put(EntityType.BLAZE, Blaze.class);
        MOB_TYPE_CLASSES.put(EntityType.BOGGED, Bogged.class);
        MOB_TYPE_CLASSES.put(EntityType.BREEZE, Breeze.class);
        MOB_TYPE_CLASSES.put(EntityType.CAMEL, Camel.class);
        MOB_TYPE_CLASSES.put(EntityType.CAT, Cat.class);
        MOB_TYPE_CLASSES.put(EntityType.CAVE_SPIDER, CaveSpider.class);
        MOB_TYPE_CLASSES.put(EntityType.CHICKEN, Chicken.class);
        MOB_TYPE_CLASSES.put(EntityType.COD, Cod.class);
        MOB_TYPE_CLASSES.put(EntityType.COW, Cow.class);
        MOB_TYPE_CLASSES.put(EntityType.CREEPER, Creeper.class);
        MOB_TYPE_CLASSES.put(EntityType.DOLPHIN, Dolphin.class);
        MOB_TYPE_CLASSES.put(EntityType.DONKEY, Donkey.class);
        MOB_TYPE_CLASSES.put(EntityType.DROWNED, Drowned.class);
        MOB_TYPE_CLASSES.put(EntityType.ELDER_GUARDIAN, ElderGuardian.class);
        MOB_TYPE_CLASSES.put(EntityType.ENDERMAN, EnderMan.class);
        MOB_TYPE_CLASSES.put(EntityType.ENDERMITE, Endermite.class);
        MOB_TYPE_CLASSES.put(EntityType.EVOKER, Evoker.class);
        MOB_TYPE_CLASSES.put(EntityType.FOX, Fox.class);
        MOB_TYPE_CLASSES.put(EntityType.FROG, Frog.class);
        MOB_TYPE_CLASSES.put(EntityType.GHAST, Ghast.class);
        MOB_TYPE_CLASSES.put(EntityType.GIANT, Giant.class);
        MOB_TYPE_CLASSES.put(EntityType.GLOW_SQUID, GlowSquid.class);
        MOB_TYPE_CLASSES.put(EntityType.GOAT, Goat.class);
        MOB_TYPE_CLASSES.put(EntityType.GUARDIAN, Guardian.class);
        MOB_TYPE_CLASSES.put(EntityType.HOGLIN, Hoglin.class);
        MOB_TYPE_CLASSES.put(EntityType.HORSE, Horse.class);
        MOB_TYPE_CLASSES.put(EntityType.HUSK, Husk.class);
        MOB_TYPE_CLASSES.put(EntityType.ILLUSIONER, Illusioner.class);
        MOB_TYPE_CLASSES.put(EntityType.IRON_GOLEM, IronGolem.class);
        MOB_TYPE_CLASSES.put(EntityType.LLAMA, Llama.class);
        MOB_TYPE_CLASSES.put(EntityType.MAGMA_CUBE, MagmaCube.class);
        // Where class names differ from type names, the table is the single place that links them,
        // e.g. MOOSHROOM to MushroomCow, WITHER to WitherBoss and SHEEP to EntitySheep.
        MOB_TYPE_CLASSES.put(EntityType.MOOSHROOM, MushroomCow.class);
        MOB_TYPE_CLASSES.put(EntityType.MULE, Mule.class);
        MOB_TYPE_CLASSES.put(EntityType.OCELOT, Ocelot.class);
        MOB_TYPE_CLASSES.put(EntityType.PANDA, Panda.class);
        MOB_TYPE_CLASSES.put(EntityType.PARROT, Parrot.class);
        MOB_TYPE_CLASSES.put(EntityType.PHANTOM, Phantom.class);
        MOB_TYPE_CLASSES.put(EntityType.PIG, Pig.class);
        MOB_TYPE_CLASSES.put(EntityType.PIGLIN, Piglin.class);
        MOB_TYPE_CLASSES.put(EntityType.PIGLIN_BRUTE, PiglinBrute.class);
        MOB_TYPE_CLASSES.put(EntityType.PILLAGER, Pillager.class);
        MOB_TYPE_CLASSES.put(EntityType.POLAR_BEAR, PolarBear.class);
        MOB_TYPE_CLASSES.put(EntityType.PUFFERFISH, Pufferfish.class);
        MOB_TYPE_CLASSES.put(EntityType.RABBIT, Rabbit.class);
        MOB_TYPE_CLASSES.put(EntityType.RAVAGER, Ravager.class);
        MOB_TYPE_CLASSES.put(EntityType.SALMON, Salmon.class);
        MOB_TYPE_CLASSES.put(EntityType.SHEEP, EntitySheep.class);
        MOB_TYPE_CLASSES.put(EntityType.SHULKER, Shulker.class);
        MOB_TYPE_CLASSES.put(EntityType.SILVERFISH, Silverfish.class);
        MOB_TYPE_CLASSES.put(EntityType.SKELETON, Skeleton.class);
        MOB_TYPE_CLASSES.put(EntityType.SKELETON_HORSE, SkeletonHorse.class);
        MOB_TYPE_CLASSES.put(EntityType.SLIME, Slime.class);
        MOB_TYPE_CLASSES.put(EntityType.SNIFFER, Sniffer.class);
        MOB_TYPE_CLASSES.put(EntityType.SNOW_GOLEM, SnowGolem.class);
        MOB_TYPE_CLASSES.put(EntityType.SPIDER, Spider.class);
        MOB_TYPE_CLASSES.put(EntityType.SQUID, Squid.class);
        MOB_TYPE_CLASSES.put(EntityType.STRAY, Stray.class);
        MOB_TYPE_CLASSES.put(EntityType.STRIDER, Strider.class);
        MOB_TYPE_CLASSES.put(EntityType.TADPOLE, Tadpole.class);
        MOB_TYPE_CLASSES.put(EntityType.TRADER_LLAMA, TraderLlama.class);
        MOB_TYPE_CLASSES.put(EntityType.TROPICAL_FISH, TropicalFish.class);
        MOB_TYPE_CLASSES.put(EntityType.TURTLE, Turtle.class);
        MOB_TYPE_CLASSES.put(EntityType.VEX, Vex.class);
        MOB_TYPE_CLASSES.put(EntityType.VILLAGER, Villager.class);
        MOB_TYPE_CLASSES.put(EntityType.VINDICATOR, Vindicator.class);
        MOB_TYPE_CLASSES.put(EntityType.WANDERING_TRADER, WanderingTrader.class);
        MOB_TYPE_CLASSES.put(EntityType.WARDEN, Warden.class);
        MOB_TYPE_CLASSES.put(EntityType.WITCH, Witch.class);
        MOB_TYPE_CLASSES.put(EntityType.WITHER, WitherBoss.class);
        MOB_TYPE_CLASSES.put(EntityType.WITHER_SKELETON, WitherSkeleton.class);
        MOB_TYPE_CLASSES.put(EntityType.WOLF, EntityWolf.class);
        MOB_TYPE_CLASSES.put(EntityType.ZOGLIN, Zoglin.class);
        MOB_TYPE_CLASSES.put(EntityType.ZOMBIE, Zombie.class);
        MOB_TYPE_CLASSES.put(EntityType.ZOMBIE_HORSE, ZombieHorse.class);
        MOB_TYPE_CLASSES.put(EntityType.ZOMBIE_VILLAGER, ZombieVillager.class);
        MOB_TYPE_CLASSES.put(EntityType.ZOMBIFIED_PIGLIN, ZombifiedPiglin.class);
        // PLAYER is listed alongside the mob types so look, attack and avoid goals can be aimed at
        // players.
        MOB_TYPE_CLASSES.put(EntityType.PLAYER, Player.class);
    }

    // Looks up the server-side entity class registered for a Bukkit entity type.
    private static Class mobClassOf(org.bukkit.entity.EntityType type) {
        // Returns null for any type without an entry, and callers then add no goal.
        return (Class)MOB_TYPE_CLASSES.get(CraftEntityType.bukkitToMinecraft(type));
    }

    /**
     * The predicate accepts every goal, so all goals on ch are removed, including those added by
     * the methods below, whatever their priority.
     */
    @Override
    public void clearGoals(org.bukkit.entity.Mob mob) {
        ((CraftMob) mob).getHandle().ch.removeAllGoals(goal -> true);
    }

    /**
     * The mob turns toward nearby entities of the class mapped from type; range, chance and
     * onlyHorizontal go unchanged into LookAtPlayerGoal.
     */
    @Override
    public void addLookAtEntityGoal(org.bukkit.entity.Mob mob, boolean replace, int priority, org.bukkit.entity.EntityType type, float range, float chance, boolean onlyHorizontal) {
        Class targetClass = mobClassOf(type);
        // The lookup runs before any removal, so an unmapped type returns early and leaves
        // existing look goals in place even when replace is true.
        if (targetClass == null) {
            return;
        }
        Mob mcMob = ((CraftMob)mob).getHandle();
        // With replace false, goals pile up: two calls at priority 5 leave two look goals on the
        // mob.
        if (replace) {
            removeGoalsByClass(mcMob, LookAtPlayerGoal.class);
        }
        mcMob.ch.addGoal(priority, new LookAtPlayerGoal(mcMob, targetClass, range, chance, onlyHorizontal));
    }

    /**
     * Works on any Mob, so unlike most methods here there is no PathfinderMob cast.
     */
    @Override
    public void addRandomLookAroundGoal(org.bukkit.entity.Mob mob, boolean replace, int priority) {
        Mob mcMob = ((CraftMob)mob).getHandle();
        if (replace) {
            removeGoalsByClass(mcMob, RandomLookAroundGoal.class);
        }
        mcMob.ch.addGoal(priority, new RandomLookAroundGoal(mcMob));
    }

    @Override
    public void addRandomStrollGoal(org.bukkit.entity.Mob mob, boolean replace, int priority, double speed, int interval) {
        // The handle must be a PathfinderMob; otherwise the cast throws ClassCastException before
        // anything is removed or added.
        PathfinderMob mcMob = (PathfinderMob) ((CraftMob)mob).getHandle();
        if (replace) {
            removeGoalsByClass(mcMob, RandomStrollGoal.class);
        }
        mcMob.ch.addGoal(priority, new RandomStrollGoal(mcMob, speed, interval));
    }

    /**
     * The selector built below decides which entities of the mapped class may become targets;
     * interval, mustSee and mustReach pass through unchanged.
     */
    @Override
    public void addAttackTargetGoal(org.bukkit.entity.Mob mob, boolean replace, int priority, org.bukkit.entity.EntityType type, int interval, boolean mustSee, boolean mustReach, @Nullable Predicate predicate) {
        Class targetClass = mobClassOf(type);
        if (targetClass == null) {
            return;
        }
        Mob mcMob = ((CraftMob)mob).getHandle();
        if (replace) {
            removeGoalsByClass(mcMob, NearestAttackableTargetGoal.class);
        }
        // Both selectors reject creative and spectator players; when a caller predicate is given
        // it is tested first on the Bukkit view, and a false result skips the creative/spectator
        // check.
        TargetingConditions.a targetSelector = null;
        if (predicate != null) {
            // Example: a predicate accepting only entities with a custom name makes an unnamed
            // zombie ineligible, and a named player in creative is still rejected by the second
            // test.
            targetSelector = (entity, level) -> predicate.test(entity.getBukkitLivingEntity()) && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entity);
        } else {
            targetSelector = (entity, level) -> EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entity);
        }
        mcMob.ch.addGoal(priority, new NearestAttackableTargetGoal(mcMob, targetClass, interval, mustSee, mustReach, targetSelector));
    }

    /**
     * MeleeAttackGoal acts on the mob's current target, so it is normally paired with a targeting
     * goal such as the ones added by addAttackTargetGoal or addHurtByTargetGoal.
     */
    @Override
    public void addMeleeAttackGoal(org.bukkit.entity.Mob mob, boolean replace, int priority, double speed, boolean followIfNotSeen) {
        PathfinderMob mcMob = (PathfinderMob) ((CraftMob)mob).getHandle();
        if (replace) {
            removeGoalsByClass(mcMob, MeleeAttackGoal.class);
        }
        mcMob.ch.addGoal(priority, new MeleeAttackGoal(mcMob, speed, followIfNotSeen));
    }

    /**
     * Only delegates; the Monster requirement and the replace handling live in
     * addMonsterRangedAttackGoal.
     */
    @Override
    public void addRangedBowAttackGoal(org.bukkit.entity.Mob mob, boolean replace, int priority, double speed, int interval, float range) {
        addMonsterRangedAttackGoal(mob, replace, priority, speed, interval, range);
    }

    /**
     * Public but not an interface override; the handle must be a Monster, a narrower type than the
     * PathfinderMob the other goals need, or the cast throws ClassCastException.
     */
    public void addMonsterRangedAttackGoal(org.bukkit.entity.Mob mob, boolean replace, int priority, double speed, int interval, float range) {
        Monster mcMob = (Monster) ((CraftMob)mob).getHandle();
        if (replace) {
            removeGoalsByClass(mcMob, RangedBowAttackGoal.class);
        }
        mcMob.ch.addGoal(priority, new RangedBowAttackGoal(mcMob, speed, interval, range));
    }

    /**
     * The mob keeps away from entities of the mapped class within distance, moving at walkSpeed or
     * sprintSpeed as AvoidEntityGoal chooses.
     */
    @Override
    public void addAvoidEntityGoal(org.bukkit.entity.Mob mob, boolean replace, int priority, org.bukkit.entity.EntityType type, float distance, double walkSpeed, double sprintSpeed, @Nullable Predicate predicate) {
        // As with the look and attack goals, an unmapped type returns before replace can remove
        // anything.
        Class targetClass = mobClassOf(type);
        if (targetClass == null) {
            return;
        }
        PathfinderMob mcMob = (PathfinderMob) ((CraftMob)mob).getHandle();
        if (replace) {
            removeGoalsByClass(mcMob, AvoidEntityGoal.class);
        }
        // Without a caller predicate every entity of the mapped class qualifies; with one, the
        // predicate sees the Bukkit view of each candidate.
        Predicate<LivingEntity> avoidPredicate;
        if (predicate != null) {
            avoidPredicate = e -> predicate.test(e.getBukkitLivingEntity());
        } else {
            avoidPredicate = target -> true;
        }
        // The creative/spectator check is passed as a separate last argument, apart from
        // avoidPredicate, so caller predicates need not repeat it.
        mcMob.ch.addGoal(priority, new AvoidEntityGoal(mcMob, targetClass, avoidPredicate, distance, walkSpeed, sprintSpeed, EntitySelector.NO_CREATIVE_OR_SPECTATOR::test));
    }

    /**
     * The goal added is a GroupAlertTargetGoal, which the exact-class removal of HurtByTargetGoal
     * does not match, so goals added by earlier calls are removed by their own class.
     */
    @Override
    public void addHurtByTargetGoal(org.bukkit.entity.Mob mob, boolean replace, int priority, @Nullable HurtByTargetEntry[] attackFilters, @Nullable HurtByTargetEntry[] allyFilters) {
        PathfinderMob mcMob = (PathfinderMob) ((CraftMob)mob).getHandle();
        if (replace) {
            removeGoalsByClass(mcMob, HurtByTargetGoal.class);
            removeGoalsByClass(mcMob, GroupAlertTargetGoal2.class);
        }
        // mustSee is fixed to true, and the arrays are passed as ally then attack, matching
        // GroupAlertTargetGoal2's parameter order, which is the reverse of this method's.
        mcMob.ch.addGoal(priority, new GroupAlertTargetGoal2(this, mcMob, true, allyFilters, attackFilters));
    }

    /**
     * Takes only a priority and the replace flag; RestrictSunGoal is built from the mob alone.
     */
    @Override
    public void addRestrictSunGoal(org.bukkit.entity.Mob mob, boolean replace, int priority) {
        PathfinderMob mcMob = (PathfinderMob) ((CraftMob)mob).getHandle();
        if (replace) {
            removeGoalsByClass(mcMob, RestrictSunGoal.class);
        }
        mcMob.ch.addGoal(priority, new RestrictSunGoal(mcMob));
    }

    /**
     * Same shape as addRestrictSunGoal; the PathfinderMob cast applies here as well.
     */
    @Override
    public void addFloatGoal(org.bukkit.entity.Mob mob, boolean replace, int priority) {
        PathfinderMob mcMob = (PathfinderMob) ((CraftMob)mob).getHandle();
        if (replace) {
            removeGoalsByClass(mcMob, FloatGoal.class);
        }
        mcMob.ch.addGoal(priority, new FloatGoal(mcMob));
    }

    /**
     * The caller's block predicate, speed and searchRange are handed to PredicateMoveToBlockGoal,
     * which also receives this registry.
     */
    @Override
    public void addMoveToBlockGoal(org.bukkit.entity.Mob mob, boolean replace, int priority, Predicate predicate, double speed, int searchRange) {
        PathfinderMob mcMob = (PathfinderMob) ((CraftMob)mob).getHandle();
        if (replace) {
            removeGoalsByClass(mcMob, MoveToBlockGoal.class);
            // This second removal is the one that clears goals left by earlier calls of this
            // method.
            removeGoalsByClass(mcMob, PredicateMoveToBlockGoal.class);
        }
        mcMob.ch.addGoal(priority, new PredicateMoveToBlockGoal(this, mcMob, speed, searchRange, predicate));
    }

    /**
     * closeDoors passes straight into OpenDoorGoal, so the flag alone decides whether doors are
     * closed again.
     */
    @Override
    public void addOpenDoorGoal(org.bukkit.entity.Mob mob, boolean replace, int priority, boolean closeDoors) {
        PathfinderMob mcMob = (PathfinderMob) ((CraftMob)mob).getHandle();
        if (replace) {
            removeGoalsByClass(mcMob, OpenDoorGoal.class);
        }
        mcMob.ch.addGoal(priority, new OpenDoorGoal(mcMob, closeDoors));
    }

    @Override
    public void addBreakDoorGoal(org.bukkit.entity.Mob mob, boolean replace, int priority) {
        PathfinderMob mcMob = (PathfinderMob) ((CraftMob)mob).getHandle();
        if (replace) {
            removeGoalsByClass(mcMob, BreakDoorGoal.class);
        }
        // The difficulty predicate returns true for every value, so no difficulty setting stops
        // this goal from breaking doors.
        mcMob.ch.addGoal(priority, new BreakDoorGoal(mcMob, difficulty -> true));
    }

    /**
     * BlockClearGoal is given the Bukkit mob itself rather than the handle, along with the caller
     * predicate and this registry.
     */
    @Override
    public void addEatBlockGoal(org.bukkit.entity.Mob mob, boolean replace, int priority, Predicate predicate) {
        PathfinderMob mcMob = (PathfinderMob) ((CraftMob)mob).getHandle();
        // Replace removes exact MoveToBlockGoal and BlockClearGoal instances only; goals of any
        // other class stay on the mob.
        if (replace) { removeGoalsByClass(mcMob, MoveToBlockGoal.class); removeGoalsByClass(mcMob, BlockClearGoal.class); }
        mcMob.ch.addGoal(priority, new BlockClearGoal(this, mob, predicate));
    }

    /**
     * There is no replace option, so every call adds one more goal. Note the constructor takes
     * maxDelay before minDelay, reversing the parameter order.
     */
    @Override
    public void addRandomTeleportGoal(org.bukkit.entity.Mob mob, int priority, int minDelay, int maxDelay) {
        PathfinderMob mcMob = (PathfinderMob) ((CraftMob)mob).getHandle();
        mcMob.ch.addGoal(priority, new RandomTeleportGoal(this, mcMob, maxDelay, minDelay));
    }

    /**
     * Has no replace flag either, so repeated calls stack TeleportTargetGoal2 instances on the
     * mob.
     */
    @Override
    public void addTeleportOnHitGoal(org.bukkit.entity.Mob mob, int priority, boolean mustSee, float chance) {
        PathfinderMob mcMob = (PathfinderMob) ((CraftMob)mob).getHandle();
        // mustSee and chance pass through to the goal unchanged, together with this registry.
        mcMob.ch.addGoal(priority, new TeleportTargetGoal2(this, mcMob, mustSee, chance));
    }
}
