/*
 * Translates MobControl calls on Bukkit mobs into native AI goals on each mob's GoalSelector in
 * bS. Most add methods unwrap the CraftMob handle, remove goals of exactly one class when
 * removeExisting is set, then add a new goal at the given priority. Methods taking a Bukkit
 * EntityType turn it into a native entity class, through goalClassByType for look and attack goals
 * or by building an instance for avoidance. Bukkit-side predicates are wrapped so native goals can
 * test native entities through their Bukkit wrappers. Casts to PathfinderMob or Monster make those
 * methods throw ClassCastException for other mobs.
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

import org.bukkit.craftbukkit.v1_21_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftMob;
import org.jetbrains.annotations.Nullable;

public class MobAiRegistry implements MobControl {
    /**
     * Compares with equals on the exact runtime class, so subclasses survive; that is why callers
     * remove a base goal and their own subclass in separate calls.
     */
    private static void removeGoalsOfClass(Mob mob, Class goalClass) {
        mob.bS.removeAllGoals(goal -> goal.getClass().equals(goalClass));
    }

    /**
     * Maps native EntityType keys to native entity classes, which become the target class of look
     * and attack goals; it is filled once in the static block and only read afterwards.
     */
    private static final Map goalClassByType = new HashMap();

    static {
        // Any type not put here makes addLookAtEntityGoal and addAttackTargetGoal return without
        // changing the mob.
        goalClassByType.put(EntityType.ALLAY, Allay.class);
        goalClassByType.put(EntityType.ARMADILLO, Armadillo.class);
        goalClassByType.put(EntityType.AXOLOTL, Axolotl.class);
        goalClassByType.put(EntityType.BAT, Bat.class);
        goalClassByType.put(EntityType.BEE, Bee.class);
        goalClassByType.put(EntityType.BLAZE, Blaze.class);
        goalClassByType.put(EntityType.BOGGED, Bogged.class);
        goalClassByType.put(EntityType.BREEZE, Breeze.class);
        goalClassByType.put(EntityType.CAMEL, Camel.class);
        goalClassByType.put(EntityType.CAT, Cat.class);
        goalClassByType.put(EntityType.CAVE_SPIDER, CaveSpider.class);
        goalClassByType.put(EntityType.CHICKEN, Chicken.class);
        goalClassByType.put(EntityType.COD, Cod.class);
        goalClassByType.put(EntityType.COW, Cow.class);
        goalClassByType.put(EntityType.CREEPER, Creeper.class);
        goalClassByType.put(EntityType.DOLPHIN, Dolphin.class);
        goalClassByType.put(EntityType.DONKEY, Donkey.class);
        goalClassByType.put(EntityType.DROWNED, Drowned.class);
        goalClassByType.put(EntityType.ELDER_GUARDIAN, ElderGuardian.class);
        goalClassByType.put(EntityType.ENDERMAN, EnderMan.class);
        goalClassByType.put(EntityType.ENDERMITE, Endermite.class);
        goalClassByType.put(EntityType.EVOKER, Evoker.class);
        goalClassByType.put(EntityType.FOX, Fox.class);
        goalClassByType.put(EntityType.FROG, Frog.class);
        goalClassByType.put(EntityType.GHAST, Ghast.class);
        goalClassByType.put(EntityType.GIANT, Giant.class);
        goalClassByType.put(EntityType.GLOW_SQUID, GlowSquid.class);
        goalClassByType.put(EntityType.GOAT, Goat.class);
        goalClassByType.put(EntityType.GUARDIAN, Guardian.class);
        goalClassByType.put(EntityType.HOGLIN, Hoglin.class);
        goalClassByType.put(EntityType.HORSE, Horse.class);
        goalClassByType.put(EntityType.HUSK, Husk.class);
        goalClassByType.put(EntityType.ILLUSIONER, Illusioner.class);
        goalClassByType.put(EntityType.IRON_GOLEM, IronGolem.class);
        goalClassByType.put(EntityType.LLAMA, Llama.class);
        goalClassByType.put(EntityType.MAGMA_CUBE, MagmaCube.class);
        goalClassByType.put(EntityType.MOOSHROOM, MushroomCow.class);
        goalClassByType.put(EntityType.MULE, Mule.class);
        goalClassByType.put(EntityType.OCELOT, Ocelot.class);
        goalClassByType.put(EntityType.PANDA, Panda.class);
        goalClassByType.put(EntityType.PARROT, Parrot.class);
        goalClassByType.put(EntityType.PHANTOM, Phantom.class);
        goalClassByType.put(EntityType.PIG, Pig.class);
        goalClassByType.put(EntityType.PIGLIN, Piglin.class);
        goalClassByType.put(EntityType.PIGLIN_BRUTE, PiglinBrute.class);
        goalClassByType.put(EntityType.PILLAGER, Pillager.class);
        goalClassByType.put(EntityType.POLAR_BEAR, PolarBear.class);
        goalClassByType.put(EntityType.PUFFERFISH, Pufferfish.class);
        goalClassByType.put(EntityType.RABBIT, Rabbit.class);
        goalClassByType.put(EntityType.RAVAGER, Ravager.class);
        goalClassByType.put(EntityType.SALMON, Salmon.class);
        goalClassByType.put(EntityType.SHEEP, Sheep.class);
        goalClassByType.put(EntityType.SHULKER, Shulker.class);
        goalClassByType.put(EntityType.SILVERFISH, Silverfish.class);
        goalClassByType.put(EntityType.SKELETON, Skeleton.class);
        goalClassByType.put(EntityType.SKELETON_HORSE, SkeletonHorse.class);
        goalClassByType.put(EntityType.SLIME, Slime.class);
        goalClassByType.put(EntityType.SNIFFER, Sniffer.class);
        goalClassByType.put(EntityType.SNOW_GOLEM, SnowGolem.class);
        goalClassByType.put(EntityType.SPIDER, Spider.class);
        goalClassByType.put(EntityType.SQUID, Squid.class);
        goalClassByType.put(EntityType.STRAY, Stray.class);
        goalClassByType.put(EntityType.STRIDER, Strider.class);
        goalClassByType.put(EntityType.TADPOLE, Tadpole.class);
        goalClassByType.put(EntityType.TRADER_LLAMA, TraderLlama.class);
        goalClassByType.put(EntityType.TROPICAL_FISH, TropicalFish.class);
        goalClassByType.put(EntityType.TURTLE, Turtle.class);
        goalClassByType.put(EntityType.VEX, Vex.class);
        goalClassByType.put(EntityType.VILLAGER, Villager.class);
        goalClassByType.put(EntityType.VINDICATOR, Vindicator.class);
        goalClassByType.put(EntityType.WANDERING_TRADER, WanderingTrader.class);
        goalClassByType.put(EntityType.WARDEN, Warden.class);
        goalClassByType.put(EntityType.WITCH, Witch.class);
        goalClassByType.put(EntityType.WITHER, WitherBoss.class);
        goalClassByType.put(EntityType.WITHER_SKELETON, WitherSkeleton.class);
        goalClassByType.put(EntityType.WOLF, Wolf.class);
        goalClassByType.put(EntityType.ZOGLIN, Zoglin.class);
        goalClassByType.put(EntityType.ZOMBIE, Zombie.class);
        goalClassByType.put(EntityType.ZOMBIE_HORSE, ZombieHorse.class);
        goalClassByType.put(EntityType.ZOMBIE_VILLAGER, ZombieVillager.class);
        goalClassByType.put(EntityType.ZOMBIFIED_PIGLIN, ZombifiedPiglin.class);
        // Players are included so look and attack goals can aim at them.
        goalClassByType.put(EntityType.PLAYER, Player.class);
    }

    /**
     * Converts the Bukkit type to its native EntityType before the lookup; unlisted types give
     * null, which callers treat as a no-op.
     */
    private static Class goalClassOf(org.bukkit.entity.EntityType type) {
        return (Class) goalClassByType.get(CraftEntityType.bukkitToMinecraft(type));
    }

    /**
     * Removes every goal in bS regardless of class, including target goals such as
     * NearestAttackableTargetGoal and GroupAlertTargetGoal that this class also adds there.
     */
    @Override
    public void clearGoals(org.bukkit.entity.Mob mob) {
        ((CraftMob) mob).getHandle().bS.removeAllGoals(goal -> true);
    }

    @Override
    public void addLookAtEntityGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority, org.bukkit.entity.EntityType type, float range, float probability, boolean lookSideways) {
        Class goalClass = goalClassOf(type);
        // Returning before the removal step means an unmapped type leaves existing
        // LookAtPlayerGoal instances in place even when removeExisting is true.
        if (goalClass == null) {
            return;
        }
        // No PathfinderMob cast is needed here because LookAtPlayerGoal accepts any Mob.
        Mob handle = ((CraftMob) mob).getHandle();
        // Removal runs before the add, so with removeExisting the new goal is the only
        // LookAtPlayerGoal left, while any subclass instances remain.
        if (removeExisting) {
            removeGoalsOfClass(handle, LookAtPlayerGoal.class);
        }
        // probability is the chance per check that the mob starts looking, so 0.02 starts on about
        // 2 percent of checks; range limits how far a goalClass entity may be.
        handle.bS.addGoal(priority, new LookAtPlayerGoal(handle, goalClass, range, probability, lookSideways));
    }

    @Override
    public void addRandomLookAroundGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority) {
        // RandomLookAroundGoal accepts any Mob, so this method works without a PathfinderMob cast.
        Mob handle = ((CraftMob) mob).getHandle();
        if (removeExisting) {
            removeGoalsOfClass(handle, RandomLookAroundGoal.class);
        }
        handle.bS.addGoal(priority, new RandomLookAroundGoal(handle));
    }

    @Override
    public void addRandomStrollGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority, double speed, int interval) {
        // RandomStrollGoal needs a PathfinderMob; a mob that is not one fails at this cast before
        // anything is removed.
        PathfinderMob handle = (PathfinderMob) ((CraftMob) mob).getHandle();
        if (removeExisting) {
            removeGoalsOfClass(handle, RandomStrollGoal.class);
        }
        // A larger interval makes the mob start strolling less often.
        handle.bS.addGoal(priority, new RandomStrollGoal(handle, speed, interval));
    }

    @Override
    public void addAttackTargetGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority, org.bukkit.entity.EntityType type, int range, boolean mustSee, boolean mustReach, @Nullable Predicate predicate) {
        Class goalClass = goalClassOf(type);
        // As in addLookAtEntityGoal, an unmapped type returns before any goal is removed.
        if (goalClass == null) {
            return;
        }
        // Only the Mob handle is needed, since NearestAttackableTargetGoal accepts any Mob.
        Mob handle = ((CraftMob) mob).getHandle();
        if (removeExisting) {
            removeGoalsOfClass(handle, NearestAttackableTargetGoal.class);
        }
        // A null selector leaves target choice to range, mustSee and mustReach alone.
        TargetingConditions.a selector = null;
        if (predicate != null) {
            // The level argument is ignored; only the candidate's Bukkit wrapper reaches the
            // caller's predicate.
            selector = (entity, level) -> predicate.test(entity.getBukkitLivingEntity());
        }
        // range is an int here, while addLookAtEntityGoal takes a float range.
        handle.bS.addGoal(priority, new NearestAttackableTargetGoal(handle, goalClass, range, mustSee, mustReach, selector));
    }

    @Override
    public void addMeleeAttackGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority, double speed, boolean followIfHit) {
        // MeleeAttackGoal needs a PathfinderMob; followIfHit is passed straight through as its
        // third argument.
        PathfinderMob handle = (PathfinderMob) ((CraftMob) mob).getHandle();
        if (removeExisting) {
            removeGoalsOfClass(handle, MeleeAttackGoal.class);
        }
        handle.bS.addGoal(priority, new MeleeAttackGoal(handle, speed, followIfHit));
    }

    @Override
    public void addRangedBowAttackGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority, double speed, int interval, float range) {
        // Delegates to the public applyRangedBowAttack, which can also be called directly with the
        // same arguments.
        applyRangedBowAttack(mob, removeExisting, priority, speed, interval, range);
    }

    public void applyRangedBowAttack(org.bukkit.entity.Mob mob, boolean removeExisting, int priority, double speed, int interval, float range) {
        // RangedBowAttackGoal is built on a Monster, so other mobs fail at this cast.
        Monster handle = (Monster) ((CraftMob) mob).getHandle();
        if (removeExisting) {
            removeGoalsOfClass(handle, RangedBowAttackGoal.class);
        }
        // interval is the delay in ticks between shots and range the distance within which the mob
        // shoots.
        handle.bS.addGoal(priority, new RangedBowAttackGoal(handle, speed, interval, range));
    }

    @Override
    public void addAvoidEntityGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority, org.bukkit.entity.EntityType type, float maxDistance, double nearSpeed, double farSpeed, @Nullable Predicate predicate) {
        // The world's native level is needed to build the sample entity on the next step.
        ServerLevel handle = ((CraftWorld) mob.getWorld()).getHandle();
        // The class to avoid is taken from a freshly created instance of the given type
        Class goalClass = CraftEntityType.bukkitToMinecraft(type).a(handle, EntitySpawnReason.n).getClass();
        PathfinderMob pathfinder = (PathfinderMob) ((CraftMob) mob).getHandle();
        if (removeExisting) {
            removeGoalsOfClass(pathfinder, AvoidEntityGoal.class);
        }
        // A null predicate becomes accept-all so AvoidEntityGoal always receives a non-null test.
        Predicate filter;
        if (predicate != null) {
            // The cast only gives the lambda a target type; the variable itself stays raw.
            filter = (Predicate<LivingEntity>) entity -> predicate.test(entity.getBukkitLivingEntity());
        } else {
            filter = (Predicate<LivingEntity>) entity -> true;
        }
        // The last argument keeps creative and spectator players from ever being fled.
        pathfinder.bS.addGoal(priority, new AvoidEntityGoal(pathfinder, goalClass, filter, maxDistance, nearSpeed, farSpeed, EntitySelector.NO_CREATIVE_OR_SPECTATOR::test));
    }

    @Override
    public void addHurtByTargetGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority, @Nullable HurtByTargetEntry[] exclusionFilters, @Nullable HurtByTargetEntry[] alertFilters) {
        PathfinderMob handle = (PathfinderMob) ((CraftMob) mob).getHandle();
        if (removeExisting) {
            // Removes exact HurtByTargetGoal instances and any GroupAlertTargetGoal added by an
            // earlier call.
            removeGoalsOfClass(handle, HurtByTargetGoal.class);
            removeGoalsOfClass(handle, GroupAlertTargetGoal.class);
        }
        // mustSee is fixed to true, and the constructor takes alertFilters before
        // exclusionFilters, the reverse of this method's parameter order, so swapping them would
        // swap the veto and alert roles.
        handle.bS.addGoal(priority, new GroupAlertTargetGoal(this, handle, true, alertFilters, exclusionFilters));
    }

    @Override
    public void addRestrictSunGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority) {
        // RestrictSunGoal is built on a PathfinderMob, so other mobs fail at this cast.
        PathfinderMob handle = (PathfinderMob) ((CraftMob) mob).getHandle();
        if (removeExisting) {
            removeGoalsOfClass(handle, RestrictSunGoal.class);
        }
        handle.bS.addGoal(priority, new RestrictSunGoal(handle));
    }

    @Override
    public void addFloatGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority) {
        PathfinderMob handle = (PathfinderMob) ((CraftMob) mob).getHandle();
        if (removeExisting) {
            removeGoalsOfClass(handle, FloatGoal.class);
        }
        handle.bS.addGoal(priority, new FloatGoal(handle));
    }

    @Override
    public void addMoveToBlockGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority, Predicate predicate, double speed, int searchRange) {
        PathfinderMob handle = (PathfinderMob) ((CraftMob) mob).getHandle();
        if (removeExisting) {
            // Exact matches on MoveToBlockGoal and on FilteredMoveToBlockGoal instances from
            // earlier calls.
            removeGoalsOfClass(handle, MoveToBlockGoal.class);
            removeGoalsOfClass(handle, FilteredMoveToBlockGoal.class);
        }
        // A null predicate is allowed; FilteredMoveToBlockGoal then accepts every block that
        // passes its own l() check.
        handle.bS.addGoal(priority, new FilteredMoveToBlockGoal(this, handle, speed, searchRange, predicate));
    }

    @Override
    public void addOpenDoorGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority, boolean closeDoors) {
        PathfinderMob handle = (PathfinderMob) ((CraftMob) mob).getHandle();
        if (removeExisting) {
            removeGoalsOfClass(handle, OpenDoorGoal.class);
        }
        // closeDoors decides whether the mob shuts doors after passing through them.
        handle.bS.addGoal(priority, new OpenDoorGoal(handle, closeDoors));
    }

    @Override
    public void addBreakDoorGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority) {
        PathfinderMob handle = (PathfinderMob) ((CraftMob) mob).getHandle();
        if (removeExisting) {
            removeGoalsOfClass(handle, BreakDoorGoal.class);
        }
        // The difficulty predicate always returns true, so door breaking is allowed on every
        // difficulty.
        handle.bS.addGoal(priority, new BreakDoorGoal(handle, difficulty -> true));
    }

    @Override
    public void addEatBlockGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority, Predicate predicate) {
        // Since removal matches classes exactly, a FilteredMoveToBlockGoal added by
        // addMoveToBlockGoal stays alongside the new goal even with removeExisting.
        PathfinderMob handle = (PathfinderMob) ((CraftMob) mob).getHandle();
        if (removeExisting) {
            // Removes exact MoveToBlockGoal and BlockChangeGoal instances.
            removeGoalsOfClass(handle, MoveToBlockGoal.class);
            removeGoalsOfClass(handle, BlockChangeGoal.class);
        }
        // BlockChangeGoal receives the Bukkit mob rather than the native handle, together with
        // this registry.
        handle.bS.addGoal(priority, new BlockChangeGoal(this, mob, predicate));
    }

    @Override
    public void addRandomTeleportGoal(org.bukkit.entity.Mob mob, int priority, int minDelay, int maxDelay) {
        // There is no removeExisting here, so each call adds one more goal to bS.
        PathfinderMob handle = (PathfinderMob) ((CraftMob) mob).getHandle();
        // maxDelay is passed before minDelay, the reverse of this method's parameter order.
        handle.bS.addGoal(priority, new RandomTeleportGoal3(this, handle, maxDelay, minDelay));
    }

    @Override
    public void addTeleportOnHitGoal(org.bukkit.entity.Mob mob, int priority, boolean mustSee, float chance) {
        // Like addRandomTeleportGoal, repeated calls stack goals because nothing is removed first.
        PathfinderMob handle = (PathfinderMob) ((CraftMob) mob).getHandle();
        handle.bS.addGoal(priority, new ProvokedTargetGoal(this, handle, mustSee, chance));
    }
}
