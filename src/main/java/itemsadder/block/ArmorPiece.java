package itemsadder.block;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.jetbrains.annotations.Nullable;

/**
 * A legacy custom armor piece: a leather armor item whose dye color (or color preset) selects the
 * armor texture drawn by the shaders.
 */
public class ArmorPiece extends CustomItem {
    public final EquipSlot slot;
    /** Whether the piece may be worn. */
    final boolean canWear;
    @Nullable Color color;
    @Nullable ColoredItem colorPreset;

    public ArmorPiece(ConfigFile configFile, String namespace, String id, Material material, @Nullable Color color, boolean canWear) {
        super(configFile, namespace, id, material);
        this.slot = slotOf(material);
        this.canWear = canWear;
        if (color != null) this.setColor(color);
    }

    @Nullable
    public static Material getLeatherMaterial(@Nullable EquipSlot slot) {
        if (slot == null) return null;
        return switch (slot) {
            case HEAD -> Material.LEATHER_HELMET;
            case CHEST -> Material.LEATHER_CHESTPLATE;
            case LEGS -> Material.LEATHER_LEGGINGS;
            case FEET -> Material.LEATHER_BOOTS;
            default -> null;
        };
    }

    static EquipSlot slotOf(Material material) {
        return switch (material) {
            case LEATHER_HELMET -> EquipSlot.HEAD;
            case LEATHER_CHESTPLATE -> EquipSlot.CHEST;
            case LEATHER_LEGGINGS -> EquipSlot.LEGS;
            default -> EquipSlot.FEET;
        };
    }

    /** The color preset of an armor piece, null for any other item or a piece without one. */
    @Nullable
    public static ColoredItem colorPresetOf(CustomItem item) {
        return item instanceof ArmorPiece piece ? piece.colorPreset : null;
    }

    /** The preset's color becomes the piece's dye color. */
    public void setColorPreset(ColoredItem preset) {
        this.colorPreset = preset;
        this.setColor(preset.color);
    }

    @Nullable
    public ColoredItem getColorPreset() {
        return this.colorPreset;
    }

    public void setColor(Color color) {
        this.color = color;
        if (this.getItemMeta() instanceof LeatherArmorMeta meta) {
            meta.setColor(color);
            this.setItemMeta(meta);
        }
    }

    /** The dye color as RGB, -1 when none is set. */
    public int getColor() {
        return this.color == null ? -1 : this.color.asRGB();
    }

    public boolean isWearable() {
        return this.canWear;
    }
}
