/*
 * Base loot rule for entity deaths. It keeps one combined condition list, holding NBT matches and
 * metadata rules, that LootManager.matchesLoot requires to pass in full against the dying entity.
 * It also keeps a metadata-only list for lookup by name, and a flag saying whether entities tagged
 * as spawner-spawned are skipped. Both add methods append to the combined list, so its order is
 * insertion order.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Getter;

public class EntityDropBase extends CustomDropRules {
    @Getter final List<LootCondition> conditions;
    final List<MetadataCondition> metadataConditions;
    @Getter final boolean ignoreSpawner;

    public EntityDropBase(boolean ignoreSpawner) {
        this.ignoreSpawner = ignoreSpawner;
        this.conditions = new ArrayList<>();
        this.metadataConditions = new ArrayList<>();
    }

    public boolean hasConditions() {
        return !conditions.isEmpty();
    }

    /**
     * NBT rules join the combined condition list and are also passed on to the parent rules.
     */
    @Override
    public void addCustomDrop(NbtValueMatch condition) {
        conditions.add(condition);
        super.addCustomDrop(condition);
    }

    /**
     * Metadata rules go into both lists: conditions for matching and metadataConditions for lookup
     * by name.
     */
    public void addMetadataRule(MetadataCondition metadata) {
        conditions.add(metadata);
        metadataConditions.add(metadata);
    }

    public boolean hasMetadataRules() {
        return !metadataConditions.isEmpty();
    }

    /**
     * Returns the first rule whose name equals key, or empty when none does.
     */
    public Optional<MetadataCondition> findMetadataRule(String key) {
        if (!hasMetadataRules())
            return Optional.empty();

        for (MetadataCondition metadata : metadataConditions)
            if (metadata.name.equals(key))
                return Optional.of(metadata);
        return Optional.empty();
    }
}
