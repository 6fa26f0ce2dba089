package itemsadder.block;

import org.jetbrains.annotations.Nullable;

/**
 * A complex furniture as found in the world: its model entity, its item and its behaviour.
 */
public class EntityHolder {
    public final ModeledEntity modeledEntity;
    public final CustomItem customItem;
    @Nullable
    public final ComplexFurnitureBehaviour complexFurniture;

    public EntityHolder(ModeledEntity modeledEntity, CustomItem customItem, @Nullable ComplexFurnitureBehaviour complexFurniture) {
        this.modeledEntity = modeledEntity;
        this.customItem = customItem;
        this.complexFurniture = complexFurniture;
    }

    public ModeledEntity getModeledEntity() {
        return modeledEntity;
    }

    /**
     * A right click seats the player on a free seat of the model, unless sneaking or already
     * seated.
     */
    public void handleInteract(org.bukkit.entity.Player player) {
        if (player.isSneaking() || !modeledEntity.hasSeats() || EntityManager.getInstance().hasPassenger(player)) {
            return;
        }
        if (!EntityManager.getInstance().addPassengerToRenderer(player, modeledEntity)) {
            PluginLogger.sendLocalized(player, "all-mounts-occupied");
        }
    }

    /**
     * Takes the furniture's barriers and block data out of the entity's box, as breaking does,
     * without dropping the item.
     */
    public void remove() {
        org.bukkit.entity.LivingEntity entity = modeledEntity.getNullableEntity();
        if (entity == null) {
            return;
        }
        ComplexFurnitureBehaviour.getBlocksInBox(entity.getWorld(), entity.getBoundingBox(), false).forEach(blockLocation -> {
            org.bukkit.block.Block block = ((org.bukkit.Location) blockLocation).getBlock();
            if (block.getType() == org.bukkit.Material.BARRIER) {
                block.setType(org.bukkit.Material.AIR);
            }
            BlockUtils.removeBlockData(block);
        });
    }
}
