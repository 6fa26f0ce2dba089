/*
 * Attaches vanilla AI goals to Bukkit mobs by unwrapping each CraftMob to its server-side handle
 * and adding the goal to the handle's ch at the caller's priority. Most add methods can first
 * strip goals of the same exact class, so repeated calls replace a goal rather than stack it. The
 * methods that take an entity type convert it through CraftEntityType and the static class table.
 * When the type has no entry, they return without changing anything. Optional predicates written
 * against Bukkit entities are wrapped so the goals can call them on server entities, and the
 * custom goal classes receive this injector as their first argument.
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

public class MobGoalInjector2 implements MobControl {

   /**
    * Matches with equals on the exact class, so subclasses of goalClass stay in place. Goals added
    * below as subclasses of the removed class are cleared by their own class.
    */
   private static void removeGoalsOfClass(Mob mob, Class goalClass) {
      // The test is Class.equals on the runtime class of each entry the predicate receives. A null
      // goalClass therefore matches nothing and removes nothing.
      mob.ch.removeAllGoals((wrappedGoal) -> {
         return wrappedGoal.getClass().equals(goalClass);
      });
   }

   // NMS entity classes looked up by entity type
   private static final Map goalClassByType = new HashMap();

   static {
      // Each value becomes the target class of a look, attack or avoid goal. For example, Bukkit
      // ZOMBIE converts to EntityType.ZOMBIE and yields Zombie.class, while a type with no entry
      // here, such as ARMOR_STAND, yields null.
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
      goalClassByType.put(EntityType.SHEEP, EntitySheep.class);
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
      goalClassByType.put(EntityType.WOLF, EntityWolf.class);
      goalClassByType.put(EntityType.ZOGLIN, Zoglin.class);
      goalClassByType.put(EntityType.ZOMBIE, Zombie.class);
      goalClassByType.put(EntityType.ZOMBIE_HORSE, ZombieHorse.class);
      goalClassByType.put(EntityType.ZOMBIE_VILLAGER, ZombieVillager.class);
      goalClassByType.put(EntityType.ZOMBIFIED_PIGLIN, ZombifiedPiglin.class);
      // PLAYER is the only entry whose class is not a Mob subclass. It is only ever used as a
      // class to watch, target or flee from.
      goalClassByType.put(EntityType.PLAYER, Player.class);
   }

   /**
    * Returns null for any Bukkit type that has no entry in the map, and the callers then add no
    * goal.
    */
   private static Class toGoalClass(org.bukkit.entity.EntityType type) {
      // The map is raw, so the looked-up value must be cast back to Class. A Bukkit type that
      // converts to an unlisted server type falls through to null.
      return (Class)goalClassByType.get(CraftEntityType.bukkitToMinecraft(type));
   }

   @Override
   public void clearGoals(org.bukkit.entity.Mob mob) {
      // A Bukkit Mob that is not a CraftMob makes this cast throw ClassCastException. The same
      // holds in every method below.
      Mob nmsMob = ((CraftMob)mob).getHandle();
      // The predicate accepts every entry, so all goals in ch are dropped whatever their class.
      nmsMob.ch.removeAllGoals((wrappedGoal) -> {
         return true;
      });
   }

   /**
    * The target type goes through toGoalClass, so an unmapped type adds no goal. Only exact
    * LookAtPlayerGoal instances are removed first.
    */
   @Override
   public void addLookAtEntityGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority, org.bukkit.entity.EntityType entityType, float range, float probability, boolean onlyHorizontal) {
      // The lookup comes before the handle is touched. An unmapped type therefore returns before
      // removeExisting is honoured, and the mob keeps its current look goals.
      Class cls = toGoalClass(entityType);
      if (cls == null) {
         return;
      }
      Mob nmsMob = ((CraftMob)mob).getHandle();
      if (removeExisting) {
         removeGoalsOfClass(nmsMob, LookAtPlayerGoal.class);
      }
      // Example: entityType PLAYER, range 8 and probability 0.02 give a goal that makes the mob
      // look at Player entities within 8 blocks. The range, probability and onlyHorizontal values
      // are passed on unchanged.
      nmsMob.ch.addGoal(priority, new LookAtPlayerGoal(nmsMob, cls, range, probability, onlyHorizontal));
   }

   @Override
   public void addRandomLookAroundGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority) {
      // No PathfinderMob cast is made, so this works for any Mob handle.
      Mob nmsMob = ((CraftMob)mob).getHandle();
      if (removeExisting) {
         removeGoalsOfClass(nmsMob, RandomLookAroundGoal.class);
      }
      nmsMob.ch.addGoal(priority, new RandomLookAroundGoal(nmsMob));
   }

   @Override
   public void addRandomStrollGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority, double speed, int interval) {
      // RandomStrollGoal needs a PathfinderMob. A handle of another Mob kind throws
      // ClassCastException here, before any goal is removed.
      PathfinderMob nmsMob = (PathfinderMob)((CraftMob)mob).getHandle();
      if (removeExisting) {
         removeGoalsOfClass(nmsMob, RandomStrollGoal.class);
      }
      // speed and interval go straight into the vanilla goal with no range check.
      nmsMob.ch.addGoal(priority, new RandomStrollGoal(nmsMob, speed, interval));
   }

   @Override
   public void addAttackTargetGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority, org.bukkit.entity.EntityType entityType, int interval, boolean mustSee, boolean mustReach, @Nullable Predicate extra) {
      Class cls = toGoalClass(entityType);
      if (cls == null) {
         return;
      }
      Mob nmsMob = ((CraftMob)mob).getHandle();
      if (removeExisting) {
         removeGoalsOfClass(nmsMob, NearestAttackableTargetGoal.class);
      }
      // Both branches build the same two-argument lambda, taking the candidate entity and a level.
      // Only the extra test differs between them.
      TargetingConditions.a targetConditions;
      if (extra != null) {
         // The caller's predicate sees the Bukkit view of each candidate, and both tests must
         // pass. Because && short-circuits, a false result from extra skips the creative and
         // spectator check.
         targetConditions = (entity, level) -> {
            return extra.test(entity.getBukkitLivingEntity()) && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entity);
         };
      } else {
         // Without extra, the only rule is the vanilla filter that excludes creative and spectator
         // players.
         targetConditions = (entity, level) -> {
            return EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entity);
         };
      }

      // interval, mustSee and mustReach are handed to NearestAttackableTargetGoal as-is, and the
      // candidates are limited to instances of cls.
      nmsMob.ch.addGoal(priority, new NearestAttackableTargetGoal(nmsMob, cls, interval, mustSee, mustReach, targetConditions));
   }

   @Override
   public void addMeleeAttackGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority, double speed, boolean followIfNotSeen) {
      PathfinderMob nmsMob = (PathfinderMob)((CraftMob)mob).getHandle();
      if (removeExisting) {
         removeGoalsOfClass(nmsMob, MeleeAttackGoal.class);
      }
      nmsMob.ch.addGoal(priority, new MeleeAttackGoal(nmsMob, speed, followIfNotSeen));
   }

   @Override
   public void addRangedBowAttackGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority, double speed, int cooldown, float attackRadius) {
      // The interface's cooldown becomes attackInterval in addBowAttackGoal. The other arguments
      // pass through in the same order.
      addBowAttackGoal(mob, removeExisting, priority, speed, cooldown, attackRadius);
   }

   public void addBowAttackGoal(final org.bukkit.entity.Mob mob, final boolean removeExisting, final int priority, final double speedModifier, final int attackInterval, final float attackRadius) {
      // The handle is cast to Monster, so a handle that is not a Monster throws ClassCastException
      // before removal or adding happens.
      Monster entity = (Monster)(Mob)((CraftMob)mob).getHandle();
      if (removeExisting) {
         removeGoalsOfClass(entity, RangedBowAttackGoal.class);
      }

      // RangedBowAttackGoal is built on the Monster reference, with speedModifier, attackInterval
      // and attackRadius unchanged.
      entity.ch.addGoal(priority, new RangedBowAttackGoal(entity, speedModifier, attackInterval, attackRadius));
   }

   @Override
   public void addAvoidEntityGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority, org.bukkit.entity.EntityType entityType, float range, double walkSpeed, double sprintSpeed, @Nullable Predicate extra) {
      // As in the other type-based methods, an unmapped type returns before any existing
      // AvoidEntityGoal is removed.
      Class cls = toGoalClass(entityType);
      if (cls == null) {
         return;
      }
      PathfinderMob nmsMob = (PathfinderMob)((CraftMob)mob).getHandle();
      if (removeExisting) {
         removeGoalsOfClass(nmsMob, AvoidEntityGoal.class);
      }
      // The variable is a raw Predicate. Each lambda is cast to Predicate<LivingEntity> so that
      // getBukkitLivingEntity can be called on its parameter.
      java.util.function.Predicate predicate;
      if (extra != null) {
         predicate = (Predicate<LivingEntity>) (entity) -> extra.test(entity.getBukkitLivingEntity());
      } else {
         // Without extra, every entity of cls passes this first filter, and only the creative and
         // spectator filter still applies.
         predicate = (Predicate<LivingEntity>) (entity) -> true;
      }

      // The goal receives cls, the wrapped predicate, range, walkSpeed and sprintSpeed, and then
      // the vanilla creative and spectator test as a method reference. A candidate to flee from
      // must therefore pass both predicates.
      nmsMob.ch.addGoal(priority, new AvoidEntityGoal(nmsMob, cls, predicate, range, walkSpeed, sprintSpeed, EntitySelector.NO_CREATIVE_OR_SPECTATOR::test));
   }

   /**
    * Removal matches exact HurtByTargetGoal and PackHurtByTargetGoal, so goals added here are
    * removed by a later call. The goal is always built with mustSee true.
    */
   @Override
   public void addHurtByTargetGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority, @Nullable HurtByTargetEntry[] targetFilters, @Nullable HurtByTargetEntry[] packFilters) {
      PathfinderMob nmsMob = (PathfinderMob)((CraftMob)mob).getHandle();
      if (removeExisting) {
         removeGoalsOfClass(nmsMob, HurtByTargetGoal.class);
         removeGoalsOfClass(nmsMob, PackHurtByTargetGoal.class);
      }
      // packFilters and targetFilters are passed through, and either may be null. A null
      // packFilters disables alerting of nearby mobs, while a null targetFilters excludes no
      // attacker.
      nmsMob.ch.addGoal(priority, new PackHurtByTargetGoal(this, nmsMob, true, packFilters, targetFilters));
   }

   @Override
   public void addRestrictSunGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority) {
      PathfinderMob nmsMob = (PathfinderMob)((CraftMob)mob).getHandle();
      if (removeExisting) {
         removeGoalsOfClass(nmsMob, RestrictSunGoal.class);
      }
      // RestrictSunGoal is added without parameters beyond the PathfinderMob handle.
      nmsMob.ch.addGoal(priority, new RestrictSunGoal(nmsMob));
   }

   @Override
   public void addFloatGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority) {
      PathfinderMob nmsMob = (PathfinderMob)((CraftMob)mob).getHandle();
      if (removeExisting) {
         removeGoalsOfClass(nmsMob, FloatGoal.class);
      }
      // FloatGoal takes only the handle. The cast is still to PathfinderMob, so other Mob handles
      // throw ClassCastException.
      nmsMob.ch.addGoal(priority, new FloatGoal(nmsMob));
   }

   @Override
   public void addMoveToBlockGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority, Predicate predicate, double speedModifier, int verticalSearchRange) {
      PathfinderMob nmsMob = (PathfinderMob)((CraftMob)mob).getHandle();
      if (removeExisting) {
         // Removal matches exact classes, so both are named here. Removing only MoveToBlockGoal
         // would leave an earlier MoveToFilteredBlockGoal in place.
         removeGoalsOfClass(nmsMob, MoveToBlockGoal.class);
         removeGoalsOfClass(nmsMob, MoveToFilteredBlockGoal.class);
      }
      // The predicate may be null, and MoveToFilteredBlockGoal then accepts any block state that
      // passes its own l() check.
      nmsMob.ch.addGoal(priority, new MoveToFilteredBlockGoal(this, nmsMob, speedModifier, verticalSearchRange, predicate));
   }

   @Override
   public void addOpenDoorGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority, boolean closeDoor) {
      PathfinderMob nmsMob = (PathfinderMob)((CraftMob)mob).getHandle();
      if (removeExisting) {
         removeGoalsOfClass(nmsMob, OpenDoorGoal.class);
      }
      // closeDoor is forwarded to OpenDoorGoal unchanged.
      nmsMob.ch.addGoal(priority, new OpenDoorGoal(nmsMob, closeDoor));
   }

   @Override
   public void addBreakDoorGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority) {
      PathfinderMob nmsMob = (PathfinderMob)((CraftMob)mob).getHandle();
      if (removeExisting) {
         removeGoalsOfClass(nmsMob, BreakDoorGoal.class);
      }
      // The difficulty predicate returns true for every difficulty, so door breaking is not
      // limited by the world's difficulty.
      nmsMob.ch.addGoal(priority, new BreakDoorGoal(nmsMob, (difficulty) -> {
         return true;
      }));
   }

   /**
    * Clears MoveToBlockGoal and EntityFilterGoal instances, then adds an EntityFilterGoal. The goal
    * receives the Bukkit mob, not the NMS handle.
    */
   @Override
   public void addEatBlockGoal(org.bukkit.entity.Mob mob, boolean removeExisting, int priority, Predicate predicate) {
      PathfinderMob nmsMob = (PathfinderMob)((CraftMob)mob).getHandle();
      if (removeExisting) {
         // The removal list names MoveToBlockGoal but not MoveToFilteredBlockGoal, so goals added
         // by addMoveToBlockGoal survive this call.
         removeGoalsOfClass(nmsMob, MoveToBlockGoal.class);
         removeGoalsOfClass(nmsMob, EntityFilterGoal.class);
      }
      // The Bukkit mob is handed over, while the handle is used only for ch and the removals
      // above.
      nmsMob.ch.addGoal(priority, new EntityFilterGoal(this, mob, predicate));
   }

   @Override
   public void addRandomTeleportGoal(org.bukkit.entity.Mob mob, int priority, int minDelay, int maxDelay) {
      // removeExisting is not a parameter here, so each call adds one more CooldownGoal beside any
      // already present.
      PathfinderMob nmsMob = (PathfinderMob)((CraftMob)mob).getHandle();
      // The delay bounds are passed as maxDelay and then minDelay, in that order.
      nmsMob.ch.addGoal(priority, new CooldownGoal(this, nmsMob, maxDelay, minDelay));
   }

   /**
    * mustSee is passed into ChanceGoal, and nothing is removed
    * before adding.
    */
   @Override
   public void addTeleportOnHitGoal(org.bukkit.entity.Mob mob, int priority, boolean mustSee, float chance) {
      PathfinderMob nmsMob = (PathfinderMob)((CraftMob)mob).getHandle();
      // chance is forwarded as given, with no clamping to a 0 to 1 range.
      nmsMob.ch.addGoal(priority, new ChanceGoal(this, nmsMob, mustSee, chance));
   }

}
