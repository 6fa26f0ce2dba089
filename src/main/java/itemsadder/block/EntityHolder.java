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
}
