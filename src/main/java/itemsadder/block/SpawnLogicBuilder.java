package itemsadder.block;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.EntityType;
import org.jetbrains.annotations.Nullable;

/**
 * Builder of SpawnLogic, filled from a populator's spawn_logic section.
 */
public class SpawnLogicBuilder {
    @Nullable
    private SpawnMethod method;
    private List<EntityType> types = new ArrayList<>();

    public SpawnLogicBuilder setMethod(@Nullable SpawnMethod method) {
        this.method = method;
        return this;
    }

    @Nullable
    public SpawnMethod getMethod() {
        return method;
    }

    public SpawnLogicBuilder setTypes(@Nullable List types) {
        this.types = types == null ? new ArrayList<>() : new ArrayList<EntityType>(types);
        return this;
    }

    public List<EntityType> getTypes() {
        return types;
    }

    public SpawnLogic build() {
        return new SpawnLogic(method, types);
    }
}
