// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.block.state.BlockState;

public class SpawnerBlockEntity extends BlockEntity {
    private final BaseSpawner spawner = new BaseSpawner();

    public SpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public BaseSpawner getSpawner() { return spawner; }

    @Override
    public CompoundTag saveWithFullMetadata(net.minecraft.core.RegistryAccess registries) {
        CompoundTag tag = super.saveWithFullMetadata(registries);
        tag.merge(spawner.save(new CompoundTag()));
        return tag;
    }
}
