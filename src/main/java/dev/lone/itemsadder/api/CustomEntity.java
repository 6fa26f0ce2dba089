package dev.lone.itemsadder.api;

import itemsadder.block.ModeledEntity;

/**
 * A custom (modeled) entity as scripts see it.
 */
public class CustomEntity {
    private final ModeledEntity internal;

    public CustomEntity(ModeledEntity internal) {
        this.internal = internal;
    }
}
