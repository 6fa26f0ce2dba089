// Stand-in for the fastnbt library (beer.devs.fastnbt): an NBT compound, kept as a map of names to values
// (numbers, texts, nested compounds); it is written out with toBase64 and read back with fromBase64.
package beer.devs.fastnbt.nms.nbt;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class NCompound implements Serializable {
    protected LinkedHashMap<String, Object> values = new LinkedHashMap<>();
    /** The game's own tag this compound was made from, if any. */
    private transient Object handle;

    public NCompound() {
    }

    public NCompound(Object nmsTag) {
        this.handle = nmsTag;
    }

    public Object getHandle() {
        return handle;
    }

    /** The game's item described by this compound; the stand-in can't read the game's tags, so it is air. */
    public ItemStack toBukkitItem() {
        return new ItemStack(Material.AIR);
    }

    public boolean hasKey(String key) {
        return values.containsKey(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public int getInt(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    public void setInt(String key, int value) {
        values.put(key, value);
    }

    public float getFloat(String key) {
        return values.get(key) instanceof Number n ? n.floatValue() : 0f;
    }

    public void setFloat(String key, float value) {
        values.put(key, value);
    }

    public boolean getBoolean(String key) {
        return values.get(key) instanceof Boolean b && b;
    }

    public void setBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String s ? s : "";
    }

    public void setString(String key, String value) {
        values.put(key, value);
    }

    /** The nested compound, or null when there is none. */
    public NCompound getCompound(String key) {
        return values.get(key) instanceof NCompound c ? c : null;
    }

    /** The nested compound under this key, made empty when there is none. */
    public NCompound addCompound(String key) {
        NCompound compound = getCompound(key);
        if (compound == null) {
            compound = new NCompound();
            values.put(key, compound);
        }
        return compound;
    }

    /** Copies the other compound's values in; nested compounds are merged key by key. */
    public void merge(NCompound other) {
        merge(values, other.values);
    }

    private static void merge(Map<String, Object> into, Map<String, Object> from) {
        for (Map.Entry<String, Object> entry : from.entrySet()) {
            if (entry.getValue() instanceof NCompound c && into.get(entry.getKey()) instanceof NCompound target) {
                merge(target.values, c.values);
            } else {
                into.put(entry.getKey(), entry.getValue() instanceof NCompound c ? c.copy() : entry.getValue());
            }
        }
    }

    public NCompound copy() {
        return fromBase64(toBase64());
    }

    public String toBase64() {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(values);
            out.flush();
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static NCompound fromBase64(String text) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            NCompound compound = new NCompound();
            compound.values = (LinkedHashMap<String, Object>) in.readObject();
            return compound;
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Not a compound: " + e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
