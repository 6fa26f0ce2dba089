/*
 * Spawns either a vanilla entity type or a registered custom entity where an item is used,
 * respecting a per-chunk cap. After a spawn it charges the player by consuming the item or
 * damaging it. The constructor settles which kind of entity is used, and summon follows that
 * choice.
 */
package itemsadder.block;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class EntitySummonerBehaviour extends Behaviour {
    public static final String ENTITY_SUMMONER_ID = "entity_summoner";
    /**
     * Exactly one of entityId and entityType is non-null after construction; entityId holds a
     * namespaced custom id.
     */
    public @Nullable
    String entityId;
    public @Nullable EntityType entityType;
    @Nullable
    public Integer limit;
    /**
     * Durability taken per summon when above zero; such an item must be damageable, or summon only
     * logs a warning.
     */
    @Nullable
    public Integer durabilityCost;
    /**
     * Any value above zero consumes one item per summon instead of costing durability.
     */
    @Nullable
    public Integer consumeItem;

    public EntitySummonerBehaviour(CustomItem owner, String entityId, @Nullable Integer limit, @Nullable Integer durabilityCost, @Nullable Integer consumeItem) {
        super(owner);
        this.limit = limit;
        this.durabilityCost = durabilityCost;
        this.consumeItem = consumeItem;
        // Vanilla types win: an id like "zombie" uppercases to ZOMBIE and never reaches the custom
        // lookup.
        EntityType type = EnumParser.parseEnumOrNull(entityId.toUpperCase(), EntityType.class);
        if (type != null) {
            this.entityType = type;
        } else {
            if (!entityId.contains(":")) {
                entityId = owner.getNamespace() + ":" + entityId;
            }

            // A custom id is accepted only while custom entities are enabled; otherwise
            // construction throws below.
            if (ItemsAdderSettings.customEntitiesEnabled && EntityManager.getInstance().entitiesById.containsKey(entityId))
                this.entityId = entityId;
        }

        if (this.entityType == null && this.entityId == null) {
            throw new IllegalArgumentException("Invalid entity id: " + entityId);
        }
    }

    public void summon(Player player, ItemStack summonerHand, Location loc) {
        if (this.durabilityCost != null && this.durabilityCost > 0 && !ItemUtils.isDamageable(summonerHand)) {
            PluginLogger.warn("Item '" + this.owner.getNamespacedID() + "' has no durability. Failed to execute 'entity_summoner' behaviour. File: " + this.owner.getFilePath());
        } else {
            boolean summoned = false;
            // A null limit falls back to the global per-chunk setting.
            int entitiesInChunkMax = this.limit != null ? this.limit : ItemsAdderSettings.entitiesMaxPerChunk;
            int entitiesInChunk = 0;
            if (this.entityType != null) {
                // Vanilla summons count only entities of the same type toward the cap, while
                // custom summons count every registered custom entity.
                for (Entity entity : loc.getChunk().getEntities()) {
                    if (entity.getType() == this.entityType && ++entitiesInChunk >= entitiesInChunkMax) {
                        return;
                    }
                }

                loc.getWorld().spawnEntity(loc, this.entityType);
                summoned = true;
            } else {
                for (Entity entity : loc.getChunk().getEntities()) {
                    if (EntityManager.getInstance().isRegisteredEntity(entity) && ++entitiesInChunk >= entitiesInChunkMax) {
                        return;
                    }
                }

                // A custom summon counts as done only when spawnAtLocation returns non-null, so a
                // failed spawn costs nothing.
                if (EntityManager.getInstance().spawnAtLocation(this.entityId, loc, true) != null) {
                    summoned = true;
                }
            }

            if (summoned) {
                // Creative players pay nothing; otherwise consuming the item takes precedence and
                // skips durability damage.
                if (player.getGameMode() == GameMode.CREATIVE) {
                    return;
                }

                if (this.consumeItem != null && this.consumeItem > 0) {
                    ItemUtils.shrinkByOne(summonerHand);
                    return;
                }

                if (this.durabilityCost != null && this.durabilityCost > 0) {
                    ItemUtils.applyDamage(summonerHand, this.durabilityCost, false, true);
                }
            }

        }
    }
}
