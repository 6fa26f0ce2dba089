// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.entity): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class CraftLivingEntity extends CraftEntity implements LivingEntity {
    private double health = 20;
    private double maxHealth = 20;
    private boolean ai = true;
    private boolean collidable = true;
    private Player killer;
    private EntityDamageEvent lastDamageCause;
    private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<>();
    private final Map<Attribute, CraftAttributeInstance> attributes = new ConcurrentHashMap<>();
    private EntityEquipment equipment;

    public CraftLivingEntity(net.minecraft.world.entity.LivingEntity handle, EntityType type, UUID uuid, Location location) {
        super(handle, type, uuid, location);
    }

    @Override
    public net.minecraft.world.entity.LivingEntity getHandle() {
        return (net.minecraft.world.entity.LivingEntity) entity;
    }

    @Override
    public double getEyeHeight() {
        return height() * 0.85;
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, getEyeHeight(), 0);
    }

    @Override
    public Block getTargetBlockExact(int maxDistance) {
        Location eye = getEyeLocation();
        Vector dir = eye.getDirection();
        for (double d = 0; d <= maxDistance; d += 0.05) {
            Block b = eye.clone().add(dir.clone().multiply(d)).getBlock();
            if (!b.getType().isAir() && b.getType() != Material.WATER && b.getType() != Material.LAVA) return b;
        }
        return null;
    }

    @Override
    public Block getTargetBlock(java.util.Set<Material> transparent, int maxDistance) {
        Location eye = getEyeLocation();
        Vector dir = eye.getDirection();
        Block last = eye.getBlock();
        for (double d = 0; d <= maxDistance; d += 0.05) {
            last = eye.clone().add(dir.clone().multiply(d)).getBlock();
            boolean see = transparent == null ? last.getType().isAir() : transparent.contains(last.getType());
            if (!see) return last;
        }
        return last;
    }

    @Override
    public int getRemainingAir() {
        return 300;
    }

    @Override
    public int getMaximumAir() {
        return 300;
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public boolean hasLineOfSight(Entity other) {
        return other.getWorld() == getWorld();
    }

    @Override
    public void setRemoveWhenFarAway(boolean remove) {
    }

    @Override
    public EntityEquipment getEquipment() {
        if (equipment == null) equipment = new CraftEntityEquipment();
        return equipment;
    }

    @Override
    public boolean isGliding() {
        return false;
    }

    @Override
    public void setAI(boolean ai) {
        this.ai = ai;
    }

    @Override
    public boolean hasAI() {
        return ai;
    }

    @Override
    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    @Override
    public void setCanPickupItems(boolean pickup) {
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // an attribute the server doesn't know (null) is one the entity doesn't have
        return attribute == null ? null : attributes.computeIfAbsent(attribute, CraftAttributeInstance::new);
    }

    @Override
    public void damage(double amount) {
        damage(amount, null);
    }

    @Override
    public void damage(double amount, Entity source) {
        if (isInvulnerable()) return;
        setHealth(Math.max(0, health - amount));
        if (source instanceof Player p && health <= 0) killer = p;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth) throw new IllegalArgumentException("Health value (" + health + ") must be between 0 and " + maxHealth);
        this.health = health;
    }

    @Override
    public double getMaxHealth() {
        return maxHealth;
    }

    @Override
    public void setMaxHealth(double health) {
        maxHealth = health;
        if (this.health > health) this.health = health;
    }

    @Override
    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }

    @Override
    public void setLastDamageCause(EntityDamageEvent event) {
        lastDamageCause = event;
    }

    @Override
    public <T extends Projectile> T launchProjectile(Class<? extends T> projectile) {
        Location at = getEyeLocation();
        @SuppressWarnings("unchecked")
        T p = (T) getWorld().spawn(at, projectile);
        p.setShooter(this);
        p.setVelocity(at.getDirection());
        return p;
    }

    /** Equipment of a mob or armour stand: one item per slot. */
    public static class CraftEntityEquipment implements EntityEquipment {
        private final Map<EquipmentSlot, ItemStack> items = new ConcurrentHashMap<>();

        @Override
        public ItemStack getItem(EquipmentSlot slot) {
            ItemStack s = items.get(slot);
            return s == null ? new ItemStack(Material.AIR) : s.clone();
        }

        @Override
        public void setItem(EquipmentSlot slot, ItemStack item) {
            if (item == null) items.remove(slot);
            else items.put(slot, item.clone());
        }

        @Override
        public ItemStack getItemInMainHand() {
            return getItem(EquipmentSlot.HAND);
        }

        @Override
        public void setItemInMainHand(ItemStack item) {
            setItem(EquipmentSlot.HAND, item);
        }

        @Override
        public ItemStack getItemInOffHand() {
            return getItem(EquipmentSlot.OFF_HAND);
        }

        @Override
        public void setItemInOffHand(ItemStack item) {
            setItem(EquipmentSlot.OFF_HAND, item);
        }

        @Override
        public ItemStack getHelmet() {
            return getItem(EquipmentSlot.HEAD);
        }

        @Override
        public void setHelmet(ItemStack helmet) {
            setItem(EquipmentSlot.HEAD, helmet);
        }

        @Override
        public ItemStack[] getArmorContents() {
            return new ItemStack[] {getItem(EquipmentSlot.FEET), getItem(EquipmentSlot.LEGS), getItem(EquipmentSlot.CHEST), getHelmet()};
        }
    }

    public static class CraftAttributeInstance implements AttributeInstance {
        private final Attribute attribute;
        private double base;

        CraftAttributeInstance(Attribute attribute) {
            this.attribute = attribute;
        }

        @Override
        public Attribute getAttribute() {
            return attribute;
        }

        @Override
        public double getBaseValue() {
            return base;
        }

        @Override
        public void setBaseValue(double value) {
            base = value;
        }

        @Override
        public double getValue() {
            return base;
        }
    }
}
