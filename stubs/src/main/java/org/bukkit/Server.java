// Stand-in for the game server API (org.bukkit): only what the plug-in calls.
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.block.data.BlockData;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/** The game server; the running one is org.bukkit.craftbukkit.v1_21_R5.CraftServer. */
public interface Server {
    String getName();

    String getVersion();

    String getIp();

    int getPort();

    boolean isAcceptingTransfers();

    Logger getLogger();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ServicesManager getServicesManager();

    ConsoleCommandSender getConsoleSender();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    PluginCommand getPluginCommand(String name);

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(String name);

    Player getPlayer(UUID id);

    OfflinePlayer getOfflinePlayer(String name);

    List<World> getWorlds();

    World getWorld(String name);

    File getWorldContainer();

    BlockData createBlockData(Material material);

    BlockData createBlockData(String data);

    Inventory createInventory(InventoryHolder owner, int size, String title);

    Merchant createMerchant(String title);

    BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags);

    ScoreboardManager getScoreboardManager();

    boolean addRecipe(Recipe recipe);

    boolean removeRecipe(NamespacedKey key);

    Recipe getRecipe(NamespacedKey key);

    List<Recipe> getRecipesFor(ItemStack result);

    Iterator<Recipe> recipeIterator();

    boolean isPrimaryThread();

    void shutdown();
}
