/*
 * Registers the PlaceholderAPI "iaplayerstat" expansion, which prints a per-player float stat
 * named by the placeholder's identifier.
 */
package dev.lone.itemsadder.Core.OtherPlugins.PAPI;

import itemsadder.block.ItemRegistry;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PAPI_PlayerStats extends PlaceholderExpansion {
    @Override
    public boolean canRegister() {
        return true;
    }

    @Override
    public @NotNull
    String getAuthor() {
        return "ExampleDev";
    }

    @Override
    public @NotNull
    String getIdentifier() {
        return "iaplayerstat";
    }

    @Override
    public String getRequiredPlugin() {
        return null;
    }

    @Override
    public @NotNull String getVersion() {
        return "1.0.1";
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, @NotNull String identifier) {
        // For "%iaplayerstat_mana%" the call is getValue(player, "mana", 0.0F), with 0.0F as the
        // fallback, and the result prints as text such as "0.0".
        return Float.toString(ItemRegistry.getInstance().packServer.getValue(player, identifier, 0.0F));
    }
}
