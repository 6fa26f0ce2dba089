// Stand-in for the game server API (org.bukkit.entity): only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
    double getEyeHeight();

    Location getEyeLocation();

    Block getTargetBlockExact(int maxDistance);

    Block getTargetBlock(java.util.Set<org.bukkit.Material> transparent, int maxDistance);

    int getRemainingAir();

    int getMaximumAir();

    Player getKiller();

    boolean addPotionEffect(PotionEffect effect);

    boolean hasPotionEffect(PotionEffectType type);

    PotionEffect getPotionEffect(PotionEffectType type);

    void removePotionEffect(PotionEffectType type);

    boolean hasLineOfSight(Entity other);

    void setRemoveWhenFarAway(boolean remove);

    EntityEquipment getEquipment();

    boolean isGliding();

    void setAI(boolean ai);

    boolean hasAI();

    void setCollidable(boolean collidable);

    void setCanPickupItems(boolean pickup);

    AttributeInstance getAttribute(Attribute attribute);

    void damage(double amount);

    void damage(double amount, Entity source);

    double getHealth();

    void setHealth(double health);

    double getMaxHealth();

    void setMaxHealth(double health);

    EntityDamageEvent getLastDamageCause();

    void setLastDamageCause(EntityDamageEvent event);
}
