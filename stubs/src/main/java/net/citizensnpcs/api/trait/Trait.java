// Stand-in for Citizens (net.citizensnpcs): the base of NPC traits.
package net.citizensnpcs.api.trait;

import net.citizensnpcs.api.npc.NPC;

public abstract class Trait {
    private final String name;
    protected NPC npc;

    protected Trait(String name) {
        this.name = name;
    }

    public void linkToNPC(NPC npc) {
        this.npc = npc;
    }

    public void onRemove() {
    }

    public void onSpawn() {
    }

    public void onDespawn() {
    }
}
