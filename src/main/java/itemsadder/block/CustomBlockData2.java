/*
 * Holds the optional extra attributes of a block: a nested Inventory2, cropSeedId, isLiquid,
 * realBiomeId, song, instrument, fireAge and isOtherPluginCustomBlock. Each of the eight fields
 * owns one bit of hasBits, from 1 for inventory doubling up to 128. Its setter raises the bit, its
 * clear method resets the value to 0, false or null and drops the bit, and its getter returns that
 * default while the bit is down. CustomBlockData2Schema writes the fields and bits directly using
 * the same numbering, and toString lists only the fields whose bits are up.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class CustomBlockData2 implements Message2 {

    /**
     * Nested message guarded by bit value 1; null means absent.
     */
    Inventory2 inventory;
    int cropSeedId;
    boolean isLiquid;
    int realBiomeId;
    String song;
    int instrument;
    int fireAge;
    boolean isOtherPluginCustomBlock;
    // one bit per optional field, set when the field has a value
    int hasBits;
    public static final MessageSchema<CustomBlockData2> SCHEMA = CustomBlockData2Schema.INSTANCE;

    final CustomBlockData2 markAsImmutable() {
        return this;
    }

    public static CustomBlockData2 newInstance() {
        return CustomBlockData2.newInstance(true);
    }

    public static CustomBlockData2 newInstance(boolean markAsImmutable) {
        return markAsImmutable ? new CustomBlockData2().markAsImmutable() : new CustomBlockData2();
    }

    public Inventory2 getInventory() {
        // Worked check: with hasBits 0b101, inventory (bit 1) and isLiquid (bit 4) are visible,
        // while getCropSeedId returns 0 because bit 2 is down.
        return ((int) (hasBits & 1)) == 0 ? null : inventory;
    }

    public CustomBlockData2 setInventory(Inventory2 value) {
        this.inventory = value;
        this.hasBits |= (int) 1;
        return this;
    }

    public CustomBlockData2 clearInventory() {
        this.inventory = null;
        this.hasBits &= ~(int) 1;
        return this;
    }

    public boolean hasInventory() {
        return ((int) (hasBits & 1)) == 1;
    }

    public int getCropSeedId() {
        return ((int) (hasBits & 2)) == 0 ? 0 : cropSeedId;
    }

    public CustomBlockData2 setCropSeedId(int value) {
        this.cropSeedId = value;
        this.hasBits |= (int) 2;
        return this;
    }

    public CustomBlockData2 clearCropSeedId() {
        this.cropSeedId = 0;
        this.hasBits &= ~(int) 2;
        return this;
    }

    public boolean hasCropSeedId() {
        return ((int) (hasBits & 2)) == 2;
    }

    public boolean isLiquid() {
        // Returns false while bit value 4 is down, so false can mean either unset or set to false;
        // hasIsLiquid tells them apart.
        return ((int) (hasBits & 4)) == 0 ? false : isLiquid;
    }

    public CustomBlockData2 setIsLiquid(boolean value) {
        this.isLiquid = value;
        this.hasBits |= (int) 4;
        return this;
    }

    public CustomBlockData2 clearIsLiquid() {
        this.isLiquid = false;
        this.hasBits &= ~(int) 4;
        return this;
    }

    public boolean hasIsLiquid() {
        return ((int) (hasBits & 4)) == 4;
    }

    public int getRealBiomeId() {
        return ((int) (hasBits & 8)) == 0 ? 0 : realBiomeId;
    }

    public CustomBlockData2 setRealBiomeId(int value) {
        this.realBiomeId = value;
        this.hasBits |= (int) 8;
        return this;
    }

    public CustomBlockData2 clearRealBiomeId() {
        this.realBiomeId = 0;
        this.hasBits &= ~(int) 8;
        return this;
    }

    public boolean hasRealBiomeId() {
        return ((int) (hasBits & 8)) == 8;
    }

    public String getSong() {
        // String field guarded by bit value 16; an unset song reads as null, and setSong(null)
        // still raises the bit.
        return ((int) (hasBits & 16)) == 0 ? null : song;
    }

    public CustomBlockData2 setSong(String value) {
        this.song = value;
        this.hasBits |= (int) 16;
        return this;
    }

    public CustomBlockData2 clearSong() {
        this.song = null;
        this.hasBits &= ~(int) 16;
        return this;
    }

    public boolean hasSong() {
        return ((int) (hasBits & 16)) == 16;
    }

    public int getInstrument() {
        return ((int) (hasBits & 32)) == 0 ? 0 : instrument;
    }

    public CustomBlockData2 setInstrument(int value) {
        this.instrument = value;
        this.hasBits |= (int) 32;
        return this;
    }

    public CustomBlockData2 clearInstrument() {
        this.instrument = 0;
        // ~32 clears only bit value 32, so every other field's bit survives.
        this.hasBits &= ~(int) 32;
        return this;
    }

    public boolean hasInstrument() {
        return ((int) (hasBits & 32)) == 32;
    }

    public int getFireAge() {
        return ((int) (hasBits & 64)) == 0 ? 0 : fireAge;
    }

    public CustomBlockData2 setFireAge(int value) {
        this.fireAge = value;
        this.hasBits |= (int) 64;
        return this;
    }

    public CustomBlockData2 clearFireAge() {
        this.fireAge = 0;
        this.hasBits &= ~(int) 64;
        return this;
    }

    public boolean hasFireAge() {
        return ((int) (hasBits & 64)) == 64;
    }

    public boolean isOtherPluginCustomBlock() {
        // Bit value 128 is the highest one used, so all eight presence flags fit in the low byte
        // of hasBits.
        return ((int) (hasBits & 128)) == 0 ? false : isOtherPluginCustomBlock;
    }

    public CustomBlockData2 setIsOtherPluginCustomBlock(boolean value) {
        this.isOtherPluginCustomBlock = value;
        this.hasBits |= (int) 128;
        return this;
    }

    public CustomBlockData2 clearIsOtherPluginCustomBlock() {
        this.isOtherPluginCustomBlock = false;
        this.hasBits &= ~(int) 128;
        return this;
    }

    public boolean hasIsOtherPluginCustomBlock() {
        return ((int) (hasBits & 128)) == 128;
    }

    @Override
    public MessageSchema<CustomBlockData2> getSchema() {
        return CustomBlockData2Schema.INSTANCE;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        CustomBlockData2 other = (CustomBlockData2) obj;
        // Compares stored values only, so a field cleared back to its default equals one that was
        // never set.
        if (!Objects.equals(this.inventory, other.inventory)) {
            return false;
        }
        if (!Objects.equals(this.cropSeedId, other.cropSeedId)) {
            return false;
        }
        if (!Objects.equals(this.isLiquid, other.isLiquid)) {
            return false;
        }
        if (!Objects.equals(this.realBiomeId, other.realBiomeId)) {
            return false;
        }
        if (!Objects.equals(this.song, other.song)) {
            return false;
        }
        if (!Objects.equals(this.instrument, other.instrument)) {
            return false;
        }
        if (!Objects.equals(this.fireAge, other.fireAge)) {
            return false;
        }
        if (!Objects.equals(this.isOtherPluginCustomBlock, other.isOtherPluginCustomBlock)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        // Each step multiplies by 31 and adds the next field's hash; Boolean hashes are 1231 for
        // true and 1237 for false, and null contributes 0.
        hash = 31 * hash + (Objects.hashCode(this.inventory));
        hash = 31 * hash + (Objects.hashCode(this.cropSeedId));
        hash = 31 * hash + (Objects.hashCode(this.isLiquid));
        hash = 31 * hash + (Objects.hashCode(this.realBiomeId));
        hash = 31 * hash + (Objects.hashCode(this.song));
        hash = 31 * hash + (Objects.hashCode(this.instrument));
        hash = 31 * hash + (Objects.hashCode(this.fireAge));
        hash = 31 * hash + (Objects.hashCode(this.isOtherPluginCustomBlock));
        return hash;
    }

    @Override
    public String toString() {
        List<String> items = new ArrayList<>();

        if (hasInventory()) {
            items.add("inventory=" + getInventory());
        }
        if (hasCropSeedId()) {
            items.add("cropSeedId=" + getCropSeedId());
        }
        if (hasIsLiquid()) {
            items.add("isLiquid=" + isLiquid());
        }
        if (hasRealBiomeId()) {
            items.add("realBiomeId=" + getRealBiomeId());
        }
        if (hasSong()) {
            items.add("song=" + getSong());
        }
        if (hasInstrument()) {
            items.add("instrument=" + getInstrument());
        }
        if (hasFireAge()) {
            items.add("fireAge=" + getFireAge());
        }
        if (hasIsOtherPluginCustomBlock()) {
            items.add("isOtherPluginCustomBlock=" + isOtherPluginCustomBlock());
        }

        // Example: with cropSeedId 3 and isLiquid true set this gives
        // PAdditionalAttributes{cropSeedId=3, isLiquid=true}.
        return "PAdditionalAttributes{" + String.join(", ", items) + "}";
    }
}
