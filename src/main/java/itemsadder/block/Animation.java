/*
 * Describes one animation and how it plays. The constructor fixes its type, loop mode, length in
 * ticks and optional loop range. Bones, events, cancel conditions, equipment hiding, speeds and
 * sound are set afterwards through setters. The bone list holds BoneKeyframes: findBone searches
 * it by bone id, and createStates turns it into one BoneAnimator per bone for a ModeledEntity. The
 * bones and event lists start out null, so setBones must run before createStates or findBone, and
 * setEvents before hasStartEvents or hasEndEvents.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.SoundCategory;
import org.jetbrains.annotations.Nullable;

public class Animation {
    public final String name;
    public final String loopMode;
    public final AnimationType animationType;
    public final boolean looping;
    public final long durationTicks;
    public final int durationTicksInt;
    @Nullable
    public final LoopRange loopRange;
    private List bones;
    public LinkedList<List<SoundEffect>> startEvents;
    public LinkedList endEvents;
    
    public boolean hideHelmet = false;
    public boolean hideMainhand = false;
    public boolean hideOffhand = false;

    public boolean canPlayerMove = true;
    @Getter
    @Setter
    boolean trackHeadRotation = true, trackBodyRotation = true;
    public boolean cancelOnSneak = true, cancelOnTakeDamage = true, cancelOnDealDamage = true, cancelInAir = true;
    public boolean stopSoundsOnStop = false, skipEmoteEndOnStop = false;
    
    @Nullable
    public Float movementSpeed, flyingSpeed;
    @Nullable
    @Getter
    private SoundEvent2 sound;
    
    public Animation(String name, String loopMode, boolean canPlayerMove, String type, double length, double loopStart, double loopEnd) {
        this.name = name;
        this.canPlayerMove = canPlayerMove;
        // An unrecognised type string falls back to matching the animation name, so type "custom"
        // with name "walk" yields WALK. If neither matches, the type stays OTHER.
        AnimationType parsedType = AnimationType.fromString(type);
        if (parsedType == AnimationType.OTHER) {
            parsedType = AnimationType.fromString(name);
        }
        this.animationType = parsedType;

        // Death animations never loop
        if (this.animationType == AnimationType.DEATH && loopMode.equals("loop")) {
            loopMode = "once";
            this.loopMode = loopMode;
            this.looping = false;
        } else {
            this.loopMode = loopMode;
            // Only the exact, case-sensitive mode "loop" loops; any other mode, such as "once",
            // plays without looping.
            this.looping = loopMode.equals("loop");
        }

        // Seconds to ticks, rounded up
        double dDuration = length * 20;
        // A fractional tick count is raised to the next whole tick: 1.52 s gives 30.4 and becomes
        // 31, while 1.5 s gives exactly 30 and stays 30.
        if (dDuration - (int) dDuration > 0) dDuration = (int) dDuration + 1;
        durationTicks = (long) dDuration;
        durationTicksInt = (int) durationTicks;
        
        int startTick = -1;
        int endTick = -1;
        // Loop points are read only for looping animations and are truncated to ticks, so 0.52 s
        // becomes tick 10. Zero or negative values leave the tick at -1.
        if (looping) {
            if (loopStart > 0) startTick = (int) (loopStart * 20d);
            if (loopEnd > 0) endTick = (int) (loopEnd * 20d);
        }
        
        // A range needs both ticks above zero. A loop start at 0 s, or one below a tick such as
        // 0.04 s (0.8 truncated to 0), leaves loopRange null and hasLoopRange false.
        if (looping && startTick > 0 && endTick > 0) {
            loopRange = new LoopRange(startTick, endTick);
        } else {
            loopRange = null;
        }
    }

    public List getBones() {
        return bones;
    }
    
    /**
     * Returns a synchronized list with one BoneAnimator per keyframe entry, in bone-list order.
     * Each animator is bound to the context's bone with the same id.
     */
    public List createStates(ModeledEntity context) {
        List states = Collections.synchronizedList(new ArrayList());
        for (int i = 0; i < bones.size(); i++) {
            BoneKeyframes keyframes = (BoneKeyframes) bones.get(i);
            states.add(new BoneAnimator(keyframes, context.getBone(keyframes.bone.getId())));
        }
        return states;
    }

    public void setBones(List bones) {
        this.bones = bones;
    }

    /**
     * Linear search by bone id that returns the first match, or null when no bone has that id.
     */
    public BoneKeyframes findBone(String boneName) {
        for (BoneKeyframes boneKf : (List<BoneKeyframes>) bones) {
            if (boneKf.bone.getId().equals(boneName)) {
                return boneKf;
            }
        }
        return null;
    }

    public void setEvents(LinkedList startEvents, LinkedList endEvents) {
        this.startEvents = startEvents;
        this.endEvents = endEvents;
    }

    public boolean hasEndEvents() {
        return !endEvents.isEmpty();
    }

    public boolean hasStartEvents() {
        return !startEvents.isEmpty();
    }

    public boolean hasLoopRange() {
        return loopRange != null;
    }
    
    public void setHideEquipment(boolean hideHelmet, boolean hideMainhand, boolean hideOffhand) {
        this.hideHelmet = hideHelmet;
        this.hideMainhand = hideMainhand;
        this.hideOffhand = hideOffhand;
    }

    public void setCanPlayerMove(boolean canPlayerMove) {
        this.canPlayerMove = canPlayerMove;
    }

    public void setCancelConditions(boolean cancelOnSneak, boolean cancelOnTakeDamage, boolean cancelOnDealDamage, boolean cancelInAir) {
        this.cancelOnSneak = cancelOnSneak;
        this.cancelOnTakeDamage = cancelOnTakeDamage;
        this.cancelOnDealDamage = cancelOnDealDamage;
        this.cancelInAir = cancelInAir;
    }

    public void setStopSoundsOnStop(boolean stopSoundsOnStop) {
        this.stopSoundsOnStop = stopSoundsOnStop;
    }

    public void setSkipEmoteEndOnStop(boolean skipEmoteEndOnStop) {
        this.skipEmoteEndOnStop = skipEmoteEndOnStop;
    }
    
    public void setMovementAndFlyingSpeed(@Nullable Float movementSpeed, @Nullable Float flyingSpeed) {
        this.movementSpeed = movementSpeed;
        this.flyingSpeed = flyingSpeed;
    }

    /**
     * A null sound name clears any earlier sound; otherwise name, category, volume, pitch and
     * minimum volume are wrapped in one SoundEvent2.
     */
    public void setSound(@Nullable String sound, SoundCategory soundCategory, float vol, float pitch, float minVol) {
        this.sound = (sound == null) ? null : new SoundEvent2(sound, soundCategory, vol, pitch, minVol);
    }
}
