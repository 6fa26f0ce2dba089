/*
 * Implements MobControl by unwrapping each Bukkit mob through CraftMob and then calling
 * removeAllGoals and addGoal on the handle's bF. Most add methods first drop existing goals whose
 * class exactly matches the one about to be added, then register a new goal at the given priority.
 * Methods that take a Bukkit EntityType map it to a server entity class through entityClassMap and
 * return without any change when the type has no entry. Bukkit predicates are wrapped so that the
 * server goals hand them the Bukkit view of each entity. AllyTargetGoal and BlockFilterMoveGoal
 * are built here in place of HurtByTargetGoal and a plain MoveToBlockGoal.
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

import org.bukkit.craftbukkit.v1_21_R4.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftMob;
import org.jetbrains.annotations.Nullable;

public class MobGoalInjector implements MobControl {
    /**
     * Maps a server EntityType to the server entity class that the look, attack and avoid goals
     * search for. Only the static block below writes to it.
     */
    private static final Map<EntityType, Class<? extends LivingEntity>> entityClassMap = new HashMap<>();

    /**
     * Removal compares getClass() with equals, so subclasses of goalClass are kept. Callers
     * therefore name custom subclasses such as AllyTargetGoal separately.
     */
    private static void removeGoalsOfClass(Mob mob, Class goalClass) {
        mob.bF.removeAllGoals(goal -> goal.getClass().equals(goalClass));
    }


    /**
     * Returns null when the converted type has no entry in the map. The callers then add no
     * goal.
     */
    private static Class classForType(org.bukkit.entity.EntityType type) { // Used to get entity class for bukkit EntityType
        // Converts the type with CraftEntityType.bukkitToMinecraft before the lookup. For example,
        // Bukkit ZOMBIE yields Zombie.class, while ENDER_DRAGON has no put below and yields null.
        return entityClassMap.get(CraftEntityType.bukkitToMinecraft(type));
    }

    @Override
    public void clearGoals(org.bukkit.entity.Mob bukkitMob) {
        // The cast assumes a CraftBukkit mob; any other implementation of the Bukkit interface
        // throws ClassCastException.
        Mob mob = ((CraftMob) bukkitMob).getHandle();
        // An always-true predicate removes every goal that bF holds, including those the mob
        // registered itself.
        mob.bF.removeAllGoals(goal -> true);
    }

    @Override
    public void addLookAtEntityGoal(org.bukkit.entity.Mob bukkitMob, boolean replaceExisting, int priority, org.bukkit.entity.EntityType entityType, float lookDistance, float probability, boolean onlyHorizontal) {
        // The lookup comes first, so for an unmapped type the method returns before the mob is
        // touched, and existing goals survive even when replaceExisting is true.
        Class objectClass = classForType(entityType);
        if (objectClass == null) {
            return;
        }
        Mob mob = ((CraftMob) bukkitMob).getHandle();
        if (replaceExisting) {
            removeGoalsOfClass(mob, LookAtPlayerGoal.class);
        }
        // LookAtPlayerGoal is used for any mapped class, not only Player. lookDistance,
        // probability and onlyHorizontal pass through unchanged.
        mob.bF.addGoal(priority, new LookAtPlayerGoal(mob, objectClass, lookDistance, probability, onlyHorizontal));
    }

    @Override
    public void addRandomLookAroundGoal(org.bukkit.entity.Mob bukkitMob, boolean replaceExisting, int priority) {
        Mob mob = ((CraftMob) bukkitMob).getHandle();
        if (replaceExisting) {
            // Without replaceExisting the new goal is added next to any earlier
            // RandomLookAroundGoal.
            removeGoalsOfClass(mob, RandomLookAroundGoal.class);
        }
        mob.bF.addGoal(priority, new RandomLookAroundGoal(mob));
    }

    @Override
    public void addRandomStrollGoal(org.bukkit.entity.Mob bukkitMob, boolean replaceExisting, int priority, double speed, int interval) {
        // Needs a PathfinderMob handle; any other mob throws ClassCastException before goals are
        // removed.
        PathfinderMob mob = (PathfinderMob) ((CraftMob) bukkitMob).getHandle();
        if (replaceExisting) {
            removeGoalsOfClass(mob, RandomStrollGoal.class);
        }
        // speed and interval go to RandomStrollGoal unchanged.
        mob.bF.addGoal(priority, new RandomStrollGoal(mob, speed, interval));
    }

    @Override
    public void addAttackTargetGoal(org.bukkit.entity.Mob bukkitMob, boolean replaceExisting, int priority, org.bukkit.entity.EntityType entityType, int randomInterval, boolean mustSee, boolean mustReach, @Nullable Predicate filter) {
        Class objectClass = classForType(entityType);
        if (objectClass == null) {
            return;
        }
        Mob mob = ((CraftMob) bukkitMob).getHandle();
        if (replaceExisting) {
            removeGoalsOfClass(mob, NearestAttackableTargetGoal.class);
        }
        // Stays null when no filter is given, so target choice then rests only on the class, the
        // interval and the see/reach flags.
        TargetingConditions.a predicate = null;
        if (filter != null) {
            // The second lambda argument is ignored; only the Bukkit view of the candidate reaches
            // filter.
            predicate = (livingEntity, global) -> filter.test(livingEntity.getBukkitLivingEntity());
        }
        // randomInterval, mustSee and mustReach go to NearestAttackableTargetGoal unchanged.
        mob.bF.addGoal(priority, new NearestAttackableTargetGoal(mob, objectClass, randomInterval, mustSee, mustReach, predicate));
    }

    @Override
    public void addMeleeAttackGoal(org.bukkit.entity.Mob bukkitMob, boolean replaceExisting, int priority, double speed, boolean followEvenIfNotSeen) {
        PathfinderMob mob = (PathfinderMob) ((CraftMob) bukkitMob).getHandle();
        if (replaceExisting) {
            removeGoalsOfClass(mob, MeleeAttackGoal.class);
        }
        // followEvenIfNotSeen goes to MeleeAttackGoal unchanged.
        mob.bF.addGoal(priority, new MeleeAttackGoal(mob, speed, followEvenIfNotSeen));
    }

    @Override
    public void addRangedBowAttackGoal(org.bukkit.entity.Mob bukkitMob, boolean replaceExisting, int priority, double speed, int delay, float attackRadius) {
        // Delegates to the public addRangedBowGoal, so both entry points share one code path.
        addRangedBowGoal(bukkitMob, replaceExisting, priority, speed, delay, attackRadius);
    }

    public void addRangedBowGoal(org.bukkit.entity.Mob bukkitMob, boolean replaceExisting, int priority, double speed, int delay, float attackRadius) {
        // Needs a Monster handle; a mob of another kind throws ClassCastException before any goal
        // is removed.
        Monster mob = (Monster) ((CraftMob) bukkitMob).getHandle();
        if (replaceExisting) {
            removeGoalsOfClass(mob, RangedBowAttackGoal.class);
        }
        mob.bF.addGoal(priority, new RangedBowAttackGoal(mob, speed, delay, attackRadius));
    }

    @Override
    public void addAvoidEntityGoal(org.bukkit.entity.Mob bukkitMob, boolean replaceExisting, int priority, org.bukkit.entity.EntityType entityType, float maxDistance, double speed, double slowSpeed, @Nullable Predicate filter) {
        Class objectClass = classForType(entityType);
        if (objectClass == null) {
            return;
        }
        PathfinderMob mob = (PathfinderMob) ((CraftMob) bukkitMob).getHandle();
        if (replaceExisting) {
            removeGoalsOfClass(mob, AvoidEntityGoal.class);
        }
        Predicate predicate;
        if (filter != null) {
            // Wraps the Bukkit filter so AvoidEntityGoal receives a predicate over server
            // LivingEntity values.
            predicate = (Predicate<LivingEntity>) entity -> filter.test(entity.getBukkitLivingEntity());
        } else {
            // A missing filter becomes an accept-all predicate rather than null, so every mapped
            // entity counts.
            predicate = (Predicate<LivingEntity>) entity -> true;
        }
        // The last argument excludes creative and spectator entities through
        // EntitySelector.NO_CREATIVE_OR_SPECTATOR, and maxDistance, speed and slowSpeed pass
        // through unchanged.
        mob.bF.addGoal(priority, new AvoidEntityGoal(mob, objectClass, predicate, maxDistance, speed, slowSpeed, EntitySelector.NO_CREATIVE_OR_SPECTATOR::test));
    }

    @Override
    public void addHurtByTargetGoal(org.bukkit.entity.Mob bukkitMob, boolean replaceExisting, int priority, @Nullable HurtByTargetEntry[] ignoredAttackers, @Nullable HurtByTargetEntry[] allies) {
        PathfinderMob mob = (PathfinderMob) ((CraftMob) bukkitMob).getHandle();
        if (replaceExisting) {
            // Both the vanilla HurtByTargetGoal and any earlier AllyTargetGoal are cleared,
            // because matching is by exact class.
            removeGoalsOfClass(mob, HurtByTargetGoal.class);
            removeGoalsOfClass(mob, AllyTargetGoal.class);
        }
        // mustSee is fixed to true. A null allies array turns off ally alerts, and a null
        // ignoredAttackers array turns off the veto.
        mob.bF.addGoal(priority, new AllyTargetGoal(this, mob, true, allies, ignoredAttackers));
    }

    @Override
    public void addRestrictSunGoal(org.bukkit.entity.Mob bukkitMob, boolean replaceExisting, int priority) {
        PathfinderMob mob = (PathfinderMob) ((CraftMob) bukkitMob).getHandle();
        if (replaceExisting) {
            // Only RestrictSunGoal instances of that exact class are removed.
            removeGoalsOfClass(mob, RestrictSunGoal.class);
        }
        mob.bF.addGoal(priority, new RestrictSunGoal(mob));
    }

    @Override
    public void addFloatGoal(org.bukkit.entity.Mob bukkitMob, boolean replaceExisting, int priority) {
        PathfinderMob mob = (PathfinderMob) ((CraftMob) bukkitMob).getHandle();
        if (replaceExisting) {
            // Only FloatGoal instances of that exact class are removed.
            removeGoalsOfClass(mob, FloatGoal.class);
        }
        mob.bF.addGoal(priority, new FloatGoal(mob));
    }

    @Override
    public void addMoveToBlockGoal(org.bukkit.entity.Mob bukkitMob, boolean replaceExisting, int priority, Predicate blockFilter, double speed, int searchRange) {
        // blockFilter may be null, in which case BlockFilterMoveGoal accepts any block that passes
        // its l() check.
        PathfinderMob mob = (PathfinderMob) ((CraftMob) bukkitMob).getHandle();
        if (replaceExisting) {
            removeGoalsOfClass(mob, MoveToBlockGoal.class);
            removeGoalsOfClass(mob, BlockFilterMoveGoal.class);
        }
        // Removal is by exact class, so an earlier BlockFilterMoveGoal is removed by name above.
        mob.bF.addGoal(priority, new BlockFilterMoveGoal(this, mob, speed, searchRange, blockFilter));
    }

    @Override
    public void addOpenDoorGoal(org.bukkit.entity.Mob bukkitMob, boolean replaceExisting, int priority, boolean closeDoor) {
        PathfinderMob mob = (PathfinderMob) ((CraftMob) bukkitMob).getHandle();
        if (replaceExisting) {
            removeGoalsOfClass(mob, OpenDoorGoal.class);
        }
        // closeDoor goes to OpenDoorGoal unchanged.
        mob.bF.addGoal(priority, new OpenDoorGoal(mob, closeDoor));
    }

    @Override
    public void addBreakDoorGoal(org.bukkit.entity.Mob bukkitMob, boolean replaceExisting, int priority) {
        PathfinderMob mob = (PathfinderMob) ((CraftMob) bukkitMob).getHandle();
        if (replaceExisting) {
            removeGoalsOfClass(mob, BreakDoorGoal.class);
        }
        // The difficulty predicate always returns true, so door breaking is not limited to
        // particular difficulties.
        mob.bF.addGoal(priority, new BreakDoorGoal(mob, difficulty -> true));
    }

    @Override
    public void addEatBlockGoal(org.bukkit.entity.Mob bukkitMob, boolean replaceExisting, int priority, Predicate filter) {
        PathfinderMob mob = (PathfinderMob) ((CraftMob) bukkitMob).getHandle();
        if (replaceExisting) {
            // This removes only goals whose class is exactly EatBlockGoal.
            removeGoalsOfClass(mob, EatBlockGoal.class);
        }
        // EatBlockGoal receives the Bukkit mob rather than the handle, together with this injector
        // and the filter.
        mob.bF.addGoal(priority, new EatBlockGoal(this, bukkitMob, filter));
    }

    @Override
    public void addRandomTeleportGoal(org.bukkit.entity.Mob bukkitMob, int priority, int minDelay, int maxDelay) {
        PathfinderMob mob = (PathfinderMob) ((CraftMob) bukkitMob).getHandle();
        // No replaceExisting option exists here, so each call adds one more TeleportRandomlyGoal
        // alongside any earlier one.
        mob.bF.addGoal(priority, new TeleportRandomlyGoal(this, mob, maxDelay, minDelay));
    }

    @Override
    public void addTeleportOnHitGoal(org.bukkit.entity.Mob bukkitMob, int priority, boolean mustSee, float chance) {
        PathfinderMob mob = (PathfinderMob) ((CraftMob) bukkitMob).getHandle();
        // Like the random teleport goal, repeated calls stack further HurtTeleportTargetGoal
        // instances, each with its own mustSee and chance.
        mob.bF.addGoal(priority, new HurtTeleportTargetGoal(this, mob, mustSee, chance));
    }

    static {
        // Only the types put here resolve. ARMOR_STAND and ENDER_DRAGON, for example, are absent
        // and make the look, attack and avoid methods return without change. Some keys map to
        // classes with other names, such as MOOSHROOM to MushroomCow and SHEEP to EntitySheep.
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
        // PLAYER maps to Player.class, so the look, attack and avoid goals can aim at players.
        entityClassMap.put(EntityType.PLAYER, Player.class);
    }
}
