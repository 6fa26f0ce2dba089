/*
 * Builds BodyRotController instances through a constructor that NmsProvider finds once, taking a
 * LivingEntity and a float limit, and that is cached in a static field.
 */
package itemsadder.block;

import itemsadder.m.NmsProvider;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.bukkit.entity.LivingEntity;

public class BodyRotControlFactory {
    static Constructor bodyControlCtor = null;

    /**
     * If no constructor is found this throws RuntimeException. An instantiation failure is logged
     * and null is returned, so callers must handle null.
     */
    public static BodyRotController createBodyController(LivingEntity mob, float limit) {
        if (bodyControlCtor == null) {
            bodyControlCtor = NmsProvider.findConstructorFor(BodyRotController.class, false, LivingEntity.class, float.class);
            if (bodyControlCtor == null)
                throw new RuntimeException("Failed to get constructor for the body controller.");
        }
        try {
            return (BodyRotController) bodyControlCtor.newInstance(mob, limit);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            PluginLogger.error("Error finding constructor for IBodyRotController", e);
        }
        return null;
    }
}
