/*
 * Describes a furniture item spawned as an armor stand that acts as a rideable vehicle, with step
 * and sit heights, forward, jump and fly speeds, fuel limits and smoke settings. Fuel items
 * registered through addFuelItem form an ordered list. hasItem, getFuelAmount and getItemResult
 * scan that list and answer from the first entry whose stack isSimilar to the given one.
 * storeItemId marks the entity with the "vehicle" behaviour string in its persistent data, and
 * isVehicle reads it back. restoreVehicle reapplies step height and dimensions to an entity found
 * as a vehicle.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

public class ArmorStandVehicle extends FurnitureItem {
    final float stepHeight;
    final float sitHeight;
    /**
     * These initial values never survive construction, because the only constructor assigns every
     * one of them from its arguments.
     */
    float forwardSpeed = 0.0F;
    float jumpSpeed = 0.0F;
    float flySpeed = 0.0F;
    Vector hitBox;
    int startFuel = 60;
    int maxFuel = 300;
    public static final String VEHICLE_TAG = "vehicle";
    public static final NamespacedKey vehicleKey = new NamespacedKey("itemsadder", "vehicle");
    /**
     * Raw list of VehicleFuelItem entries where order matters: if two entries have similar stacks,
     * only the earlier one is ever matched. getFuelItems hands out this same list object, so
     * changes made through it affect the lookups.
     */
    public final List fuelItems = new ArrayList();
    int smokeAmount;
    Vector smokeOffset;

    /**
     * Until this is called, smokeAmount is 0 and getSmokeOffset returns null.
     */
    public void setSmoke(int smokeAmount, double x, double y, double z) {
        this.smokeAmount = smokeAmount;
        this.smokeOffset = new Vector(x, y, z);
    }

    public Vector getSmokeOffset() {
        return this.smokeOffset;
    }

    public int getSmokeAmount() {
        return this.smokeAmount;
    }


    public float getStepHeight() {
        return this.stepHeight;
    }

    public float getSitHeight() {
        return this.sitHeight;
    }

    public float getForwardSpeed() {
        return this.forwardSpeed;
    }

    public float getJumpSpeed() {
        return this.jumpSpeed;
    }

    public float getFlySpeed() {
        return this.flySpeed;
    }

    public int getStartFuel() {
        return this.startFuel;
    }

    public int getMaxFuel() {
        return this.maxFuel;
    }

    /**
     * Duplicates are not rejected; the argument is returned unchanged so the caller can keep
     * configuring it.
     */
    public VehicleFuelItem addFuelItem(VehicleFuelItem fuelItem) {
        this.fuelItems.add(fuelItem);
        return fuelItem;
    }

    public List getFuelItems() {
        return this.fuelItems;
    }

    public boolean hasItem(ItemStack item) {
        for(Object entry : this.fuelItems) {
            VehicleFuelItem fuelItem = (VehicleFuelItem)entry;
            // isSimilar ignores stack size, so a stack of 1 and a stack of 64 of the same item
            // both match.
            if(fuelItem.itemStack.isSimilar(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns 0 when nothing matches, which looks the same as a real match with fuel amount 0.
     */
    public int getFuelAmount(ItemStack item) {
        for(Object entry : this.fuelItems) {
            VehicleFuelItem fuelItem = (VehicleFuelItem)entry;
            if(fuelItem.itemStack.isSimilar(item)) {
                return fuelItem.fuel;
            }
        }

        return 0;
    }

    @Nullable
    public ItemStack getItemResult(ItemStack fuel) {
        for(Object entry : this.fuelItems) {
            VehicleFuelItem fuelItem = (VehicleFuelItem)entry;
            if(fuelItem.itemStack.isSimilar(fuel)) {
                // Returns the first matching entry's remainder; null also comes back when no entry
                // matches.
                return fuelItem.remainder;
            }
        }

        return null;
    }

    public static void restoreVehicle(Entity entity) {
        ArmorStandVehicle vehicle = (ArmorStandVehicle) getFurniture(entity, "vehicle");
        if(vehicle != null) {
            // Nothing happens when the entity is not found as a vehicle.
            vehicle.updateHitbox(entity);
        }
    }

    @Override public void updateHitbox(Entity entity) {
        // Restores the step height to stepHeight and puts the bounding box back to the stored box
        // size.
        EntityHelper.setEntityStep(entity, this.stepHeight);
        EntityHelper.getApi().setEntityDimensions(entity, this.scaleX, this.scaleZ);
    }

    @Override public void storeItemId(Entity entity, CustomItem item) {
        super.storeItemId(entity, item);
        // Written after the parent's storeItemId; isVehicle relies on this exact string under
        // placeableBehaviourKey.
        entity.getPersistentDataContainer().set(placeableBehaviourKey, PersistentDataType.STRING, "vehicle");
        entity.setCustomName("ItemsAdder_vehicle");
        entity.setCustomNameVisible(false);
    }

    public ArmorStandVehicle(CustomItem owner, boolean fixedRotation, boolean small, float stepHeight, float sitHeight, float forwardSpeed, float jumpSpeed, float flySpeed, int startFuel, int maxFuel) {
        super(owner, EntityType.ARMOR_STAND, fixedRotation, small);
        this.stepHeight = stepHeight;
        this.sitHeight = sitHeight;
        this.forwardSpeed = forwardSpeed;
        this.jumpSpeed = jumpSpeed;
        this.flySpeed = flySpeed;
        this.startFuel = startFuel;
        this.maxFuel = maxFuel;
        this.hitBox = new Vector(0.5D, 0.5D, 0.5D);
    }

    public static boolean isVehicle(Entity entity) {
        String behaviour = entity.getPersistentDataContainer().get(ArmorStandVehicle.placeableBehaviourKey, PersistentDataType.STRING);
        // An entity without the tag yields null and counts as not a vehicle, as does any other
        // stored string.
        return behaviour == null ? false : behaviour.equals("vehicle");
    }
}
