package itemsadder.block;

/**
 * An expected NBT value: a dot separated path of compound keys, the value and its type, as
 * written under a loot's nbt condition.
 */
public class NbtValueMatch implements LootCondition {
    private final String[] path;
    private final NbtValueType valueType;
    private final Object value;

    public NbtValueMatch(String path, String value, String type) {
        this.path = path.split("\\.");
        this.valueType = NbtValueType.parse(type);
        this.value = switch (this.valueType) {
            case String -> value;
            case Int -> Integer.parseInt(value);
            case Double -> java.lang.Double.parseDouble(value);
            case Float -> java.lang.Float.parseFloat(value);
            case Byte -> java.lang.Byte.parseByte(value);
            case Short -> java.lang.Short.parseShort(value);
        };
    }

    public String[] getPath() {
        return path;
    }

    /**
     * The value as the boxed Java type of its NBT type (Integer for Int, and so on).
     */
    public Object getValue() {
        return value;
    }

    public NbtValueType getValueType() {
        return valueType;
    }

    @Override
    public boolean matchesEntity(org.bukkit.entity.Entity entity) {
        return EntityHelper.getApi().hasEntityTag(entity, this);
    }

    @Override
    public boolean matchesBlock(org.bukkit.block.Block block) {
        return BlockHelper2.getBlockBackend().matchesBlockEntityData(block, this);
    }
}
