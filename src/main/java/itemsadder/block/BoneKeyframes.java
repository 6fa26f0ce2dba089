/*
 * Pairs one bone with its ordered keyframes within one animation, so an animation can look up
 * where that bone sits at each keyframe.
 */
package itemsadder.block;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class BoneKeyframes {
    public final Animation animation;
    public final Bone bone;
    final private List keyframes;

    public BoneKeyframes(Animation animation, Bone bone, List keyframes) {
        this.animation = animation;
        this.bone = bone;
        this.keyframes = keyframes;
    }

    @Nullable
    public Keyframe getKeyframe(int keyframe) {
        // Out-of-range indexes, negatives included, return null instead of throwing. For example,
        // with 2 keyframes index 2 gives null.
        return keyframe < 0 || keyframe >= keyframes.size() ? null : (Keyframe) keyframes.get(keyframe);
    }

    public int getKeyframeCount() {
        return keyframes.size();
    }
}
