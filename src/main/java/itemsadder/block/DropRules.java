/*
 * Holds the item, experience and effect outcomes of one drop rule, plus optional biome and world
 * filters, and plays them out at a location. drop reads the player's main-hand tool, then runs
 * item drops, experience orbs and effects in that order; dropAt does the same with no player. Item
 * drops roll each entry in list order and skip failed rolls and empty stacks, and firstOnly stops
 * after the first stack produced. The match methods only report whether a biome or world passes
 * the filters; the caller decides whether to drop.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class DropRules {
    @Getter
    protected final List itemDrops = new ArrayList();
    @Getter
    protected final List experienceDrops = new ArrayList();
    @Getter
    protected final List effects = new ArrayList();
    @Getter
    protected final HashSet biomeKeys = new HashSet();
    /**
     * Holds plain world names, prefix patterns ending in '*', and exclusion patterns starting with
     * '!', all added through addWorldName.
     */
    protected final HashSet worldNames = new HashSet();
    @Setter
    @Getter
    protected boolean firstOnly;

    public List getDrops() {
        return itemDrops;
    }

    public void addItemDrop(ItemDrop drop) {
        this.itemDrops.add(drop);
    }

    public void addExperienceDrop(ExperienceDrop experienceDrop) {
        this.experienceDrops.add(experienceDrop);
    }

    public void addEffect(DropEffect effect) {
        this.effects.add(effect);
    }

    public void dropAt(Location loc) {
        this.drop(null, loc);
    }

    public void drop(@Nullable Player player, Location loc) {
        ItemStack tool = null;
        // Without a player the tool stays null and is passed on as null to both the item and
        // experience steps.
        if (player != null) {
            tool = player.getInventory().getItemInMainHand();
        }

        this.dropItems(player, tool, loc);
        this.dropExperience(tool, loc);
        this.applyEffects(player, loc);
    }

    /**
     * Loops until the iterator runs out. The inner loops skip entries whose roll fails or whose
     * generated stack has an amount of zero or less, so only real stacks reach dropStackNear. With
     * firstOnly set, a failed roll does not count; the first entry that yields a stack ends the
     * method.
     */
    public void dropItems(@Nullable Player player, @Nullable ItemStack playerTool, Location loc) {
        Iterator iterator = this.itemDrops.iterator();

        while (true) {
            ItemDrop itemDrop;
            boolean rollSuccess;
            ItemStack result;
            do {
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    itemDrop = (ItemDrop)iterator.next();
                    rollSuccess = itemDrop.rollSuccess();
                } while(!rollSuccess);

                result = itemDrop.generateStack(playerTool, true);
            } while(result.getAmount() <= 0);

            LocationFormatter.dropStackNear(loc, result, player);
            if (this.firstOnly) {
                return;
            }
        }
    }

    /**
     * Uses the same roll and amount filter as dropItems but collects the stacks instead of
     * dropping them. With firstOnly the list holds at most one stack, and it is empty when nothing
     * rolled.
     */
    public List rollItemDrops(@Nullable ItemStack playerTool) {
        List result = new ArrayList();
        Iterator iterator = this.itemDrops.iterator();

        while (true) {
            ItemDrop itemDrop;
            boolean rollSuccess;
            ItemStack itemStack;
            do {
                do {
                    if (!iterator.hasNext()) {
                        return result;
                    }

                    itemDrop = (ItemDrop)iterator.next();
                    rollSuccess = itemDrop.rollSuccess();
                } while(!rollSuccess);

                itemStack = itemDrop.generateStack(playerTool, true);
            } while(itemStack.getAmount() <= 0);

            result.add(itemStack);
            if (this.firstOnly) {
                break;
            }
        }

        return result;
    }

    public void dropExperience(@Nullable ItemStack playerTool, Location loc) {
        Iterator iterator = this.experienceDrops.iterator();

        while(iterator.hasNext()) {
            ExperienceDrop experienceDrop = (ExperienceDrop)iterator.next();
            // Chance is a percentage. Math.random() * 100 lies in [0, 100), so a chance of 100
            // always passes, 0 passes only on an exact zero draw, and 25 passes about one time in
            // four. Each passing entry spawns its own orb.
            if (Math.random() * 100.0 <= experienceDrop.getChance()) {
                ExperienceOrb orb = loc.getWorld().spawn(loc, ExperienceOrb.class);
                // The orb's amount is drawn by PathUtils.randomBetween between the entry's minimum
                // and maximum.
                int amount = PathUtils.randomBetween(experienceDrop.getMinAmount(), experienceDrop.getMaxAmount());
                orb.setExperience(amount);
            }
        }

    }

    public void applyEffects(@Nullable Player player, Location loc) {
        Iterator iterator = this.effects.iterator();

        while(iterator.hasNext()) {
            DropEffect effect = (DropEffect)iterator.next();
            effect.apply(player, loc);
        }

    }

    public void addBiomeKey(NamespacedKey biomeKey) {
        this.biomeKeys.add(biomeKey);
    }

    /**
     * A null biome never matches, while an empty key set matches any non-null biome. A
     * NullPointerException from the key lookup counts as no match.
     */
    public boolean matchesBiome(Biome biome) {
        if (biome == null) {
            return false;
        } else if (this.biomeKeys.isEmpty()) {
            return true;
        } else {
            try {
                return this.biomeKeys.contains(biome.getKey());
            } catch (NullPointerException e) {
                return false;
            }
        }
    }

    /**
     * An empty name set matches every world. An exact name match wins before any pattern is tried,
     * and with no '*' entry only exact names can match.
     */
    public boolean matchesWorld(World world) {
        if (this.worldNames.isEmpty()) {
            return true;
        } else {
            String name = world.getName();
            if (this.worldNames.contains(name)) {
                return true;
            } else if (!this.hasWildcardWorlds) {
                return false;
            } else {
                Iterator iterator = this.worldNames.iterator();
                // Tracks whether every entry starts with '!'. If no pattern decides, a set of only
                // exclusions admits the world, while any plain or inclusive entry rejects it.
                boolean onlyExclusions = true;

                // A trailing '*' matches by prefix; a leading '!' turns the prefix into an exclusion
                while(iterator.hasNext()) {
                    String wc = (String)iterator.next();
                    if (!wc.startsWith("!")) {
                        onlyExclusions = false;
                    }
                    // Example with the single entry '!test*': 'test_a' hits the exclusion and
                    // returns false, while 'main' falls through the loop and returns true because
                    // only exclusions exist. Adding 'lobby' would make 'main' return false.
                    if (wc.endsWith("*")) {
                        wc = wc.substring(0, wc.length() - 1);
                        if (wc.startsWith("!")) {
                            if (name.startsWith(wc.substring(1))) {
                                return false;
                            }
                        } else if (name.startsWith(wc)) {
                            return true;
                        }
                    }
                }

                return onlyExclusions;
            }
        }
    }

    /**
     * Set once any added name ends with '*' and never cleared, which lets matchesWorld skip the
     * pattern loop when only exact names exist.
     */
    private boolean hasWildcardWorlds;

    public void addWorldName(String worldName) {
        if (worldName.endsWith("*")) {
            this.hasWildcardWorlds = true;
        }

        this.worldNames.add(worldName);
    }
}
