// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class ObserverBlock extends Block {
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");
}
