/*
 * Gives static access to one EntityBridge and adds entity checks that need only the Bukkit API.
 * The bridge is made by NmsProvider when the single EntityHelper instance is first built, and
 * getApi and the static forwarding methods all reach it through getInstance. The other helpers
 * classify entity types by fixed lists, test sky exposure, and find or drop the item a projectile
 * stands for. Paper-only calls are guarded by PaperFlags.isPaper and by catching
 * NoSuchMethodError.
 */
package itemsadder.block;

import itemsadder.m.NmsProvider;
import org.bukkit.Material;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Egg;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.ThrownExpBottle;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;
import org.jetbrains.annotations.Nullable;

public final class EntityHelper {
    /**
     * Created once per EntityHelper, so with the singleton below there is one bridge for the
     * class.
     */
    private final EntityBridge api = NmsProvider.createInstance(EntityBridge.class);
    private static EntityHelper instance;

    EntityHelper() {
    }

    private static EntityHelper getInstance() {
        // The instance is built on first use and reused afterward.
        if (instance == null) {
            instance = new EntityHelper();
        }
        return instance;
    }

    public static EntityBridge getApi() {
        return getInstance().api;
    }

    public static void setArmorStandTick(ArmorStand armorStand, boolean canTick) {
        // Only Paper has setCanTick. On other servers, or on a Paper build without the method, the
        // call does nothing.
        if (!PaperFlags.isPaper) {
            return;
        }
        try {
            armorStand.setCanTick(canTick);
        }
        catch (NoSuchMethodError ignored) {}
    }

    public static void setEntityYaw(Entity entity, float yaw) {
        getInstance().api.setEntityYaw(entity, yaw);
    }

    public static void setEntityInvisible(Entity entity, boolean invisible) {
        getInstance().api.setEntityInvisible(entity, invisible);
    }

    public static void setEntityStep(Entity entity, float step) {
        getInstance().api.setEntityStep(entity, step);
    }

    @Deprecated
    public static void setEntityBoxSize(Entity entity, double width, double height, double depth) {
        getInstance().api.setEntityBoxSize(entity, width, height, depth);
    }

    @Deprecated
    public static void setEntityBounds(Entity entity, BoundingBox box) {
        getInstance().api.setEntityBounds(entity, box.getMinX(), box.getMaxX(), box.getMinY(), box.getMaxY(), box.getMinZ(), box.getMaxZ());
    }

    @Deprecated
    public static BoundingBox setEntityBox(Entity entity, double x1, double y1, double z1, double x2, double y2, double z2) {
        getInstance().api.setEntityBounds(entity, x1, y1, z1, x2, y2, z2);
        return entity.getBoundingBox();
    }

    public static boolean isFlyingMob(LivingEntity entity) {
        return switch (entity.getType()) {
            case BAT, BLAZE, ENDER_DRAGON, GHAST, PHANTOM, PARROT, VEX, WITHER -> true;
            default -> false;
        };
    }

    public static boolean isExposedUndead(Entity entity) {
        if (!EntityHelper.isUndeadType(entity.getType())) {
            return false;
        }
        // Sky light runs from 0 to 15, and only 12 to 15 counts as exposed, so a block at light 11
        // returns false.
        return entity.getLocation().getBlock().getLightFromSky() > 11;
    }

    public static boolean isUndeadType(EntityType type) {
        return switch (type) {
            case DROWNED, PHANTOM, SKELETON, STRAY, ZOMBIE, ZOMBIE_VILLAGER -> true;
            default -> false;
        };
    }

    public static void removeAndDropProjectile(Projectile projectile) {
        // The projectile is removed before the checks, so it is gone even when nothing drops.
        projectile.remove();
        // Arrows whose pickup status is anything but ALLOWED drop nothing. Other projectiles go on
        // to the item lookup, and a null item means no drop.
        if (projectile instanceof AbstractArrow arrow && arrow.getPickupStatus() != AbstractArrow.PickupStatus.ALLOWED) {
            return;
        }
        ItemStack item = ItemUtils.getProjectileItem(projectile);
        if (item != null) {
            LocationFormatter.dropStack(projectile.getLocation(), item);
        }
    }

    public static boolean isItemFrameMaterial(Material material) {
        return material == Material.ITEM_FRAME || material == Material.GLOW_ITEM_FRAME;
    }

    public static boolean isItemFrameType(EntityType entityType) {
        return entityType == EntityType.ITEM_FRAME || entityType == EntityType.GLOW_ITEM_FRAME;
    }

    public static boolean isArrowLike(Projectile projectile) {
        return switch (projectile.getType()) {
            case ARROW, SPECTRAL_ARROW, TRIDENT -> true;
            default -> false;
        };
    }

    public static @Nullable ItemStack getProjectileItem(Projectile projectile) {
        try {
            // Each listed type is cast to its Bukkit class to read the item it carries.
            switch (projectile.getType()) {
                case EXPERIENCE_BOTTLE: {
                    return ((ThrownExpBottle)projectile).getItem();
                }
                case POTION: {
                    return ((ThrownPotion)projectile).getItem();
                }
                case ENDER_PEARL: {
                    return ((EnderPearl)projectile).getItem();
                }
                case SNOWBALL: {
                    return ((Snowball)projectile).getItem();
                }
                case EGG: {
                    return ((Egg)projectile).getItem();
                }
                default: {
                    // Arrow-type projectiles use Paper's getItemStack when it is available and the
                    // bridge otherwise. Any other type returns null.
                    if (projectile instanceof AbstractArrow) {
                        if (PaperFlags.isPaper) {
                            return ((AbstractArrow)projectile).getItemStack();
                        }
                        return EntityHelper.getApi().getProjectileItemStack(projectile);
                    }
                    return null;
                }
            }
        }
        catch (NoSuchMethodError ignored) {
            return null;
        }
    }
}
