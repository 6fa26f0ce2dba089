// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.entity): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.minecraft.server.level.ServerPlayer;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Instrument;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Note;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_21_R5.CraftServer;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.event.CraftEventFactory;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftInventoryView;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.PlayerInventory;
import standin.PermissionHolder;

/**
 * A player of the stand-in server. Made by the launcher; what is sent to the player (messages, titles) is printed
 * on the console as "[to name] text" and kept in order.
 */
public class CraftPlayer extends CraftLivingEntity implements Player {
    private final Server server;
    private final String name;
    private final CraftInventory.CraftInventoryPlayer inventory;
    private final CraftInventory.CraftInventoryCrafting craftingGrid;
    private final PermissionHolder permissions = new PermissionHolder(false);
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final Map<Material, Integer> cooldowns = new ConcurrentHashMap<>();
    private final java.util.Set<org.bukkit.NamespacedKey> discovered = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private InventoryView openView;
    private ItemStack cursor;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sneaking;
    private int foodLevel = 20;
    private float saturation = 5.0f;
    private volatile boolean online = true;

    public CraftPlayer(Server server, String name, UUID uuid, Location location) {
        super(new ServerPlayer(((CraftWorld) location.getWorld()).getHandle()), EntityType.PLAYER, uuid, location);
        this.server = server;
        this.name = name;
        this.inventory = new CraftInventory.CraftInventoryPlayer(this);
        this.craftingGrid = new CraftInventory.CraftInventoryCrafting(this, InventoryType.CRAFTING);
        this.openView = defaultView();
        ((CraftWorld) location.getWorld()).addEntity(this);
    }

    private InventoryView defaultView() {
        return new CraftInventoryView(this, craftingGrid, "Crafting");
    }

    @Override
    public ServerPlayer getHandle() {
        return (ServerPlayer) entity;
    }

    public PermissionHolder permissions() {
        return permissions;
    }

    /** Everything sent to this player, in order. */
    public List<String> received() {
        return received;
    }

    /** The connection ends (a quit, or a kick): PlayerQuitEvent, then the player leaves the online players and the world. */
    public void disconnect() {
        PlayerQuitEvent event = new PlayerQuitEvent(this, "§e" + name + " left the game");
        server.getPluginManager().callEvent(event);
        if (event.getQuitMessage() != null) server.getLogger().info(event.getQuitMessage());
        ((CraftServer) server).removePlayer(this);
        online = false;
        remove();
    }

    private void show(String kind, String text) {
        String line = "[" + kind + name + "] " + text;
        received.add(line);
        System.out.println(line);
    }

    @Override
    public void sendMessage(String message) {
        show("to ", ChatColor.stripColor(message));
    }

    @Override
    public void sendMessage(Component message) {
        show("to ", PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public void sendActionBar(Component message) {
        show("action bar to ", PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public void showTitle(Title title) {
        show("title to ", PlainTextComponentSerializer.plainText().serialize(title.title()) + " | "
            + PlainTextComponentSerializer.plainText().serialize(title.subtitle()));
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("title to ", ChatColor.stripColor(title == null ? "" : title) + " | " + ChatColor.stripColor(subtitle == null ? "" : subtitle));
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                CraftPlayer.this.sendMessage(BaseComponent.toPlainText(components));
            }
        };
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public boolean hasPermission(String perm) {
        return permissions.hasPermission(perm);
    }

    @Override
    public boolean isOp() {
        return permissions.isOp();
    }

    @Override
    public void setOp(boolean value) {
        permissions.setOp(value);
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean performCommand(String command) {
        return Bukkit.dispatchCommand(this, command);
    }

    @Override
    public void chat(String msg) {
        if (msg.startsWith("/")) {
            performCommand(msg.substring(1));
            return;
        }
        // As the server does: the chat event, then the message to each recipient as a chat packet (through the packet library).
        org.bukkit.event.player.AsyncPlayerChatEvent event = new org.bukkit.event.player.AsyncPlayerChatEvent(false, this, msg, new java.util.HashSet<>(server.getOnlinePlayers()));
        CraftEventFactory.callEvent(event);
        if (event.isCancelled()) return;
        String text = String.format(event.getFormat(), getDisplayName(), event.getMessage());
        System.out.println(text);
        for (Player recipient : event.getRecipients()) {
            com.comphenix.protocol.events.PacketContainer packet = new com.comphenix.protocol.events.PacketContainer(com.comphenix.protocol.PacketType.Play.Server.CHAT);
            packet.getModifier().write(5, net.minecraft.network.chat.Component.literal(text));
            com.comphenix.protocol.ProtocolLibrary.getProtocolManager().sendServerPacket(recipient, packet);
        }
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void kickPlayer(String message) {
        if (!online) return;
        show("kick ", ChatColor.stripColor(message));
        disconnect();
    }

    @Override
    public void setCompassTarget(Location loc) {
    }

    @Override
    public float getSaturation() {
        return saturation;
    }

    @Override
    public void setSaturation(float value) {
        saturation = value;
    }

    @Override
    public void kick(Component message) {
        kickPlayer(PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public int getPing() {
        return 0;
    }

    @Override
    public void updateInventory() {
    }

    @Override
    public boolean canSee(Player player) {
        return true;
    }

    @Override
    public void sendBlockChange(Location loc, BlockData block) {
    }

    @Override
    public void playNote(Location loc, Instrument instrument, Note note) {
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
        show("sound to ", sound + " volume " + volume + " pitch " + pitch);
    }

    @Override
    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
    }

    @Override
    public void playSound(Location location, String sound, SoundCategory category, float volume, float pitch) {
    }

    @Override
    public void stopSound(Sound sound, SoundCategory category) {
    }

    @Override
    public void stopSound(String sound, SoundCategory category) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count) {
    }

    @Override
    public void spawnParticle(Particle particle, double x, double y, double z, int count) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }

    @Override
    public void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView;
    }

    @Override
    public InventoryView openInventory(Inventory inv) {
        String title = inv instanceof CraftInventory c ? c.getTitle() : inv.getType().name();
        return open(new CraftInventoryView(this, inv, title));
    }

    private InventoryView open(InventoryView view) {
        if (openView.getTopInventory() != craftingGrid) closeInventory();
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        CraftEventFactory.callEvent(event);
        if (event.isCancelled()) return null;
        openView = view;
        if (view.getTopInventory() instanceof CraftInventory c) c.addViewer(this);
        return view;
    }

    @Override
    public InventoryView openMerchant(Merchant merchant, boolean force) {
        return open(new CraftInventoryView(this, new CraftInventory.CraftInventoryMerchant(merchant), "Merchant"));
    }

    @Override
    public void closeInventory() {
        InventoryView view = openView;
        if (view.getTopInventory() == craftingGrid) return;
        CraftEventFactory.callEvent(new InventoryCloseEvent(view));
        if (view.getTopInventory() instanceof CraftInventory c) c.removeViewer(this);
        openView = defaultView();
    }

    @Override
    public ItemStack getItemInHand() {
        return inventory.getItemInMainHand();
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(Material.AIR) : cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = item == null ? null : item.clone();
    }

    @Override
    public void setCooldown(ItemStack item, int ticks) {
        setCooldown(item.getType(), ticks);
    }

    @Override
    public void setCooldown(Material material, int ticks) {
        cooldowns.put(material, ticks);
    }

    @Override
    public int discoverRecipes(java.util.Collection<org.bukkit.NamespacedKey> recipes) {
        int added = 0;
        for (org.bukkit.NamespacedKey k : recipes) {
            if (discovered.add(k)) added++;
        }
        return added;
    }

    @Override
    public void openBook(ItemStack book) {
        show("book to ", String.valueOf(book));
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    /** For the launcher: fires PlayerGameModeChangeEvent as the server does. */
    public void setGameMode(GameMode mode) {
        if (mode == gameMode) return;
        PlayerGameModeChangeEvent event = new PlayerGameModeChangeEvent(this, mode);
        CraftEventFactory.callEvent(event);
        if (!event.isCancelled()) gameMode = mode;
    }

    @Override
    public int getFoodLevel() {
        return foodLevel;
    }

    @Override
    public void setFoodLevel(int value) {
        foodLevel = value;
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + name + "}";
    }

    @Override
    public void openBook(net.kyori.adventure.inventory.Book book) {
        StringBuilder pages = new StringBuilder();
        for (Component page : book.pages()) pages.append(PlainTextComponentSerializer.plainText().serialize(page)).append(" | ");
        show("book to ", pages.toString());
    }

    /** A player's equipment is its inventory, as on the real server. */
    @Override
    public org.bukkit.inventory.EntityEquipment getEquipment() {
        return (org.bukkit.inventory.EntityEquipment) inventory;
    }

    @Override
    public java.util.Set<org.bukkit.NamespacedKey> getDiscoveredRecipes() {
        return java.util.Set.copyOf(discovered);
    }
}
