// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public enum NoteBlockInstrument {
    HARP, BASEDRUM, SNARE, HAT, BASS, FLUTE, BELL, GUITAR, CHIME, XYLOPHONE, IRON_XYLOPHONE, COW_BELL, DIDGERIDOO, BIT, BANJO, PLING,
    ZOMBIE, SKELETON, CREEPER, DRAGON, WITHER_SKELETON, PIGLIN, CUSTOM_HEAD;

    public Holder<SoundEvent> getSoundEvent() {
        return Holder.direct(SoundEvent.createVariableRangeEvent(net.minecraft.resources.ResourceLocation.withDefaultNamespace("block.note_block." + name().toLowerCase())));
    }

    public boolean isTunable() { return ordinal() <= PLING.ordinal(); }
    public boolean hasCustomSound() { return this == CUSTOM_HEAD; }
    public boolean worksAboveNoteBlock() { return ordinal() > PLING.ordinal(); }
}
