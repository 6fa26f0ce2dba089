/*
 * Entity loot rule keyed by a custom entity's namespaced ID, the key LootManager uses in
 * mobLootsByKey.
 */
package itemsadder.block;

import lombok.Getter;

public class NamespacedEntityLoot extends EntityDropBase {
    @Getter String namespacedId;

    public NamespacedEntityLoot(String namespacedId, boolean ignoreSpawner) {
        super(ignoreSpawner);

        this.namespacedId = namespacedId;
    }
}
