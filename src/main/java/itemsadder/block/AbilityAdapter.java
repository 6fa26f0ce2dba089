package itemsadder.block;

import org.bukkit.entity.Player;

/**
 * Version-specific player abilities and game state packets, created through NmsProvider.
 */
public interface AbilityAdapter {
    void sendGameStateChange(Player player, float value);

    void updateAbilities(Player player);

    void reset(Player player);

    void setFlightState(Player player, boolean mayFly, boolean flying, float flySpeed);
}
