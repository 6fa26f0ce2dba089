// Stand-in for Citizens (net.citizensnpcs): the entry point to its NPC registry and selections.
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.api.npc.NPCSelector;

public final class CitizensAPI {
    private static final NPCRegistry REGISTRY = new NPCRegistry();
    private static final NPCSelector SELECTOR = new NPCSelector();

    private CitizensAPI() {
    }

    public static NPCRegistry getNPCRegistry() {
        return REGISTRY;
    }

    public static NPCSelector getDefaultNPCSelector() {
        return SELECTOR;
    }
}
