// Stand-in for Citizens (net.citizensnpcs): keeps the NPCs.
package net.citizensnpcs.api.npc;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class NPCRegistry implements Iterable<NPC> {
    private final Map<Integer, NPC> npcs = new ConcurrentSkipListMap<>();

    public NPC createNPC(EntityType type, String name) {
        NPC npc = new NPC(npcs.size(), name, type);
        npcs.put(npc.getId(), npc);
        return npc;
    }

    public NPC getById(int id) {
        return npcs.get(id);
    }

    public NPC getNPC(Entity entity) {
        for (NPC npc : npcs.values()) {
            if (entity != null && entity.equals(npc.getEntity())) {
                return npc;
            }
        }
        return null;
    }

    public boolean isNPC(Entity entity) {
        return getNPC(entity) != null;
    }

    /** The stand-in keeps its NPCs in memory only: there is no store to write. */
    public void saveToStore() {
    }

    @Override
    public Iterator<NPC> iterator() {
        return npcs.values().iterator();
    }
}
