package itemsadder.block;

import java.lang.reflect.Field;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.BodyRotationControl;

import org.bukkit.entity.LivingEntity;

/**
 * Installs a body rotation control on a mob: the control's mob field and the mob's control field
 * are written through reflection.
 */
public final class BodyRotFieldUpdater {
    public static void replaceControl(LivingEntity bukkitEntity, Field controlMobField, Field mobControlField, BodyRotationControl control, Mob mob) {
        try {
            controlMobField.setAccessible(true);
            mobControlField.setAccessible(true);
            controlMobField.set(control, mob);
            mobControlField.set(mob, control);
        } catch (IllegalAccessException e) {
            PluginLogger.error("Can't replace the body rotation control of " + bukkitEntity, e);
        }
    }
}
