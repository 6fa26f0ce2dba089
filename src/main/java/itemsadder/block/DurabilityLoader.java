/*
 * Reads the durability section of an item and sets its current and maximum durability along with
 * the disappear and unbreakable flags. It returns false after logging when the values are out of
 * range, leaving durability unset; otherwise it returns true.
 */
package itemsadder.block;

public class DurabilityLoader {

    public static boolean hasDurability(ConfigSection itemsSection) {
        return itemsSection.contains("durability");
    }

    public static boolean applyDurability(CustomItem item, ConfigSection itemsSection, ConfigFile file, String namespace, String itemID) {
        boolean disappearWhenBroken = itemsSection.getBooleanOr("durability.disappear_when_broken", true);
        boolean unbreakable = itemsSection.getBooleanOr("durability.unbreakable", false);

        // Each value has two accepted keys; the presence flags decide which fallbacks apply below.
        boolean hasDurability = itemsSection.hasPath("durability.durability") || itemsSection.hasPath("durability.custom_durability");
        boolean hasMaxDurability = itemsSection.hasPath("durability.max_durability") || itemsSection.hasPath("durability.max_custom_durability");

        if (hasDurability || hasMaxDurability) {
            int maxDurability = itemsSection.getIntOr("durability.max_durability", itemsSection.getIntOr("durability.max_custom_durability", item.getType().getMaxDurability()));
            int durability = itemsSection.getIntOr("durability.custom_durability", itemsSection.getIntOr("durability.durability", maxDurability));

            // With only a max given, the item starts full: max_durability: 200 alone gives 200 of
            // 200.
            if (hasMaxDurability && !hasDurability) {
                durability = maxDurability;
            }

            // With only a current value given, the max comes from CustomItem.getMaxDurability
            // instead of the material.
            if (hasDurability && !hasMaxDurability) {
                maxDurability = CustomItem.getMaxDurability(item);
            }

            // Checked in order: max must be positive, then 0 <= durability <= max; durability 250
            // with max 200 fails the last check.
            if (maxDurability <= 0) {
                PluginLogger.error("[Items] '" + namespace + ":" + itemID + "'. Error: 'max_durability' must be > 0. File: " + file.getFilePath());
                return false;
            }
            if (durability < 0) {
                PluginLogger.error("[Items] '" + namespace + ":" + itemID + "' - Error: 'durability' must >= 0. File: " + file.getFilePath());
                return false;
            }
            if (durability > maxDurability) {
                PluginLogger.error("[Items] '" + namespace + ":" + itemID + "' - Error: 'durability' must be <= 'max_durability'. File: " + file.getFilePath());
                return false;
            }

            item.setDurability(durability, maxDurability, disappearWhenBroken, unbreakable);
        } else {
            // Without durability keys the flags are still applied, with null values.
            item.setDurability(null, null, disappearWhenBroken, unbreakable);
        }
        return true;
    }
}
