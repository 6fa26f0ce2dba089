package itemsadder.block;

import itemsadder.m.NmsProvider;
import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

/**
 * Static facade over a lazily created backend shared by all callers.
 */
public final class RayTrace {
    private static RayTrace instance;
    private final RayTraceBackend backend;

    RayTrace() {
        // The backend is picked once per instance; if the factory fails, construction fails and
        // instance stays null.
        backend = NmsProvider.createInstance(RayTraceBackend.class);
    }

    private static RayTrace getInstance() {
        // Lazy init without synchronization, so two threads racing here may each build a RayTrace.
        if (instance == null) {
            instance = new RayTrace();
        }
        return instance;
    }

    /**
     * Выпускает луч из точки start к end.
     * без учета NON_COLLISIONS вроде травы
     *
     * @param start Стартовая позиция
     * @param end   Конечная позиция
     * @return Результат трассировки
     */
    @Nullable
    public static Vector rayTrace(Location start, Location end) {
        // Passing true skips shapes without collision, such as grass.
        return rayTraceMode(start, end, true);
    }

    /**
     * Выпускает луч из точки start к end.
     *
     * @param start                  Стартовая позиция
     * @param end                    Конечная позиция
     * @param ignoreNonCollidedShapes поставить false что бы проверить и NON_COLLISIONS например траву
     * @return Результат трассировки
     */
    @Nullable
    public static Vector rayTraceMode(Location start, Location end, boolean ignoreNonCollidedShapes) {
        // Returns null when the ray hits nothing between start and end.
        return getInstance().backend.raycast(start, end, ignoreNonCollidedShapes);
    }

    /**
     * Выпускает луч из точки start заданной length в направлении view
     * без учета NON_COLLISIONS вроде травы
     *
     * @param start  Стартовая позиция
     * @param length Длина
     * @return Результат трассировки
     */
    @Nullable
    public static Vector rayTraceDistance(Location start, double length) {
        return rayTraceDistanceMode(start, length, true);
    }

    /**
     * Выпускает луч из точки start заданной length в направлении view
     *
     * @param start                  Стартовая позиция
     * @param length                 Длина
     * @param ignoreNonCollidedShapes поставить false что бы проверить и NON_COLLISIONS например траву
     * @return Результат трассировки
     */
    @Nullable
    public static Vector rayTraceDistanceMode(Location start, double length, boolean ignoreNonCollidedShapes) {
        // Cloned so the caller's Location is not shifted by add.
        Location end = start.clone();
        // Normalizing makes length the distance in blocks regardless of the stored direction's
        // magnitude; e.g. length 5 from (0,64,0) looking along +X ends at (5,64,0).
        end.add(start.getDirection().normalize().multiply(length));
        return rayTraceMode(start, end, ignoreNonCollidedShapes);
    }

    /**
     * Проверяет, какие блоки находятся в пределах хитбокса сущности.
     *
     * @param entity сущность
     * @param check проверяемые блоки
     * @return результат проверки
     */
    public static BlockTraceResult checkEntity(org.bukkit.entity.Entity entity, HashSet check) {
        // Delegates the hitbox scan to the version-specific backend.
        return getInstance().backend.checkEntity(entity, check);
    }
}
