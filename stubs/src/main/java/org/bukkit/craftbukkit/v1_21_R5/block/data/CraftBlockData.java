// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.block.data): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.block.data;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.bukkit.Instrument;
import org.bukkit.Material;
import org.bukkit.Note;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;
import org.bukkit.block.data.MultipleFacing;
import org.bukkit.block.data.type.Fire;
import org.bukkit.block.data.type.NoteBlock;
import org.bukkit.block.data.type.Observer;
import org.bukkit.block.data.type.Tripwire;

/** A block type with its state properties, kept as text by name (as in "note_block[note=3,powered=false]"). */
public class CraftBlockData extends org.bukkit.craftbukkit.block.data.CraftBlockData implements BlockData {
    private static final String[] INSTRUMENTS = {"harp", "basedrum", "snare", "hat", "bass", "flute", "bell", "guitar",
        "chime", "xylophone", "iron_xylophone", "cow_bell", "didgeridoo", "bit", "banjo", "pling"};

    protected final Material material;
    protected final TreeMap<String, String> props = new TreeMap<>();

    protected CraftBlockData(Material material) {
        super(null);
        this.material = material;
    }

    public static CraftBlockData newData(Material material) {
        CraftBlockData d = switch (material.name()) {
            case "NOTE_BLOCK" -> new CraftNoteBlock(material);
            case "BROWN_MUSHROOM_BLOCK", "RED_MUSHROOM_BLOCK", "MUSHROOM_STEM" -> new CraftMultipleFacing(material, true);
            case "CHORUS_PLANT" -> new CraftMultipleFacing(material, false);
            case "TRIPWIRE" -> new CraftTripwire(material);
            case "FIRE" -> new CraftFire(material);
            case "OBSERVER" -> new CraftObserver(material);
            case "LIGHT" -> new CraftLevelled(material, 15, 15);
            case "WATER", "LAVA" -> new CraftLevelled(material, 0, 15);
            case "WHEAT", "CARROTS", "POTATOES" -> new CraftAgeable(material, 7);
            case "BEETROOTS", "NETHER_WART", "SWEET_BERRY_BUSH" -> new CraftAgeable(material, 3);
            default -> new CraftBlockData(material);
        };
        return d;
    }

    /** Reads "[minecraft:]name[key=value,...]". */
    public static CraftBlockData parse(String data) {
        String s = data.trim();
        String name = s;
        String properties = null;
        int open = s.indexOf('[');
        if (open >= 0) {
            name = s.substring(0, open);
            properties = s.substring(open + 1, s.lastIndexOf(']'));
        }
        Material m = Material.matchMaterial(name);
        if (m == null || !m.isBlock()) throw new IllegalArgumentException("Could not parse data: " + data);
        CraftBlockData d = newData(m);
        if (properties != null && !properties.isBlank()) {
            for (String kv : properties.split(",")) {
                String[] p = kv.split("=", 2);
                String key = p[0].trim().toLowerCase(Locale.ROOT);
                if (p.length != 2 || (!d.props.isEmpty() && !d.props.containsKey(key))) {
                    throw new IllegalArgumentException("Could not parse data: " + data);
                }
                d.props.put(key, p[1].trim().toLowerCase(Locale.ROOT));
            }
        }
        return d;
    }

    public static CraftBlockData fromData(net.minecraft.world.level.block.state.BlockState state) {
        Material m = state == null || state.getBlock() == null ? Material.AIR
            : Material.matchMaterial(BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath());
        CraftBlockData d = newData(m == null ? Material.AIR : m);
        if (state != null) {
            state.getPropertyStrings().forEach((k, v) -> {
                if (d.props.containsKey(k)) d.props.put(k, v);
            });
        }
        return d;
    }

    public net.minecraft.world.level.block.state.BlockState getState() {
        return new net.minecraft.world.level.block.state.BlockState(
            BuiltInRegistries.BLOCK.getValue(ResourceLocation.withDefaultNamespace(material.getKey().getKey()))).withPropertyStrings(props);
    }

    public org.bukkit.block.BlockState createBlockState() {
        return new org.bukkit.craftbukkit.v1_21_R5.block.CraftBlockState(null, clone());
    }

    protected boolean bool(String key) {
        return Boolean.parseBoolean(props.get(key));
    }

    protected void set(String key, Object value) {
        props.put(key, String.valueOf(value).toLowerCase(Locale.ROOT));
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public String getAsString() {
        StringBuilder sb = new StringBuilder(material.getKey().toString());
        if (!props.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Map.Entry<String, String> e : props.entrySet()) {
                if (!first) sb.append(',');
                sb.append(e.getKey()).append('=').append(e.getValue());
                first = false;
            }
            sb.append(']');
        }
        return sb.toString();
    }

    @Override
    public String getAsString(boolean hideUnspecified) {
        return getAsString();
    }

    @Override
    public boolean matches(BlockData data) {
        return equals(data);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftBlockData d && d.material == material && d.props.equals(props);
    }

    @Override
    public int hashCode() {
        return material.hashCode() * 31 + props.hashCode();
    }

    @Override
    public String toString() {
        return "CraftBlockData{" + getAsString() + "}";
    }

    @Override
    public CraftBlockData clone() {
        CraftBlockData d = newData(material);
        d.props.clear();
        d.props.putAll(props);
        return d;
    }

    public static class CraftNoteBlock extends CraftBlockData implements NoteBlock {
        CraftNoteBlock(Material m) {
            super(m);
            set("instrument", "harp");
            set("note", 0);
            set("powered", false);
        }

        @Override
        public Instrument getInstrument() {
            String name = props.get("instrument");
            for (int i = 0; i < INSTRUMENTS.length; i++) {
                if (INSTRUMENTS[i].equals(name)) return Instrument.values()[i];
            }
            return Instrument.PIANO;
        }

        @Override
        public void setInstrument(Instrument instrument) {
            set("instrument", INSTRUMENTS[instrument.ordinal()]);
        }

        @Override
        public Note getNote() {
            return new Note(Integer.parseInt(props.get("note")));
        }

        @Override
        public void setNote(Note note) {
            set("note", note.getId());
        }

        @Override
        public boolean isPowered() {
            return bool("powered");
        }

        @Override
        public void setPowered(boolean powered) {
            set("powered", powered);
        }
    }

    public static class CraftMultipleFacing extends CraftBlockData implements MultipleFacing {
        CraftMultipleFacing(Material m, boolean all) {
            super(m);
            for (BlockFace f : getAllowedFaces()) set(f.name().toLowerCase(Locale.ROOT), all);
        }

        @Override
        public boolean hasFace(BlockFace face) {
            return bool(face.name().toLowerCase(Locale.ROOT));
        }

        @Override
        public void setFace(BlockFace face, boolean has) {
            if (!getAllowedFaces().contains(face)) throw new IllegalArgumentException("Invalid face " + face);
            set(face.name().toLowerCase(Locale.ROOT), has);
        }

        @Override
        public Set<BlockFace> getFaces() {
            Set<BlockFace> faces = new LinkedHashSet<>();
            for (BlockFace f : getAllowedFaces()) {
                if (hasFace(f)) faces.add(f);
            }
            return faces;
        }

        @Override
        public Set<BlockFace> getAllowedFaces() {
            return EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP, BlockFace.DOWN);
        }
    }

    public static class CraftTripwire extends CraftMultipleFacing implements Tripwire {
        CraftTripwire(Material m) {
            super(m, false);
            set("attached", false);
            set("disarmed", false);
            set("powered", false);
        }

        @Override
        public Set<BlockFace> getAllowedFaces() {
            return EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST);
        }

        @Override
        public boolean isDisarmed() {
            return bool("disarmed");
        }

        @Override
        public void setDisarmed(boolean disarmed) {
            set("disarmed", disarmed);
        }

        @Override
        public boolean isAttached() {
            return bool("attached");
        }

        @Override
        public void setAttached(boolean attached) {
            set("attached", attached);
        }

        @Override
        public boolean isPowered() {
            return bool("powered");
        }

        @Override
        public void setPowered(boolean powered) {
            set("powered", powered);
        }
    }

    public static class CraftFire extends CraftMultipleFacing implements Fire {
        CraftFire(Material m) {
            super(m, false);
            set("age", 0);
        }

        @Override
        public Set<BlockFace> getAllowedFaces() {
            return EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP);
        }

        @Override
        public int getAge() {
            return Integer.parseInt(props.get("age"));
        }

        @Override
        public void setAge(int age) {
            if (age < 0 || age > getMaximumAge()) throw new IllegalArgumentException("Invalid age " + age);
            set("age", age);
        }

        @Override
        public int getMaximumAge() {
            return 15;
        }
    }

    public static class CraftLevelled extends CraftBlockData implements Levelled {
        private final int maximum;

        CraftLevelled(Material m, int level, int maximum) {
            super(m);
            this.maximum = maximum;
            set("level", level);
        }

        @Override
        public int getLevel() {
            return Integer.parseInt(props.get("level"));
        }

        @Override
        public void setLevel(int level) {
            if (level < 0 || level > maximum) throw new IllegalArgumentException("Invalid level " + level);
            set("level", level);
        }

        @Override
        public int getMaximumLevel() {
            return maximum;
        }
    }

    public static class CraftObserver extends CraftBlockData implements Observer {
        CraftObserver(Material m) {
            super(m);
            set("facing", "south");
            set("powered", false);
        }

        @Override
        public BlockFace getFacing() {
            return BlockFace.valueOf(props.get("facing").toUpperCase(Locale.ROOT));
        }

        @Override
        public boolean isPowered() {
            return bool("powered");
        }

        @Override
        public void setPowered(boolean powered) {
            set("powered", powered);
        }
    }

    /** A crop: its age starts at 0; the game grows it, the stand-in keeps the age it is given. */
    public static class CraftAgeable extends CraftBlockData implements Ageable {
        private final int maximum;

        CraftAgeable(Material m, int maximum) {
            super(m);
            this.maximum = maximum;
            set("age", 0);
        }

        @Override
        public int getAge() {
            return Integer.parseInt(props.get("age"));
        }

        @Override
        public int getMaximumAge() {
            return maximum;
        }
    }
}
