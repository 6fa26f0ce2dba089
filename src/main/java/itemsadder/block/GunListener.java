/*
 * Builds custom guns on vanilla arrows and crossbows. Right-clicks reach onGunInteract through the
 * registry's item event listener. A crossbow with no charged projectiles is reloaded from the
 * off-hand ammo. Otherwise, matching off-hand ammo fires an arrow, or for crossbows lets the
 * charged shot proceed, and runs GUN_SHOT actions, while missing ammo runs GUN_NO_AMMO actions.
 * Gun arrows carry metadata tags that onArrowHit, onArrowPickup and onCrossbowShoot use to break
 * fragile blocks, stop pickup and replace crossbow shots.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.player.PlayerPickupArrowEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.CrossbowMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;

public class GunListener implements ManagedListener {
  private final Plugin plugin;
  private final ItemRegistry registry;

  public GunListener(Plugin plugin, ItemRegistry registry) {
      this.plugin = plugin;
      this.registry = registry;
      EventRegistrar.register(this, plugin);

      registry.itemEventListener.registerHandler(new EventHandlerEntry(
          PlayerInteractEvent.class,
          (e, ci, handItem) -> onGunInteract((PlayerInteractEvent) e, ci, handItem)));
  }

  /**
   * Keys are players and values are the System.currentTimeMillis of the last accepted crossbow
   * click, stored as Long. Weak keys let unreferenced players drop out, and onPlayerQuit also
   * removes them.
   */
  private final Map shootCooldowns = Collections.synchronizedMap(new WeakHashMap());
  @EventHandler(priority = EventPriority.LOW)
  private void onPlayerQuit(PlayerQuitEvent event) {
    shootCooldowns.remove(event.getPlayer());
  }

  /**
   * Also matches by name, so any material whose name contains GLASS or ICE counts, such as
   * GLASS_PANE or PACKED_ICE.
   */
  public static boolean isBreakableByArrow(Material blockType) {
    String typeString = blockType.toString();

    return blockType == Material.LANTERN ||
        blockType == Material.GLOWSTONE ||
        blockType == Material.SEA_LANTERN ||
        blockType == Material.FLOWER_POT ||
        blockType == Material.REDSTONE_LAMP ||
        typeString.contains("GLASS") ||
        typeString.contains("ICE");
  }

  /**
   * Handles only arrows tagged IAProjectile. A block hit plays the block's step sound effect. For
   * breakable materials, the block becomes air without physics updates when the shooter named in
   * the playerName metadata may break it. The arrow is removed on every hit, block or entity.
   */
  @EventHandler(priority = EventPriority.LOW)
  public void onArrowHit(ProjectileHitEvent event) {
    if (event.getEntity() == null) {
      return;
    }
    if (event.getEntity().getType() != EntityType.ARROW) {
      return;
    }
    if (!event.getEntity().hasMetadata("IAProjectile")) {
      return;
    }

    Block block = event.getHitBlock();
    // No block when an entity was hit
    if (block != null) {
      block.getWorld().playEffect(block.getLocation(), Effect.STEP_SOUND, block.getType());

      if (isBreakableByArrow(block.getType())) {
        Player shooter = Bukkit.getServer().getPlayer(event.getEntity().getMetadata("playerName").get(0).asString());
        if (LocationUtils.canBreak(block, shooter)) {
          block.setType(Material.AIR, false);
        }
      }
    }

    // Remove the projectile after impact
    event.getEntity().remove();
  }

  /**
   * Only checks the shooter's main hand. The vanilla shot is cancelled and replaced by a new arrow
   * with the same velocity and the tags that onArrowHit and onArrowPickup look for.
   */
  @EventHandler(ignoreCancelled = true)
  void onCrossbowShoot(EntityShootBowEvent event) {
    if (event.getEntityType() != EntityType.PLAYER) {
      return;
    }
    ItemStack handItem = ((Player)event.getEntity()).getInventory().getItemInMainHand();
    if (handItem.getType() != Material.CROSSBOW) {
      return;
    }

    CustomItem ci = registry.getCustomItem(handItem);
    if (ci == null) {
      return;
    }
    if (!ci.behaviours.hasBehaviour("gun")) {
      return;
    }

    event.setCancelled(true);
    // Spawn custom arrow
    Arrow arrow = (Arrow) event.getEntity().launchProjectile(Arrow.class);
    PacketManager.sendDestroyToAll(arrow);

    arrow.setVelocity(event.getProjectile().getVelocity());
    arrow.setMetadata("no_pickup", new FixedMetadataValue(plugin, true));
    arrow.setMetadata("IAProjectile", new FixedMetadataValue(plugin, true));
    arrow.setMetadata("playerName", new FixedMetadataValue(plugin, event.getEntity().getName()));
  }

  /**
   * Tagged arrows are removed instead of being picked up.
   */
  @EventHandler
  public void onArrowPickup(PlayerPickupArrowEvent event) {
    if(event.isCancelled()) return;
    if (event.getArrow().hasMetadata("no_pickup")) {
      event.setCancelled(true);
      event.getArrow().remove();
    }
  }

  @Cooldown
  public void onGunInteract(PlayerInteractEvent event, CustomItem ci, ItemStack handItem) {
    if(ItemUtils.isOffHandInteract(event)) {
      return;
    }
    if (event.getAction() != Action.RIGHT_CLICK_BLOCK && event.getAction() != Action.RIGHT_CLICK_AIR) {
      return;
    }
    Player player = event.getPlayer();
    ItemStack offhandItem = event.getPlayer().getInventory().getItemInOffHand();
    if(!ci.behaviours.hasBehaviour("gun")) {
      return;
    }

    GunBehaviour gun = (GunBehaviour) ci.behaviours.getBehaviour("gun");
    // Avoid firing twice
    if (handItem.getType() == Material.CROSSBOW) {
      if (isShootOnCooldown(player)) {
        event.setUseItemInHand(Event.Result.DENY);
        return;
      }
    }
    ItemStack ammoItem = gun.item;

    // Reloading is tried only when the off hand holds no firework rocket.
    if (event.getPlayer().getInventory().getItemInOffHand().getType() != Material.FIREWORK_ROCKET) {
      // No rocket in offhand, try to reload
      if (handItem.getType() == Material.CROSSBOW) {
        CrossbowItem crossbowItem = (CrossbowItem) ci;
        CrossbowMeta meta = (CrossbowMeta) handItem.getItemMeta();

        if (!meta.hasChargedProjectiles()) {
          event.setCancelled(true);
          // A gun with no ammo item reloads freely; otherwise the off-hand item must be similar to
          // it. Charged projectiles are reset to one arrow, or to three with multishot when
          // crossbowItem.glowing is set. The unbreakable flag switches the projectile to a
          // firework rocket.
          if (ammoItem == null || ammoItem.isSimilar(offhandItem)) {
            Material arrowType = Material.ARROW;
            if (crossbowItem.unbreakable) {
              arrowType = Material.FIREWORK_ROCKET;
            }
            meta.setChargedProjectiles(new ArrayList<>());
            meta.addChargedProjectile(PathUtils.withId(new ItemStack(arrowType), "itemsadder-arrow-1"));
            if (crossbowItem.glowing) {
              meta.addChargedProjectile(PathUtils.withId(new ItemStack(arrowType), "itemsadder-arrow-2"));
              meta.addChargedProjectile(PathUtils.withId(new ItemStack(arrowType), "itemsadder-arrow-3"));
              meta.addEnchant(Enchantment.MULTISHOT, 1, true);
              meta.setEnchantmentGlintOverride(false);
            }
            else if (meta.hasEnchant(Enchantment.MULTISHOT)){
              meta.removeEnchant(Enchantment.MULTISHOT);
              meta.setEnchantmentGlintOverride(false);
            }

            event.getPlayer().getItemInHand().setItemMeta(meta);
            // Reloading consumes ammo and runs GUN_RELOAD actions, then returns so the same click
            // does not also fire.
            ItemUtils.consumeArrow(event.getPlayer());
            ci.runAction(
                event.getPlayer(),
                EquipState.GUN_RELOAD,
                action -> ((ItemAction)action).handle(event, ci, handItem));
            return;
          }
        }
      }
    }

    // Past the reload branch, a gun without an ammo item does nothing.
    if(ammoItem == null) {
      return;
    }
    boolean customAmmo = ammoItem instanceof CustomItem;
    // Try out custom items matching features
    if (customAmmo && CustomItem.matches(ammoItem, offhandItem) || !customAmmo && ammoItem.getType() == offhandItem.getType()) {
      if (customAmmo && CustomItem.matches(ammoItem, offhandItem) || !customAmmo && ammoItem.getType() == offhandItem.getType()) {
        // Crossbows launch nothing here; their charged vanilla shot is replaced in
        // onCrossbowShoot. Other guns spawn a tagged arrow, consume ammo and fire a
        // PlayerItemDamageEvent of 1 when the item is damageable.
        if(handItem.getType() != Material.CROSSBOW) {
          Entity proj = player.launchProjectile(Arrow.class);
          PacketManager.sendDestroyToAll(proj);

          proj.setMetadata("no_pickup", new FixedMetadataValue(plugin, true));
          proj.setMetadata("IAProjectile", new FixedMetadataValue(plugin, true));
          proj.setMetadata("playerName", new FixedMetadataValue(plugin, player.getName()));
          ItemUtils.consumeArrow(event.getPlayer());

          if(ItemUtils.isDamageable(handItem)) {
            PlayerItemDamageEvent brokenEvent = new PlayerItemDamageEvent(player, handItem, 1);
            Bukkit.getPluginManager().callEvent(brokenEvent);
          }
        }

        ci.runAction(
            player,
            EquipState.GUN_SHOT,
              action -> ((ItemAction)action).handle(event, ci, handItem));
      }
      return;
    }

    // Reached only when the off hand holds no matching ammo.
    ci.runAction(
        player,
          EquipState.GUN_NO_AMMO,
          action -> ((ItemAction)action).handle(event, ci, handItem));
  }

  /**
   * Returns true while the stored shot is under 500 ms old. Otherwise it stores the current time
   * and returns false, so only accepted clicks reset the timer. With clicks at 0 and 400 ms, the
   * second is refused and 0 stays stored, so a click at 600 ms is accepted.
   */
  private boolean isShootOnCooldown(Player player) {
    if (this.shootCooldowns.containsKey(player)) {
      long lastShotTime = (Long) this.shootCooldowns.get(player);
      if (System.currentTimeMillis() - lastShotTime < 500L) {
        return true;
      }
    }

    this.shootCooldowns.put(player, System.currentTimeMillis());
    return false;
  }
}
