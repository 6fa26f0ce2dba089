/*
 * Keeps one lazily created AbilityAdapter, obtained from NmsProvider, and offers static helpers
 * that send game-state changes to players. getFlySpeedForMode turns a GameMode into a float code,
 * and the send methods pass that code to the adapter's sendGameStateChange.
 */
package itemsadder.block;

import itemsadder.m.NmsProvider;
import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;

public final class PlayerAbilities {
   public final AbilityAdapter service;
   private static PlayerAbilities instance;

   PlayerAbilities() {
      // The adapter is built through NmsProvider from the AbilityAdapter class, not by direct
      // construction.
      this.service = (AbilityAdapter)NmsProvider.createInstance(AbilityAdapter.class);
   }

   /**
    * Creates the instance on the first call and returns that same instance afterwards.
    */
   private static PlayerAbilities getInstance() {
      if (instance == null) {
         instance = new PlayerAbilities();
      }

      return instance;
   }

   public static AbilityAdapter getService() {
      return getInstance().service;
   }

   /**
    * Sends the spectator code, 3.0, to a player who is not in spectator mode; players already in
    * spectator get nothing.
    */
   public static void sendSpectatorAbilities(Player p) {
      if (p.getGameMode() != GameMode.SPECTATOR) {
         getInstance().service.sendGameStateChange(p, getFlySpeedForMode(GameMode.SPECTATOR));
      }
   }

   /**
    * Sends the code for the player's own mode, then schedules updateAbilities with a delay of 5;
    * spectators are skipped entirely.
    */
   public static void sendAbilitiesForGameMode(Player p) {
      if (p.getGameMode() != GameMode.SPECTATOR) {
         getInstance().service.sendGameStateChange(p, getFlySpeedForMode(p.getGameMode()));
         SchedulerUtils.runSyncLater(() -> {
            getInstance().service.updateAbilities(p);
         }, 5L);
      }
   }

   /**
    * Example: CREATIVE gives 1.0F and ADVENTURE 2.0F; a mode outside the four cases keeps the
    * starting -1.0F.
    */
   public static float getFlySpeedForMode(GameMode mode) {
      float flySpeed = -1.0F;
      switch(mode) {
      case SURVIVAL:
         flySpeed = 0.0F;
         break;
      case CREATIVE:
         flySpeed = 1.0F;
         break;
      case ADVENTURE:
         flySpeed = 2.0F;
         break;
      case SPECTATOR:
         flySpeed = 3.0F;
      }

      return flySpeed;
   }

   @Deprecated
   private static void sendFlySpeedPacket(Player p, float flySpeed) {
      // Writes the value into the first float field of an ABILITIES packet; send errors are only
      // printed.
      PacketContainer packetChangeState = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.ABILITIES);
      packetChangeState.getFloat().write(0, flySpeed);

      try {
         ProtocolLibrary.getProtocolManager().sendServerPacket(p, packetChangeState);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Any exception from sending becomes a false return instead of propagating; true means
    * sendServerPacket returned normally.
    */
   public static boolean sendPacket(Player player, PacketContainer packet) {
      try {
         ProtocolLibrary.getProtocolManager().sendServerPacket(player, packet);
         return true;
      } catch (Exception e) {
         return false;
      }
   }
}
