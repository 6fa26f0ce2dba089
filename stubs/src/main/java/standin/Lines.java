// Stand-in for the game server's host side: the launcher's input lines (players acting, printing state).
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Furnace;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_21_R5.CraftServer;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftTrident;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftInventoryView;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Trident;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.CrafterCraftEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.FurnaceBurnEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.FurnaceStartSmeltEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.BlastingRecipe;
import org.bukkit.inventory.CookingRecipe;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.SmokingRecipe;
import org.bukkit.util.Vector;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.WrappedEnumEntityUseAction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;

/**
 * One line, one action. Each player action fires the events the real server fires, in its order,
 * and applies the outcome when no listener cancelled it. Anything else is a console command.
 */
final class Lines {
    static final String HELP = String.join("\n",
            "Launcher lines (anything else is a console command):",
            "  join <player> [op]                     a player joins (PlayerJoinEvent)",
            "  quit <player>                          a player quits (PlayerQuitEvent)",
            "  cmd <player> <command line>            the player runs a command (PlayerCommandPreprocessEvent)",
            "  use <player> right|left                the item in hand, in the air (PlayerInteractEvent; left: PlayerAnimationEvent);",
            "                                         right with an armour piece puts it on, swapping with what was worn",
            "  use <player> right|left <x> <y> <z> <face>   on a block face (left starts digging); right with a block item places it",
            "  place <player> <x> <y> <z> <face>      places the held block against that face (BlockPlaceEvent)",
            "  break <player> <x> <y> <z>             breaks a block (dig start packet, PlayerInteractEvent, BlockBreakEvent)",
            "  dig <player> <x> <y> <z> start|stop|abort   sends only the dig packet (start also fires PlayerInteractEvent)",
            "  click <player> <entity id|uuid>        right-clicks an entity (use-entity packets, PlayerInteractAtEntityEvent, PlayerInteractEntityEvent)",
            "  hit <player> <entity id|uuid> [damage] hits an entity (use-entity packet, EntityDamageByEntityEvent; EntityDeathEvent when it dies); an id only",
            "                                         the client knows (a packet-made entity) gets the packets alone",
            "  eat <player>                           eats or drinks the item in hand (PlayerItemConsumeEvent, FoodLevelChangeEvent)",
            "  shoot <player>                         shoots the bow in hand with an arrow of the inventory (EntityShootBowEvent, ProjectileLaunchEvent)",
            "                                         or throws the trident in hand (ProjectileLaunchEvent)",
            "  drop <player>                          drops the item in hand (PlayerDropItemEvent); prints it, with its glow and glow team",
            "  swap <player>                          swaps the items of the two hands (PlayerSwapHandItemsEvent)",
            "  fish <player> <item>                   casts the rod and reels in a catch of that item (PlayerFishEvent FISHING, CAUGHT_FISH)",
            "  burn <x> <y> <z>                       the furnace there lights the fuel in its fuel slot (FurnaceBurnEvent)",
            "  fuel <player> <x> <y> <z>              puts the held item in the fuel slot of the furnace there (no click events)",
            "  smelt <player> <x> <y> <z>             swaps the held item (if any) with the input of the furnace there; the server's first",
            "                                         matching cooking recipe smelts one (FurnaceStartSmeltEvent, FurnaceSmeltEvent); prints the furnace",
            "  slot <player> <raw slot> [shift]       clicks a slot of the open inventory (InventoryClickEvent): picks the item up, or moves it across",
            "  anvil <player> <item>                  the two hands' items in an anvil, whose result the game made that item (PrepareAnvilEvent);",
            "                                         prints the result the listeners leave",
            "  craft <player> <item|air> x9           opens a crafting table with that 3x3 grid, each item one of the player's (or a new one;",
            "                                         no click events); the recipe list's match makes the result (PrepareItemCraftEvent),",
            "                                         printed as the listeners leave it; 'slot <player> 0' takes it",
            "  pack <player> <status>                 answers the resource pack prompt (PlayerResourcePackStatusEvent)",
            "  input <player> [forward|backward|left|right|jump|sneak|sprint ...]   the keys held (player input packet); none: all released; sneak puts a rider off",
            "  book <player> <recipe id> [shift]   a click on that recipe in the recipe book (place recipe packet)",
            "  crafter <x> <y> <z> <recipe id>   the crafter at that block crafts that recipe (CrafterCraftEvent)",
            "  spawn <type> <x> <y> <z>               the game spawns a mob naturally (CreatureSpawnEvent, reason NATURAL)",
            "  slime <world>                          the world is a slime world (the slime-world server API lists it as loaded)",
            "  tab <command line>                     prints the console's tab completion of the line (end it with a space for a new word)",
            "  inv <player>                           prints the player's inventory",
            "  block <x> <y> <z> [world]              prints a block",
            "  near <x> <y> <z> <radius> [world]      prints the entities near a place",
            "  sent <player>                          prints the packets and messages sent to the player",
            "  wait <ticks>                           holds the next lines while the server ticks",
            "  stop                                   disables the plug-ins and exits");

    private final CraftServer server;
    int waitTicks;

    Lines(CraftServer server) {
        this.server = server;
    }

    void run(String raw) {
        String line = raw.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] a = line.split("\\s+");
        try {
            switch (a[0].toLowerCase(Locale.ROOT)) {
                case "help" -> Console.print(HELP + "\nCommands: " + String.join(", ", server.getCommandLabels()));
                case "stop" -> server.shutdown();
                case "wait" -> waitTicks = Integer.parseInt(a[1]);
                case "join" -> join(a[1], a.length > 2 && a[2].equalsIgnoreCase("op"));
                case "quit" -> quit(player(a[1]));
                case "cmd" -> command(player(a[1]), line.split("\\s+", 3)[2]);
                case "use" -> use(player(a[1]), a[2].equalsIgnoreCase("left"), a.length > 6 ? block(player(a[1]).getWorld(), a, 3) : null, a.length > 6 ? face(a[6]) : null);
                case "place" -> use(player(a[1]), false, block(player(a[1]).getWorld(), a, 2), face(a[5]));
                case "break" -> breakBlock(player(a[1]), block(player(a[1]).getWorld(), a, 2));
                case "dig" -> dig(player(a[1]), block(player(a[1]).getWorld(), a, 2), BlockFace.UP, ServerboundPlayerActionPacket.Action.valueOf(a[5].toUpperCase(Locale.ROOT) + "_DESTROY_BLOCK"));
                case "click" -> click(player(a[1]), a[2]);
                case "hit" -> hit(player(a[1]), a[2], a.length > 3 ? d(a[3]) : 1.0);
                case "spawn" -> spawnNaturally(EntityType.valueOf(a[1].toUpperCase(Locale.ROOT)), new Location(server.getWorlds().getFirst(), d(a[2]), d(a[3]), d(a[4])));
                case "eat" -> eat(player(a[1]));
                case "shoot" -> shoot(player(a[1]));
                case "drop" -> drop(player(a[1]));
                case "swap" -> swap(player(a[1]));
                case "fish" -> fish(player(a[1]), Material.valueOf(a[2].toUpperCase(Locale.ROOT)));
                case "burn" -> burn(block(server.getWorlds().getFirst(), a, 1));
                case "fuel" -> fuel(player(a[1]), block(player(a[1]).getWorld(), a, 2));
                case "smelt" -> smelt(player(a[1]), block(player(a[1]).getWorld(), a, 2));
                case "slot" -> slot(player(a[1]), Integer.parseInt(a[2]), a.length > 3 && a[3].equalsIgnoreCase("shift"));
                case "anvil" -> anvil(player(a[1]), Material.valueOf(a[2].toUpperCase(Locale.ROOT)));
                case "craft" -> craft(player(a[1]), List.of(a).subList(2, a.length));
                case "input" -> input(player(a[1]), List.of(a).subList(2, a.length));
                case "crafter" -> crafter(block(server.getWorlds().getFirst(), a, 1), a[4]);
                case "book" -> ProtocolLibrary.getProtocolManager().receiveClientPacket(player(a[1]), new PacketContainer(PacketType.Play.Client.AUTO_RECIPE,
                        new net.minecraft.network.protocol.game.ServerboundPlaceRecipePacket(0, net.minecraft.resources.ResourceLocation.parse(a[2]), a.length > 3 && a[3].equalsIgnoreCase("shift"))), true);
                case "pack" -> Bukkit.getPluginManager().callEvent(new PlayerResourcePackStatusEvent(player(a[1]), new UUID(0, 0), PlayerResourcePackStatusEvent.Status.valueOf(a[2].toUpperCase(Locale.ROOT))));
                case "slime" -> com.infernalsuite.asp.api.AdvancedSlimePaperAPI.instance().addLoadedWorld(world(a[1]).getName());
                case "tab" -> tab(raw.stripLeading().substring(4));
                case "inv" -> printInventory(player(a[1]));
                case "block" -> printBlock(block(a.length > 4 ? world(a[4]) : server.getWorlds().getFirst(), a, 1));
                case "near" -> printNear(new Location(a.length > 5 ? world(a[5]) : server.getWorlds().getFirst(), d(a[1]), d(a[2]), d(a[3])), d(a[4]));
                case "sent" -> printSent(player(a[1]));
                default -> console(line);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            Console.print("Bad line '" + line + "': " + e.getMessage() + " (type help)");
        } catch (Throwable e) {
            server.getLogger().log(java.util.logging.Level.SEVERE, "Line '" + line + "' failed", e);
        }
    }

    // ---- lookups ----

    private Player player(String name) {
        for (Player p : server.getOnlinePlayers()) if (p.getName().equalsIgnoreCase(name)) return p;
        throw new IllegalArgumentException("no player " + name + " online");
    }

    private World world(String name) {
        World w = server.getWorld(name);
        if (w == null) throw new IllegalArgumentException("no world " + name);
        return w;
    }

    private static Block block(World world, String[] a, int i) {
        return world.getBlockAt(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private static BlockFace face(String s) {
        return BlockFace.valueOf(s.toUpperCase(Locale.ROOT));
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    /** A world entity by id or UUID; null when no world holds it. */
    private Entity entity(String idOrUuid) {
        for (World w : server.getWorlds()) {
            for (Entity e : w.getEntities()) {
                if (String.valueOf(e.getEntityId()).equals(idOrUuid) || e.getUniqueId().toString().equalsIgnoreCase(idOrUuid)) return e;
            }
        }
        return null;
    }

    private static void crafter(Block block, String recipe) {
        org.bukkit.inventory.CraftingRecipe found = (org.bukkit.inventory.CraftingRecipe) Bukkit.getRecipe(org.bukkit.NamespacedKey.fromString(recipe));
        CrafterCraftEvent event = new CrafterCraftEvent(block, found, found.getResult());
        Console.print("Crafter at " + block.getX() + " " + block.getY() + " " + block.getZ() + ": " + (call(event) ? event.getResult() : "nothing"));
    }

    private static boolean call(org.bukkit.event.Event event) {
        Bukkit.getPluginManager().callEvent(event);
        return !(event instanceof org.bukkit.event.Cancellable c) || !c.isCancelled();
    }

    private static boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR;
    }

    // ---- actions ----

    private void tab(String buffer) {
        String[] parts = buffer.split(" ", -1);
        org.bukkit.command.PluginCommand command = server.getPluginCommand(parts[0]);
        Console.print("Completions: " + (command == null ? List.of() : command.tabComplete(server.getConsoleSender(), parts[0], java.util.Arrays.copyOfRange(parts, 1, parts.length))));
    }

    private void console(String line) {
        ServerCommandEvent event = new ServerCommandEvent(server.getConsoleSender(), line);
        if (call(event)) server.dispatchCommand(server.getConsoleSender(), event.getCommand());
    }

    private void join(String name, boolean op) {
        if (server.getPlayer(name) != null && server.getPlayer(name).getName().equalsIgnoreCase(name)) throw new IllegalArgumentException(name + " is already online");
        World world = server.getWorlds().getFirst();
        Location spawn = new Location(world, 0.5, world.getHighestBlockYAt(0, 0) + 1, 0.5);
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        CraftPlayer player = new CraftPlayer(server, name, uuid, spawn);
        player.setOp(op);
        server.addPlayer(player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, "§e" + name + " joined the game");
        call(event);
        if (event.getJoinMessage() != null) server.getLogger().info(event.getJoinMessage());
    }

    private void quit(Player player) {
        ((CraftPlayer) player).disconnect();
    }

    void quitAll() {
        for (Player p : new ArrayList<>(server.getOnlinePlayers())) quit(p);
    }

    private void command(Player player, String commandLine) {
        String message = commandLine.startsWith("/") ? commandLine : "/" + commandLine;
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message);
        if (call(event)) server.dispatchCommand(player, event.getMessage().substring(1));
    }

    /** Left or right click with the main hand, in the air (block null) or on a block face. */
    private void use(Player player, boolean left, Block block, BlockFace face) {
        ItemStack item = player.getInventory().getItemInMainHand();
        if (block != null) {
            // a client looks at what it clicks: the player turns to the centre of the clicked face
            Vector to = block.getLocation().add(0.5 + face.getModX() * 0.5, 0.5 + face.getModY() * 0.5, 0.5 + face.getModZ() * 0.5).toVector().subtract(player.getEyeLocation().toVector());
            player.setRotation((float) Math.toDegrees(Math.atan2(-to.getX(), to.getZ())), (float) Math.toDegrees(Math.atan2(-to.getY(), Math.hypot(to.getX(), to.getZ()))));
        }
        if (left) {
            // the client starts digging a block it hits; swinging at the air reaches the server as the arm swing
            if (block != null) dig(player, block, face, ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK);
            else call(new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR, isEmpty(item) ? null : item, null, BlockFace.SELF, EquipmentSlot.HAND));
            call(new PlayerAnimationEvent(player, PlayerAnimationType.ARM_SWING));
            return;
        }
        // an empty hand in the air sends nothing
        if (block == null && isEmpty(item)) return;
        Action action = block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK;
        PlayerInteractEvent event = new PlayerInteractEvent(player, action, isEmpty(item) ? null : item, block, block == null ? BlockFace.SELF : face, EquipmentSlot.HAND);
        boolean allowed = call(event);
        if (allowed && block != null && !isEmpty(item) && item.getType().isBlock()) place(player, item, block, face);
        else if (block == null && event.useItemInHand() != org.bukkit.event.Event.Result.DENY && armourSlot(item.getType()) != null) wear(player, item, armourSlot(item.getType()));
    }

    /** The slot an armour piece goes to (the game's equippable helmets, chestplates, elytra, leggings and boots), or null. */
    private static EquipmentSlot armourSlot(Material type) {
        String name = type.name();
        return name.endsWith("_HELMET") ? EquipmentSlot.HEAD : name.endsWith("_CHESTPLATE") || type == Material.ELYTRA ? EquipmentSlot.CHEST
                : name.endsWith("_LEGGINGS") ? EquipmentSlot.LEGS : name.endsWith("_BOOTS") ? EquipmentSlot.FEET : null;
    }

    /** The item in hand swaps with what is worn in its slot, as the game's use of an equippable item (a creative player's hand keeps it over an empty slot). */
    private static void wear(Player player, ItemStack item, EquipmentSlot slot) {
        ItemStack worn = player.getInventory().getItem(slot);
        if (item.isSimilar(worn)) return;
        player.getInventory().setItem(slot, item);
        if (player.getGameMode() != GameMode.CREATIVE || !isEmpty(worn)) player.getInventory().setItemInMainHand(worn);
    }

    private void place(Player player, ItemStack item, Block against, BlockFace face) {
        Block placed = against.getRelative(face);
        BlockState replaced = placed.getState();
        BlockData before = placed.getBlockData();
        placed.setBlockData(item.getType().createBlockData());
        BlockPlaceEvent event = new BlockPlaceEvent(placed, replaced, against, item, player, true, EquipmentSlot.HAND);
        if (!call(event) || !event.canBuild()) {
            placed.setBlockData(before);
            return;
        }
        if (player.getGameMode() != GameMode.CREATIVE) {
            item.setAmount(item.getAmount() - 1);
            player.getInventory().setItemInMainHand(item.getAmount() > 0 ? item : null);
        }
    }

    /** The client's dig packet goes through the packet listeners; false when one cancelled it. */
    private boolean dig(Player player, Block block, BlockFace face, ServerboundPlayerActionPacket.Action action) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Client.BLOCK_DIG,
                new ServerboundPlayerActionPacket(new BlockPos(block.getX(), block.getY(), block.getZ()), Direction.valueOf(face.name()), action, 0));
        packet.getBlockPositionModifier().write(0, new BlockPosition(block.getX(), block.getY(), block.getZ()));
        if (!ProtocolLibrary.getProtocolManager().receiveClientPacket(player, packet, true)) return false;
        if (action == ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK) {
            ItemStack item = player.getInventory().getItemInMainHand();
            call(new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, isEmpty(item) ? null : item, block, face, EquipmentSlot.HAND));
        }
        return true;
    }

    private void breakBlock(Player player, Block block) {
        if (block.getType() == Material.AIR) throw new IllegalArgumentException("nothing to break there");
        if (!dig(player, block, BlockFace.UP, ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK)) return;
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        if (!call(event)) return;
        List<ItemStack> drops = player.getGameMode() == GameMode.CREATIVE || !event.isDropItems() ? List.of() : new ArrayList<>(block.getDrops(player.getInventory().getItemInMainHand()));
        block.setType(Material.AIR);
        Location at = block.getLocation().add(0.5, 0.5, 0.5);
        for (ItemStack drop : drops) block.getWorld().dropItemNaturally(at, drop);
    }

    /** The client's use-entity packet goes through the packet listeners; false when one cancelled it. */
    private static boolean useEntity(Player player, int entityId, EnumWrappers.EntityUseAction action, Vector at) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Client.USE_ENTITY);
        packet.getIntegers().write(0, entityId);
        packet.getEnumEntityUseActions().write(0, WrappedEnumEntityUseAction.of(action));
        if (at != null) packet.getVectors().write(0, at);
        return ProtocolLibrary.getProtocolManager().receiveClientPacket(player, packet, true);
    }

    private void click(Player player, String target) {
        Entity entity = entity(target);
        if (entity == null && !target.matches("\\d+")) throw new IllegalArgumentException("no entity " + target);
        int id = entity == null ? Integer.parseInt(target) : entity.getEntityId();
        Vector at = entity == null ? new Vector(0, 1, 0) : entity.getLocation().toVector().subtract(player.getLocation().toVector());
        if (useEntity(player, id, EnumWrappers.EntityUseAction.INTERACT_AT, at) && entity != null) {
            call(new PlayerInteractAtEntityEvent(player, entity, at, EquipmentSlot.HAND));
        }
        if (useEntity(player, id, EnumWrappers.EntityUseAction.INTERACT, null) && entity != null) {
            call(new PlayerInteractEntityEvent(player, entity, EquipmentSlot.HAND));
        }
    }

    private void hit(Player player, String target, double damage) {
        Entity entity = entity(target);
        if (entity == null && !target.matches("\\d+")) throw new IllegalArgumentException("no entity " + target);
        int id = entity == null ? Integer.parseInt(target) : entity.getEntityId();
        if (!useEntity(player, id, EnumWrappers.EntityUseAction.ATTACK, null) || entity == null) return;
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(player, entity, DamageCause.ENTITY_ATTACK, damage);
        if (call(event) && entity instanceof LivingEntity living) {
            living.damage(event.getDamage(), player);
            // the mob dies: its death event, then its drops and its removal
            EntityDeathEvent death = new EntityDeathEvent(living, new ArrayList<>(), 0);
            if (living.getHealth() <= 0 && !(living instanceof Player) && call(death)) {
                for (ItemStack drop : death.getDrops()) living.getWorld().dropItemNaturally(living.getLocation(), drop);
                living.remove();
            }
        }
    }

    private static void spawnNaturally(EntityType type, Location at) {
        CraftEntity mob = (CraftEntity) CraftEntity.create(type.getEntityClass(), at, type);
        if (call(new CreatureSpawnEvent((LivingEntity) mob, CreatureSpawnEvent.SpawnReason.NATURAL))) {
            ((CraftWorld) at.getWorld()).addEntity(mob);
            Console.print("Spawned #" + mob.getEntityId() + " " + type + " " + mob.getUniqueId());
        }
    }

    /** The client's input packet (the movement keys it holds) goes through the packet listeners. */
    private static void input(Player player, List<String> keys) {
        ServerboundPlayerInputPacket.Input input = new ServerboundPlayerInputPacket.Input(keys.contains("forward"), keys.contains("backward"),
                keys.contains("left"), keys.contains("right"), keys.contains("jump"), keys.contains("sneak"), keys.contains("sprint"));
        boolean handled = ProtocolLibrary.getProtocolManager().receiveClientPacket(player, new PacketContainer(PacketType.Play.Client.STEER_VEHICLE, new ServerboundPlayerInputPacket(input)), true);
        // the server puts a sneaking rider off its vehicle
        if (handled && input.shift()) player.leaveVehicle();
    }

    private void eat(Player player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        if (isEmpty(item) || !call(new PlayerItemConsumeEvent(player, item, EquipmentSlot.HAND))) return;
        FoodLevelChangeEvent food = new FoodLevelChangeEvent(player, player.getFoodLevel(), item);
        if (call(food)) player.setFoodLevel(food.getFoodLevel());
        if (player.getGameMode() != GameMode.CREATIVE) item.setAmount(item.getAmount() - 1);
    }

    private void shoot(Player player) {
        ItemStack bow = player.getInventory().getItemInMainHand();
        if (bow.getType() == Material.TRIDENT) {
            // a trident flies itself: it takes the held stack and enters the world (ProjectileLaunchEvent)
            CraftTrident trident = (CraftTrident) player.launchProjectile(Trident.class);
            trident.setItemStack(bow);
            if (!call(new ProjectileLaunchEvent(trident))) trident.remove();
            else if (player.getGameMode() != GameMode.CREATIVE) player.getInventory().setItemInMainHand(null);
            return;
        }
        ItemStack ammo = null;
        for (ItemStack i : player.getInventory().getContents()) if (ammo == null && !isEmpty(i) && i.getType() == Material.ARROW) ammo = i;
        if (ammo == null) throw new IllegalArgumentException("no arrow to shoot");
        Arrow arrow = player.launchProjectile(Arrow.class);
        EntityShootBowEvent event = new EntityShootBowEvent(player, bow, ammo.clone(), arrow, EquipmentSlot.HAND, 1.0f, true);
        if (!call(event) || !call(new ProjectileLaunchEvent(arrow))) {
            arrow.remove();
            return;
        }
        if (player.getGameMode() != GameMode.CREATIVE) ammo.setAmount(ammo.getAmount() - 1);
    }

    private void drop(Player player) {
        ItemStack held = player.getInventory().getItemInMainHand();
        if (isEmpty(held)) throw new IllegalArgumentException("nothing in hand");
        player.getInventory().setItemInMainHand(null);
        Item item = player.getWorld().dropItem(player.getEyeLocation(), held);
        if (!call(new PlayerDropItemEvent(player, item))) {
            item.remove();
            player.getInventory().setItemInMainHand(held);
            return;
        }
        org.bukkit.scoreboard.Team team = Bukkit.getScoreboardManager().getMainScoreboard().getEntryTeam(item.getUniqueId().toString());
        Console.print(player.getName() + " dropped " + item.getItemStack() + (item.isGlowing() ? ", glowing" : "")
                + (team != null ? ", in team " + team.getDisplayName() + " of colour " + team.getColor().name() : ""));
    }

    private void swap(Player player) {
        ItemStack main = player.getInventory().getItemInMainHand(), off = player.getInventory().getItemInOffHand();
        PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(player, off, main);
        if (!call(event)) return;
        player.getInventory().setItemInMainHand(event.getMainHandItem());
        player.getInventory().setItemInOffHand(event.getOffHandItem());
    }

    private void fish(Player player, Material catchType) {
        if (!call(new PlayerFishEvent(player, null, null, EquipmentSlot.HAND, PlayerFishEvent.State.FISHING))) return;
        Item caught = player.getWorld().dropItem(player.getLocation().add(0, 0, 3), new ItemStack(catchType));
        if (!call(new PlayerFishEvent(player, caught, null, EquipmentSlot.HAND, PlayerFishEvent.State.CAUGHT_FISH))) caught.remove();
        else Console.print(player.getName() + " caught " + caught.getItemStack());
    }

    private void anvil(Player player, Material result) {
        CraftInventory.CraftInventoryAnvil anvil = new CraftInventory.CraftInventoryAnvil(null);
        anvil.setItem(0, player.getInventory().getItemInMainHand());
        anvil.setItem(1, player.getInventory().getItemInOffHand());
        anvil.setItem(2, new ItemStack(result));
        PrepareAnvilEvent event = new PrepareAnvilEvent(new CraftInventoryView(player, anvil, "Repair & Name"), anvil.getItem(2));
        call(event);
        Console.print("Anvil result: " + event.getResult());
    }

    private void craft(Player player, List<String> grid) {
        if (grid.size() != 9) throw new IllegalArgumentException("nine items or air");
        CraftInventory.CraftInventoryCrafting table = new CraftInventory.CraftInventoryCrafting(null, InventoryType.WORKBENCH);
        InventoryView view = player.openInventory(table);
        if (view == null) return;
        for (int i = 0; i < 9; i++) {
            Material type = Material.valueOf(grid.get(i).toUpperCase(Locale.ROOT));
            if (type == Material.AIR) continue;
            ItemStack own = null;
            for (ItemStack s : player.getInventory().getContents()) if (own == null && !isEmpty(s) && s.getType() == type) own = s;
            ItemStack one = own == null ? new ItemStack(type) : own.clone();
            one.setAmount(1);
            if (own != null) own.setAmount(own.getAmount() - 1);
            table.setItem(i + 1, one);
        }
        prepareCraft(view, table);
    }

    /** The grid changed: the first recipe of the server's list that matches it makes the result, then PrepareItemCraftEvent. */
    private static void prepareCraft(InventoryView view, CraftInventory.CraftInventoryCrafting table) {
        Recipe match = null;
        for (java.util.Iterator<Recipe> it = Bukkit.recipeIterator(); match == null && it.hasNext(); ) {
            Recipe r = it.next();
            if (matches(r, table.getMatrix())) match = r;
        }
        table.setRecipe(match);
        table.setResult(match == null ? null : match.getResult().clone());
        call(new PrepareItemCraftEvent(table, view, false));
        Console.print("Crafting result: " + table.getResult());
    }

    /** A shaped recipe anywhere in the 3x3 grid (not mirrored), or a shapeless one in any order. */
    private static boolean matches(Recipe recipe, ItemStack[] grid) {
        if (recipe instanceof ShapelessRecipe shapeless) {
            List<RecipeChoice> left = shapeless.getChoiceList();
            for (ItemStack item : grid) {
                if (isEmpty(item)) continue;
                RecipeChoice taken = null;
                for (RecipeChoice c : left) if (taken == null && c.test(item)) taken = c;
                if (taken == null) return false;
                left.remove(taken);
            }
            return left.isEmpty();
        }
        if (!(recipe instanceof ShapedRecipe shaped)) return false;
        String[] rows = shaped.getShape();
        int width = 0;
        for (String row : rows) width = Math.max(width, row.length());
        for (int dy = 0; dy + rows.length <= 3; dy++) {
            for (int dx = 0; dx + width <= 3; dx++) {
                boolean all = true;
                for (int i = 0; i < 9 && all; i++) {
                    int x = i % 3 - dx, y = i / 3 - dy;
                    char c = y >= 0 && y < rows.length && x >= 0 && x < rows[y].length() ? rows[y].charAt(x) : ' ';
                    RecipeChoice choice = shaped.getChoiceMap().get(c);
                    all = c == ' ' || choice == null ? isEmpty(grid[i]) : !isEmpty(grid[i]) && choice.test(grid[i]);
                }
                if (all) return true;
            }
        }
        return false;
    }

    private void fuel(Player player, Block furnace) {
        ((Furnace) furnace.getState()).getInventory().setFuel(player.getInventory().getItemInMainHand());
        player.getInventory().setItemInMainHand(null);
    }

    private void burn(Block furnace) {
        FurnaceInventory inventory = ((Furnace) furnace.getState()).getInventory();
        ItemStack fuel = inventory.getFuel();
        if (isEmpty(fuel)) throw new IllegalArgumentException("no fuel there");
        FurnaceBurnEvent event = new FurnaceBurnEvent(furnace, fuel, 0);
        if (!call(event)) return;
        fuel.setAmount(fuel.getAmount() - 1);
        inventory.setFuel(fuel.getAmount() > 0 ? fuel : null);
        Console.print("Furnace " + furnace.getX() + " " + furnace.getY() + " " + furnace.getZ() + " burns " + fuel.getType() + " for " + event.getBurnTime() + " ticks");
    }

    /**
     * The first cooking recipe of the server's list for this kind of furnace that takes the input smelts one of it, when the
     * result slot is empty or holds the recipe's result; the event's result goes there when it is empty or holds the same.
     */
    private void smelt(Player player, Block furnace) {
        FurnaceInventory inventory = ((Furnace) furnace.getState()).getInventory();
        ItemStack source = player.getInventory().getItemInMainHand();
        if (isEmpty(source)) source = inventory.getItem(0);
        else player.getInventory().setItemInMainHand(inventory.getItem(0));
        inventory.setItem(0, source);
        CookingRecipe<?> recipe = null;
        for (java.util.Iterator<Recipe> it = Bukkit.recipeIterator(); recipe == null && it.hasNext(); ) {
            if (it.next() instanceof CookingRecipe<?> r && r.getInputChoice().test(source) && switch (furnace.getType()) {
                case BLAST_FURNACE -> r instanceof BlastingRecipe;
                case SMOKER -> r instanceof SmokingRecipe;
                default -> r instanceof FurnaceRecipe;
            }) recipe = r;
        }
        if (recipe == null) throw new IllegalArgumentException("no cooking recipe takes " + source);
        ItemStack held = inventory.getResult();
        if (!isEmpty(held) && !held.isSimilar(recipe.getResult())) throw new IllegalArgumentException("the result slot holds " + held);
        call(new FurnaceStartSmeltEvent(furnace, source, recipe, recipe.getCookingTime()));
        FurnaceSmeltEvent event = new FurnaceSmeltEvent(furnace, source, recipe.getResult());
        if (call(event) && (isEmpty(inventory.getResult()) || inventory.getResult().isSimilar(event.getResult()))) {
            ItemStack result = event.getResult().clone();
            if (!isEmpty(inventory.getResult())) result.setAmount(result.getAmount() + inventory.getResult().getAmount());
            inventory.setResult(result);
            source.setAmount(source.getAmount() - 1);
            inventory.setItem(0, source.getAmount() > 0 ? source : null);
        }
        Console.print("Furnace " + furnace.getX() + " " + furnace.getY() + " " + furnace.getZ() + ": input " + inventory.getItem(0) + ", fuel " + inventory.getFuel() + ", result " + inventory.getResult());
    }

    // ---- printing ----

    private void printInventory(Player player) {
        StringBuilder out = new StringBuilder("Inventory of " + player.getName() + " (held slot " + player.getInventory().getHeldItemSlot() + "):");
        InventoryView open = player.getOpenInventory();
        if (open.getType() != InventoryType.CRAFTING) {
            out.append("\n  open: ").append(open.getTitle());
            for (int i = 0; i < open.getTopInventory().getSize(); i++) {
                if (!isEmpty(open.getItem(i))) out.append("\n  open ").append(i).append(": ").append(open.getItem(i));
            }
        }
        ItemStack[] contents = player.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) {
            if (!isEmpty(contents[i])) out.append("\n  ").append(i).append(": ").append(contents[i]);
        }
        if (!player.getDiscoveredRecipes().isEmpty()) out.append("\n  recipes: ").append(player.getDiscoveredRecipes().stream().map(Object::toString).sorted().toList());
        Console.print(out.toString());
    }

    private void printBlock(Block block) {
        Console.print("Block " + block.getWorld().getName() + " " + block.getX() + " " + block.getY() + " " + block.getZ() + ": " + block.getBlockData().getAsString());
    }

    private void printNear(Location at, double radius) {
        StringBuilder out = new StringBuilder("Entities within " + radius + " of " + at.getX() + " " + at.getY() + " " + at.getZ() + ":");
        for (Entity e : at.getWorld().getNearbyEntities(at, radius, radius, radius)) {
            Location l = e.getLocation();
            out.append("\n  #").append(e.getEntityId()).append(' ').append(e.getType()).append(' ').append(e.getUniqueId())
                    .append(String.format(Locale.ROOT, " at %.2f %.2f %.2f", l.getX(), l.getY(), l.getZ()));
            if (e.getCustomName() != null) out.append(" name=").append(e.getCustomName());
            if (e instanceof Item item) out.append(' ').append(item.getItemStack());
        }
        Console.print(out.toString());
    }

    private void printSent(Player player) {
        List<?> packets = ProtocolLibrary.getProtocolManager().getSentPackets(player);
        StringBuilder out = new StringBuilder("Packets sent to " + player.getName() + " (" + packets.size() + "):");
        for (Object p : packets) out.append("\n  ").append(p);
        if (player instanceof CraftPlayer cp) {
            out.append("\nMessages sent to ").append(player.getName()).append(" (").append(cp.received().size()).append("):");
            for (String m : cp.received()) out.append("\n  ").append(m);
            List<?> nms = cp.getHandle().connection.sent;
            out.append("\nGame packets sent to ").append(player.getName()).append(" (").append(nms.size()).append("):");
            for (Object p : nms) out.append("\n  ").append(p);
            // what the plug-in wrote straight into the player's channel
            java.util.Queue<Object> written = ((io.netty.channel.embedded.EmbeddedChannel) cp.getHandle().connection.connection.channel).outboundMessages();
            out.append("\nWritten to the connection of ").append(player.getName()).append(" (").append(written.size()).append("):");
            for (Object p : written) out.append("\n  ").append(p);
        }
        Console.print(out.toString());
    }

    private void slot(Player player, int raw, boolean shift) {
        InventoryView view = player.getOpenInventory();
        ItemStack item = view.getItem(raw);
        boolean result = raw == 0 && view.getTopInventory() instanceof CraftInventory.CraftInventoryCrafting;
        if (!call(new InventoryClickEvent(view, result ? InventoryType.SlotType.RESULT : InventoryType.SlotType.CONTAINER, raw, shift ? ClickType.SHIFT_LEFT : ClickType.LEFT,
                shift ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.PICKUP_ALL))) return;
        if (result) {
            // a crafting result is taken whole, onto an empty cursor or into the inventory; the grid gives one item a slot
            if (isEmpty(item) || !shift && !isEmpty(view.getCursor())) return;
            if (shift) player.getInventory().addItem(item);
            else view.setCursor(item);
            CraftInventory.CraftInventoryCrafting table = (CraftInventory.CraftInventoryCrafting) view.getTopInventory();
            ItemStack[] grid = table.getMatrix();
            for (ItemStack s : grid) if (s != null) s.setAmount(s.getAmount() - 1);
            table.setMatrix(grid);
            prepareCraft(view, table);
            return;
        }
        if (shift && !isEmpty(item)) {
            view.setItem(raw, null);
            (view.getInventory(raw) == view.getTopInventory() ? player.getInventory() : view.getTopInventory()).addItem(item);
        } else if (!shift) {
            view.setItem(raw, view.getCursor());
            view.setCursor(item);
        }
    }
}
