// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.server;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;

public class MinecraftServer {
    private static MinecraftServer instance;

    private final PlayerList playerList = new PlayerList();
    private final RecipeManager recipeManager = new RecipeManager();
    private final LayeredRegistryAccess registries = new LayeredRegistryAccess(RegistryAccess.EMPTY);

    public MinecraftServer() {
        instance = this;
    }

    /** The running server; one is made on first use. */
    public static synchronized MinecraftServer getServer() {
        if (instance == null) new net.minecraft.server.dedicated.DedicatedServer();
        return instance;
    }

    public PlayerList getPlayerList() { return playerList; }
    public PlayerList ag() { return playerList; }

    public RecipeManager getRecipeManager() { return recipeManager; }
    public RecipeManager aI() { return recipeManager; }

    public LayeredRegistryAccess registries() { return registries; }
    public LayeredRegistryAccess bb() { return registries; }

    public RegistryAccess registryAccess() { return registries.compositeAccess(); }
    public RegistryAccess ba() { return registryAccess(); }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(net.minecraft.commands.CommandSource.NULL); }
    public CommandSourceStack aH() { return createCommandSourceStack(); }

    public record ServerResourcePackInfo(UUID id, String url, String hash, boolean isRequired, Component prompt) {
    }
}
