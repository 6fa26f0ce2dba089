// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO, rotA, timeOffs;
    public float aV, br, bs, bt, bu;
    /** Whether the entity is jumping (bB, bm and onGroundNoBlocks are the obfuscated callers' names). */
    public boolean jumping, bB, bm, onGroundNoBlocks;
    private float health = 20f;
    private final AttributeMap attributes = new AttributeMap();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public LivingEntity() {
    }

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public org.bukkit.craftbukkit.v1_21_R5.entity.CraftLivingEntity getBukkitLivingEntity() {
        return (org.bukkit.craftbukkit.v1_21_R5.entity.CraftLivingEntity) getBukkitEntity();
    }

    @Override
    public float getYHeadRot() { return yHeadRot; }
    @Override
    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }
    @Override
    public void setYBodyRot(float yBodyRot) { this.yBodyRot = yBodyRot; }

    public void setHealth(float health) { this.health = health; }
    public float getHealth() { return health; }

    public AttributeMap getAttributes() { return attributes; }
    public AttributeMap eW() { return attributes; }
    public AttributeMap eY() { return attributes; }
    public AttributeMap fa() { return attributes; }
    public AttributeMap fg() { return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public AttributeInstance g(Holder<Attribute> attribute) { return getAttribute(attribute); }
    public AttributeInstance h(Holder<Attribute> attribute) { return getAttribute(attribute); }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public LivingEntity ep() { return lastHurtByMob; }
    public LivingEntity er() { return lastHurtByMob; }
    public LivingEntity ew() { return lastHurtByMob; }
    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public int eq() { return lastHurtByMobTimestamp; }
    public int et() { return lastHurtByMobTimestamp; }
    public int ey() { return lastHurtByMobTimestamp; }

    public boolean isBaby() { return false; }
    public boolean e_() { return isBaby(); }
    public boolean g_() { return isBaby(); }
    public void hurtCurrentlyUsedShield(float damage) { }
}
