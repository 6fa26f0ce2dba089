/*
 * Static helpers for entities and display transformations, with no shared state. They format
 * entity type names and translation keys, and test whether a string names a BarStyle, BarColor or
 * EntityType constant. They apply direct damage after line-of-sight and LocationUtils.canDamage
 * checks, and build independent copies or identity values of Transformation.
 */
package itemsadder.block;

import org.apache.commons.lang.WordUtils;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class EntityUtils {
    public static String formatEntityName(EntityType entityType) {
        // For example, ZOMBIE_VILLAGER becomes "ZOMBIE VILLAGER", which capitalizeFully turns into
        // "Zombie Villager".
        return WordUtils.capitalizeFully(entityType.toString().replace("_", " "));
    }

    public static String getEntityTranslationKey(EntityType entityType) {
        // For example, ZOMBIE_VILLAGER gives "entity.minecraft.zombie_villager".
        return String.format("entity.minecraft.%s", entityType.toString().toLowerCase());
    }

    /**
     * valueOf is case-sensitive and throws for unknown names and for null; catching Exception
     * turns both into false, and the two checks below work the same way.
     */
    public static boolean isBarStyle(String name) {
        try {
            BarStyle.valueOf(name);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isBarColor(String name) {
        try {
            BarColor.valueOf(name);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isEntityType(String name) {
        try {
            EntityType.valueOf(name);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Line of sight is checked first, so canDamage is consulted only for a visible victim; the
     * damage is applied with no source entity.
     */
    public static boolean attackIfVisible(LivingEntity attacker, LivingEntity victim, double range, float damage) {
        if (!attacker.hasLineOfSight(victim)) {
            return false;
        }
        if (LocationUtils.canDamage(attacker, victim)) {
            victim.damage(damage);
            return true;
        }
        return false;
    }

    /**
     * Unlike attackIfVisible, there is no line-of-sight check, only canDamage.
     */
    public static boolean attackWithProjectile(Projectile attacker, LivingEntity victim, double range, float damage) {
        if (LocationUtils.canDamage(attacker, victim)) {
            victim.damage(damage);
            return true;
        }
        return false;
    }

    public static Transformation copyTransformation(Transformation transformation) {
        Vector3f translation = transformation.getTranslation();
        Quaternionf leftRotation = transformation.getLeftRotation();
        Vector3f scale = transformation.getScale();
        Quaternionf rightRotation = transformation.getRightRotation();
        // The translation, rotations and scale are built as new JOML objects, so changing the
        // copy's components cannot alter the original transformation.
        return new Transformation(new Vector3f(translation), new Quaternionf(leftRotation), new Vector3f(scale), new Quaternionf(rightRotation));
    }

    public static Transformation identityTransformation() {
        // Zero translation, identity quaternions and unit scale, which leave a display unchanged.
        return new Transformation(new Vector3f(0.0f, 0.0f, 0.0f), new Quaternionf(), new Vector3f(1.0f, 1.0f, 1.0f), new Quaternionf());
    }
}
