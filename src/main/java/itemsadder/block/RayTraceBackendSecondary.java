/*
 * Scans an inclusive block box around an entity through the CraftBukkit v1_21_R5 server classes
 * and reports NOTHING, ANOTHER_BLOCK or MATCHED_BLOCK. checkEntity derives the box from the
 * entity's bounding box, checkArea forwards untyped arguments, and both land in checkBlocks.
 * raycast stands apart, clipping a segment between two locations against the world.
 */
package itemsadder.block;

import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

public class RayTraceBackendSecondary implements RayTraceBackend {

    /**
     * Both ends count, with z varying fastest: from (5,70,5) to (5,71,6) checks 1×2×2 = 4
     * positions. If hasChunksAt is false, or an axis is reversed, the loop is skipped and the
     * result is NOTHING. A block in blockMaterials returns MATCHED_BLOCK immediately, so later
     * positions are not read.
     */
    public BlockTraceResult checkBlocks(Entity entity, BlockPos from, BlockPos to, HashSet blockMaterials) {
        boolean empty = true;
        Level level = entity.ai();
        // One mutable position serves every lookup, avoiding a new BlockPos per block.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        if (level.hasChunksAt(from, to)) {
            int x = from.getX();

            while(true) {
                if (x > to.getX()) {
                    break;
                }

                int y = from.getY();

                while(true) {
                    if (y > to.getY()) {
                        ++x;
                        break;
                    }

                    int z = from.getZ();

                    while(true) {
                        if (z > to.getZ()) {
                            ++y;
                            break;
                        }

                        cursor.set(x, y, z);
                        BlockState state = level.getBlockState(cursor);
                        // Skip air; any other block marks the area as occupied
                        if (!state.l()) {
                            empty = false;
                            if (blockMaterials.contains(state.getBlock())) {
                                return BlockTraceResult.MATCHED_BLOCK;
                            }
                        }

                        ++z;
                    }
                }
            }
        }

        if (empty) {
            return BlockTraceResult.NOTHING;
        } else {
            return BlockTraceResult.ANOTHER_BLOCK;
        }
    }

    @Override
    public BlockTraceResult checkEntity(org.bukkit.entity.Entity entity, HashSet blockMaterials) {
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        // The 0.001 outward margin matters on whole numbers: minY 64.0 floors to 63, taking in the
        // layer beneath, whereas minY 64.2 stays at 64.
        AABB bb = nmsEntity.cV();
        // Grow the bounding box slightly so blocks touching the entity are included
        return this.checkBlocks(nmsEntity, new BlockPos(Mth.floor(bb.minX - 0.001), Mth.floor(bb.minY - 0.001), Mth.floor(bb.minZ - 0.001)), new BlockPos(Mth.floor(bb.maxX + 0.001), Mth.floor(bb.maxY + 0.001), Mth.floor(bb.maxZ + 0.001)), blockMaterials);
    }

    @Override
    @Nullable
    public Vector raycast(Location fromLoc, Location toLoc, boolean collisionsOnly) {
        // COLLIDER shapes are used when collisionsOnly is set and OUTLINE shapes otherwise, and
        // fluids always count as hits. toLoc's world is never read.
        BlockHitResult hit = ((CraftWorld) fromLoc.getWorld()).getHandle().clip(new ClipContext(new Vec3(fromLoc.getX(), fromLoc.getY(), fromLoc.getZ()), new Vec3(toLoc.getX(), toLoc.getY(), toLoc.getZ()), collisionsOnly ? ClipContext.Block.COLLIDER : ClipContext.Block.OUTLINE, ClipContext.Fluid.ANY, (Entity) null));
        // MISS maps to null.
        return hit.d() == HitResult.Type.MISS ? null : new Vector(hit.g().x, hit.g().y, hit.g().z);
    }

    @Override
    public BlockTraceResult checkArea(Object entity, Object from, Object to, HashSet blockMaterials) {
        // The arguments must really be a server Entity and two BlockPos, or the casts fail.
        return checkBlocks((Entity) entity, (BlockPos) from, (BlockPos) to, blockMaterials);
    }

}
