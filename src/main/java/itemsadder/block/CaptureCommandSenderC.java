/*
 * Captures what a command sends back, by dispatching it through this proxied console sender and
 * recording into a CommandResult kept in a static cache shared with CaptureCommandSourceC. The
 * result is stored under the handle's d field before dispatch and returned from the cache
 * afterwards. Every sendMessage overload replaces the stored output and passes the text on only
 * when the result is not silent.
 */
package itemsadder.block;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSourceStack;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_21_R5.CraftServer;
import org.bukkit.craftbukkit.v1_21_R5.command.ProxiedNativeCommandSender;

public class CaptureCommandSenderC extends ProxiedNativeCommandSender implements CommandDispatcher {
   static final Cache captureCache;

   public CaptureCommandSenderC() {
      this(((CraftServer)Bukkit.getConsoleSender().getServer()).getServer().aH(), Bukkit.getConsoleSender(), Bukkit.getConsoleSender());
   }

   public CaptureCommandSenderC(CommandSourceStack source, CommandSender caller, CommandSender proxy) {
      // The original source is wrapped in CaptureCommandSourceC, so messages sent through the
      // stack reach the same result.
      super(source.withSource(new CaptureCommandSourceC(source)), caller, proxy);
   }

   static {
      captureCache = CacheBuilder.newBuilder().expireAfterWrite(1L, TimeUnit.MINUTES).build();
   }

   @Override
   public CommandResult dispatchCommand(String command, boolean silent) {
      CommandResult result = new CommandResult();
      // This has to happen before dispatch, because the message paths look the entry up while the
      // command is running.
      captureCache.put(this.getHandle().d, result);
      result.silent = silent;
      Bukkit.dispatchCommand(this, command);
      // Returns null if the one-minute expiry passed while the command ran.
      return (CommandResult)captureCache.getIfPresent(this.getHandle().d);
   }

   public void sendMessage(String str) {
      // With assertions disabled, a missing entry fails on the next line with a
      // NullPointerException instead.
      CommandResult result = (CommandResult)captureCache.getIfPresent(this.getHandle().d);
      assert result != null;

      result.output = str;
      if (!result.silent) {
         super.sendMessage(str);
      }
   }

   public void sendMessage(String... strings) {
      CommandResult result = (CommandResult)captureCache.getIfPresent(this.getHandle().d);
      assert result != null;

      // Strings are joined with single spaces, so "a" and "b" yield "a b".
      result.output = String.join(" ", strings);
      if (!result.silent) {
         super.sendMessage(strings);
      }
   }

   public void sendMessage(UUID uuid, String str) {
      CommandResult result = (CommandResult)captureCache.getIfPresent(this.getHandle().d);
      assert result != null;

      result.output = str;
      if (!result.silent) {
         super.sendMessage(uuid, str);
      }
   }

   public void sendMessage(UUID uuid, String... strings) {
      CommandResult result = (CommandResult)captureCache.getIfPresent(this.getHandle().d);
      assert result != null;

      result.output = String.join(" ", strings);
      if (!result.silent) {
         super.sendMessage(uuid, strings);
      }
   }
}
