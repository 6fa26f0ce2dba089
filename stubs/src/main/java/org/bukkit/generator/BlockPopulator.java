// Stand-in for the game server API (org.bukkit.generator): only what the plug-in calls.
package org.bukkit.generator;

import java.util.Random;
import org.bukkit.Chunk;
import org.bukkit.World;

public abstract class BlockPopulator {
    public void populate(World world, Random random, Chunk source) {
    }
}
