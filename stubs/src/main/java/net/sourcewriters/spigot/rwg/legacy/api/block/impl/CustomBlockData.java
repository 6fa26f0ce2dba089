// Stand-in for RealisticWorldGenerator (net.sourcewriters.spigot.rwg): a block owned by an add-on, by namespace and id.
package net.sourcewriters.spigot.rwg.legacy.api.block.impl;

import net.sourcewriters.spigot.rwg.legacy.api.block.IBlockData;

public class CustomBlockData implements IBlockData {
    private final String namespace;
    private final String id;

    public CustomBlockData(String namespace, String id) {
        this.namespace = namespace;
        this.id = id;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return namespace + ":" + id;
    }
}
