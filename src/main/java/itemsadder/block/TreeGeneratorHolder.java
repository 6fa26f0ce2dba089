package itemsadder.block;

import itemsadder.m.NmsProvider;

/**
 * Holds the tree generator of the running server version, created on first use.
 */
public final class TreeGeneratorHolder {
    private static TreeGenerator generator;

    public static TreeGenerator getGenerator() {
        if (generator == null) {
            generator = NmsProvider.createInstance(TreeGenerator.class);
        }
        return generator;
    }
}
