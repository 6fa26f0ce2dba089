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
import org.bukkit.craftbukkit.v1_21_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftEntity;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

public class RayTraceImpl1_21_R4 implements RayTraceBackend {
    /**
     * @param entity – сущность, нужна для level()
     * @param min    – минимальная точка (BlockPos)
     * @param max    – максимальная точка (BlockPos)
     * @param check  – набор искомых блоков
     * @return NOTHING      → всё воздух;
     * MATCHED_BLOCK  → нашли хотя бы один из check;
     * ANOTHER_BLOCK  → в области есть другие блоки, но из check нет.
     */
    public BlockTraceResult scanArea(Entity entity, BlockPos min, BlockPos max, HashSet check) {
        // флаг «в области только воздух», по умолчанию true
        boolean isAir = true;
        // Obtains the entity's level.
        Level world = entity.dV();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // If any chunk in the box is not loaded, nothing is scanned and the result is NOTHING, the
        // same as pure air.
        if (world.hasChunksAt(min, max)) {
            // Bounds are inclusive on all axes; min must not exceed max or the loops run zero
            // times.
            for (int x = min.getX(); x <= max.getX(); x++) {
                for (int y = min.getY(); y <= max.getY(); y++) {
                    for (int z = min.getZ(); z <= max.getZ(); z++) {
                        pos.set(x, y, z);
                        BlockState state = world.getBlockState(pos);
                        // если хотя бы один блок не воздух
                        if (!state.l()) {
                            isAir = false;
                            // совпал с искомым?
                            if (check.contains(state.getBlock())) {
                                // Returns on the first match, so the rest of the box is not read.
                                return BlockTraceResult.MATCHED_BLOCK;
                            }
                        }
                    }
                }
            }
        }

        // если все без исключений блоки были воздух
        if (isAir) {
            return BlockTraceResult.NOTHING;
        }
        // воздух не «только», но ни один не совпал
        return BlockTraceResult.ANOTHER_BLOCK;
    }

    /**
     * Проверяет блоки в пределах хитбокса сущности, расширенного на 0.001
     */
    @Override
    public BlockTraceResult checkEntity(org.bukkit.entity.Entity entity, HashSet check) {
        // Получаем nms entity
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        // Получаем AABB Entity в границах
        AABB collision = nmsEntity.cR();

        // The 0.001 margin pulls in blocks the hitbox only touches; e.g. minY 64.0 gives
        // floor(63.999) = 63, so the block underfoot is scanned.
        return scanArea(nmsEntity,
                new BlockPos(// нижний угол с небольшим запасом
                        Mth.floor((collision.minX) - 0.001D),
                        Mth.floor((collision.minY) - 0.001D),
                        Mth.floor((collision.minZ) - 0.001D)),
                new BlockPos(// верхний угол с небольшим запасом
                        Mth.floor((collision.maxX) + 0.001D),
                        Mth.floor((collision.maxY) + 0.001D),
                        Mth.floor((collision.maxZ) + 0.001D)
                ), check
        );
    }

    /**
     * Трассировка луча между двумя точками
     *
     * @param start                  Стартовая точка
     * @param end                    Конечная точка
     * @param ignoreNonCollidedShapes поставить false что бы проверить и NON_COLLISIONS например траву
     * @return точка попадания или null при промахе
     */
    @Nullable
    @Override
    public Vector raycast(Location start, Location end, boolean ignoreNonCollidedShapes) {
        // COLLIDER ignores shapes without collision, OUTLINE includes them; fluids are always hit,
        // and no entity is passed as context.
        BlockHitResult raytrace = ((CraftWorld) start.getWorld()).getHandle().clip(new ClipContext(
                new Vec3(start.getX(), start.getY(), start.getZ()),
                new Vec3(end.getX(), end.getY(), end.getZ()),
                ignoreNonCollidedShapes ? ClipContext.Block.COLLIDER :
                        ClipContext.Block.OUTLINE, ClipContext.Fluid.ANY, (Entity) null
        ));
        // A miss yields null rather than the end point.
        if (raytrace.d() == HitResult.Type.MISS) {
            return null;
        }
        return new Vector(raytrace.g().x, raytrace.g().y, raytrace.g().z);
    }

    @Override
    public BlockTraceResult checkArea(Object nmsEntity, Object pos1, Object pos2, HashSet blocks) {
        // The casts throw ClassCastException if the caller passes other types.
        return scanArea((Entity) nmsEntity, (BlockPos) pos1, (BlockPos) pos2, blocks);
    }
}
