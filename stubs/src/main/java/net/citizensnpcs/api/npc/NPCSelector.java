// Stand-in for Citizens (net.citizensnpcs): the NPC each command sender has selected.
package net.citizensnpcs.api.npc;

import org.bukkit.command.CommandSender;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NPCSelector {
    private final Map<String, NPC> selected = new ConcurrentHashMap<>();

    public NPC getSelected(CommandSender sender) {
        return selected.get(sender.getName());
    }

    public void select(CommandSender sender, NPC npc) {
        selected.put(sender.getName(), npc);
    }
}
