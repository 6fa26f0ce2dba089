/*
 * Pairs one bone's keyframe timeline from an animation with the ModelBone it moves. On each tick,
 * the controller calls syncFrame to apply the animation's loop range to the shared frame index,
 * then update to pose the bone from the keyframe at that index.
 */
package itemsadder.block;

import org.bukkit.Location;

public class BoneAnimator {

   public final Animation animation;
   public final BoneKeyframes timeline;
   public final ModelBone bone;
   public final Keyframe firstFrame;

   public BoneAnimator(BoneKeyframes timeline, ModelBone bone) {
      this.animation = timeline.animation;
      this.timeline = timeline;
      this.bone = bone;
      this.firstFrame = timeline.getKeyframe(0);
   }

   public Keyframe frameFor(AnimationController controller) {
      return this.timeline.getKeyframe(controller.frameIndex);
   }

   /**
    * With a loop range, the first frame past its start snaps back to the start once and sets
    * holdingFrame. Frames then run on until one passes the end, which snaps back to the start
    * again. After ended is set, holdingFrame is cleared and playback runs on; finish runs once the
    * index wraps below the start. Without a range, ended finishes at once.
    */
   public void syncFrame(AnimationController controller) {
      if(this.animation.hasLoopRange()) {
         if(controller.ended) {
            if(controller.holdingFrame) {
               controller.holdingFrame = false;
            } else if(controller.frameIndex >= 0 && controller.frameIndex < this.animation.loopRange.start) {
               controller.finish(true, true);
            }
         } else if(controller.frameIndex > this.animation.loopRange.end) {
            controller.holdingFrame = true;
            controller.frameIndex = this.animation.loopRange.start;
         } else if(controller.frameIndex > this.animation.loopRange.start && !controller.holdingFrame) {
            controller.holdingFrame = true;
            controller.frameIndex = this.animation.loopRange.start;
         }
      } else if(controller.ended) {
         controller.finish(true, true);
      }

   }

   public void update(Location location, AnimationController controller) {
      Keyframe frame = this.frameFor(controller);
      if(frame == null) {
         if(controller.frameIndex == 0) {
            return;
         }

         // Fall back to an earlier keyframe when the current frame has none
         for(int index = controller.frameIndex - 1; frame == null && index >= 0; --index) {
            frame = this.timeline.getKeyframe(index);
         }
      }

      this.applyFrame(location, frame);
   }

   public void applyFrame(Location location, Keyframe frame) {
      this.bone.updateFrame(location, frame);
   }
}
