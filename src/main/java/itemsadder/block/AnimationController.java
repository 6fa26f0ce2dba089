/*
 * Drives playback of one model's animations. A caller runs tick once per game tick. Each tick
 * walks the current animation's list of BoneAnimator objects, lets each one sync the shared frame
 * index and pose its bone, emits that frame's particle and sound events, and then advances the
 * counters. Each animation's bone list is built once and cached by Animation, so switching
 * animations swaps lists instead of rebuilding them. A switch sets refreshPending, which makes the
 * next tick stop before posing any bone. Queued animations, repeat counts and the finish callback
 * decide when playback moves on.
 */
package itemsadder.block;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.jetbrains.annotations.Nullable;

public class AnimationController {

   public final ModeledEntity owner;
   /**
    * Maps each Animation to the bone list built for it. loadBones reads from it and release clears
    * it.
    */
   private Map boneCache;
   @Nullable
   public Animation currentAnimation;
   public List bones;
   public Animation pendingAnimation;
   @Nullable
   private Runnable onFinish;
   public boolean playing;
   /**
    * Plays left, counted down in tick whenever the last frame is reached. A queued animation can
    * take over only once this is zero or less.
    */
   private int repeatCount;
   /**
    * Index into keyframes and event lists. advanceFrame wraps it to 0 after frame durationTicksInt
    * - 1.
    */
   public int frameIndex;
   /**
    * Ticks since the last reset. Unlike frameIndex it never wraps, so isDurationReached compares
    * it with durationTicks.
    */
   public long tickCount;
   public boolean holdingFrame;
   /**
    * Set by loadBones after a bone list swap. The next tick or updateBones clears it and returns
    * before posing any bone.
    */
   AtomicBoolean refreshPending = new AtomicBoolean(false);
   boolean ended;
   /**
    * Keeps onFinish from running more than once per playback, both in tick and in finish.
    */
   boolean finishNotified = false;

   public AnimationController(ModeledEntity owner, @Nullable Animation animation) {
      this.owner = owner;
      this.currentAnimation = animation;
      owner.initBones(this);
      this.initBones();
      this.playing = true;
   }

   private void initBones() {
      this.boneCache = Collections.synchronizedMap(new HashMap());
      (new LinkedHashMap<>(this.owner.getModelData().animationsByName)).forEach((name, animation) -> {
         this.boneCache.put(animation, animation.createStates(this.owner));
      });
      // When there is no current animation, or the cache has no list for it, bones stays null and
      // tick returns early.
      this.loadBones();
   }

   public void tick() {
      // Cleared only while the duration is not yet reached, so the end callback runs once per
      // playback, not once per bone or per tick.
      if(!this.isDurationReached()) {
         this.finishNotified = false;
      }
      if(this.bones == null) {
         return;
      }

      this.owner.updateRotation();
      Location location = this.owner.getLocation();
      int size = this.bones.size();

      for(int i = 0; i < size; ++i) {
         // Checked per bone, so a refresh or a cleared animation mid-pass stops the pass before
         // frame advance or sound events.
         if(this.refreshPending.get() || this.currentAnimation == null) {
            this.refreshPending.set(false);
            return;
         }

         if(this.bones.size() == 0) {
            return;
         }

         // The current callback runs before the switch because playPending starts the queued
         // animation with a null callback.
         if(this.pendingAnimation != null && this.repeatCount <= 0 && this.canSwitchTo(this.pendingAnimation)) {
            if(this.onFinish != null) {
               this.onFinish.run();
            }

            this.playPending();
            return;
         }

         // This is the last frame, e.g. frameIndex 19 when durationTicksInt is 20. If repeats
         // remain, the same animation is replayed through playPending, which would drop the
         // callback, so the callback is saved first and restored afterwards.
         if(this.frameIndex + 1 >= this.currentAnimation.durationTicksInt) {
            --this.repeatCount;
            if(this.repeatCount > 0) {
               Runnable callback = this.onFinish;
               this.pendingAnimation = this.currentAnimation;
               this.playPending();
               this.onFinish = callback;
               return;
            }
         }

         BoneAnimator animator = (BoneAnimator)this.bones.get(i);

         // A non-looping animation stops playing once tickCount reaches its duration. After that,
         // bones are still posed by update but no longer run syncFrame.
         if(!this.finishNotified && !this.currentAnimation.looping && this.isDurationReached()) {
            this.playing = false;
            if(this.onFinish != null) {
               this.onFinish.run();
               this.finishNotified = true;
            }
         } else if(this.playing) {
            animator.syncFrame(this);
         }

         animator.update(location, this);
         // endEvents holds one particle list per frame. Frames beyond its size emit nothing.
         if(this.currentAnimation != null && this.frameIndex < this.currentAnimation.endEvents.size()) {
            List particles = (List)this.currentAnimation.endEvents.get(this.frameIndex);
            if(particles.size() > 0) {
               List viewers = this.owner.getViewers();
               if(viewers.size() > 0) {
                  double[] position = animator.bone.clientEntity.getHeadTopPosition();

                  // Show each viewer the first effect bound to this bone
                  for(int j = 0; j < viewers.size(); ++j) {
                     PlayerViewer viewer = (PlayerViewer)viewers.get(j);
                     Iterator iterator = particles.iterator();

                     while(iterator.hasNext()) {
                        ParticleEffect particle = (ParticleEffect)iterator.next();
                        if(animator.bone.definition.equals(particle.locator)) {
                           particle.spawnFor(viewer.player, position[0], position[1], position[2]);
                           break;
                        }
                     }
                  }
               }
            }
         }
      }

      // Start sounds play once per tick at the owner's location, after all bones are posed.
      if(this.currentAnimation != null && this.currentAnimation.hasStartEvents() && this.frameIndex < this.currentAnimation.startEvents.size()) {
         Iterator soundIterator = this.currentAnimation.startEvents.get(this.frameIndex).iterator();

         while(soundIterator.hasNext()) {
            SoundEffect sound = (SoundEffect)soundIterator.next();
            sound.apply(location);
         }
      }

      this.advanceFrame();
   }

   /**
    * Poses every bone at the current frame without advancing, syncing loop ranges, firing events
    * or switching animations. It expects bones to be non-null.
    */
   public void updateBones() {
      this.owner.updateRotation();
      Location location = this.owner.getLocation();
      int size = this.bones.size();

      for(int i = 0; i < size; ++i) {
         if(this.refreshPending.get() || this.currentAnimation == null) {
            this.refreshPending.set(false);
            return;
         }

         if(this.bones.size() == 0) {
            return;
         }

         BoneAnimator animator = (BoneAnimator)this.bones.get(i);
         animator.update(location, this);
      }

   }

   public void pause() {
      this.playing = false;
   }

   /**
    * Marks playback as ended, which syncFrame uses to leave a loop range. With notify set, the
    * callback runs at most once.
    */
   public void finish(boolean notify, boolean pauseFirst) {
      if(pauseFirst) {
         this.pause();
      }

      this.ended = true;
      if(notify && !this.finishNotified && this.onFinish != null) {
         this.onFinish.run();
         this.finishNotified = true;
      }

   }

   /**
    * With durationTicksInt 20, frames run 0 to 19 and then wrap to 0, while tickCount keeps
    * counting 20, 21 and so on.
    */
   private void advanceFrame() {
      if(this.currentAnimation == null) {
         return;
      }

      ++this.tickCount;
      if(this.frameIndex + 1 > this.currentAnimation.durationTicksInt - 1) {
         this.frameIndex = 0;
      } else {
         ++this.frameIndex;
      }

   }

   /**
    * If next is already current, the bone bases are reset in place. Otherwise the cached list for
    * next is swapped in, and the immediate tick only consumes the refresh flag when that list
    * exists. onFinish is assigned last, so the tick inside play never runs the new callback.
    */
   public void play(Animation next, int repeat, @Nullable Runnable onFinish) {
      this.frameIndex = 0;
      this.playing = true;
      this.repeatCount = repeat;
      if(this.currentAnimation == next) {
         this.restart();
      } else {
         this.currentAnimation = next;
         this.loadBones();
         this.tick();
      }

      this.currentAnimation = next;
      this.onFinish = onFinish;
   }

   /**
    * The pending slot is cleared before play so the nested tick cannot start the same animation
    * again.
    */
   private void playPending() {
      if(this.pendingAnimation == null) {
         return;
      }

      Animation pending = this.pendingAnimation;
      this.pendingAnimation = null;
      this.play(pending, this.repeatCount, null);
   }

   public void clearPending() {
      this.pendingAnimation = null;
   }

   /**
    * A stopped controller starts the queued animation at once. A playing one waits for tick to
    * pick it up.
    */
   public void queue(Animation next) {
      this.pendingAnimation = next;
      if(!this.playing) {
         this.playPending();
      }

   }

   /**
    * Frame state and bones are replaced only when the cache holds a list for the current
    * animation. Otherwise the previous list stays in use.
    */
   private void loadBones() {
      List cachedBones = (List)this.boneCache.get(this.currentAnimation);
      if (cachedBones != null) {
         this.resetPlayback(false);
         this.bones = cachedBones;
         this.refreshPending.set(true);
      }
   }

   /**
    * With clearBases set, each bone re-reads its base rotation from the entity, but only if
    * playback had moved past frame 0 or tick 0.
    */
   public void resetPlayback(boolean clearBases) {
      if(clearBases && this.bones != null) {
         this.bones.forEach((Consumer<BoneAnimator>) animator -> {
            if(this.tickCount > 0L || this.frameIndex > 0) {
               animator.bone.updateBaseRotation();
            }

         });
      }

      this.frameIndex = 0;
      this.tickCount = 0L;
   }

   public void restart() {
      this.resetPlayback(true);
   }

   public boolean isDurationReached() {
      return this.currentAnimation != null && this.tickCount >= this.currentAnimation.durationTicks;
   }

   /**
    * Non-looping animations are always ready. Looping ones are ready only once their duration is
    * reached. A current animation is required.
    */
   public boolean isReadyToEnd() {
      return this.currentAnimation.looping && this.isDurationReached()?true:!this.currentAnimation.looping;
   }

   /**
    * Before the duration ends, only an IDLE current animation yields. Afterwards any switch is
    * allowed, except that a looping OTHER animation refuses a switch to an IDLE one.
    */
   public boolean canSwitchTo(Animation next) {
      if(this.currentAnimation == null) {
         return true;
      } else if(this.isDurationReached()) {
         return this.currentAnimation.looping && next.animationType == AnimationType.IDLE?this.currentAnimation.animationType != AnimationType.OTHER:true;
      } else {
         return this.currentAnimation.animationType == AnimationType.IDLE;
      }
   }

   public boolean isNamed(String name) {
      if(this.currentAnimation == null) {
         return false;
      }

      return name.equals(this.currentAnimation.name);
   }

   public boolean isCurrent(Animation reference) {
      if(this.currentAnimation == null) {
         return false;
      }

      return this.currentAnimation.equals(reference);
   }

   public String getNameOrDefault(String fallback) {
      if(this.currentAnimation == null) {
         return fallback;
      }

      return this.currentAnimation.name;
   }

   public boolean isPlayingOnce() {
      return this.playing && this.currentAnimation != null && !this.currentAnimation.looping;
   }

   /**
    * bones is the same list object stored in boneCache, so clearing it also empties that cache
    * entry.
    */
   public void release() {
      this.pause();
      this.currentAnimation = null;
      if(this.bones != null) {
         this.bones.clear();
      }

      if(this.boneCache != null) {
         this.boneCache.clear();
      }

   }
}
