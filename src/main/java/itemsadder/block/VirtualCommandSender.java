/*
 * Runs commands as a console-backed proxied sender whose command source is wrapped in
 * CaptureSource, and captures the text sent back. dispatchCommand stores a fresh CommandResult in
 * a static cache keyed by the handle's source before it dispatches. Each sendMessage overload then
 * finds that result, records the latest output and forwards the text only when silent is false.
 * Entries expire one minute after write, and the returned result is looked up again after
 * dispatch.
 */
package itemsadder.block;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSourceStack;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_20_R4.CraftServer;
import org.bukkit.craftbukkit.v1_20_R4.command.ProxiedNativeCommandSender;

public class VirtualCommandSender extends ProxiedNativeCommandSender implements CommandDispatcher {
   /**
    * Shared by all instances and keyed by getHandle().source.
    */
   static final Cache resultCache;

   public VirtualCommandSender() {
      // The server's own command source stack is used, with the console as both caller and callee.
      this(((CraftServer)Bukkit.getConsoleSender().getServer()).getServer().createCommandSourceStack(), Bukkit.getConsoleSender(), Bukkit.getConsoleSender());
   }

   public VirtualCommandSender(CommandSourceStack sourceStack, CommandSender caller, CommandSender callee) {
      // withSource swaps the source for a CaptureSource around the original stack; that wrapped
      // source is the cache key.
      super(sourceStack.withSource(new CaptureSource(sourceStack)), caller, callee);
   }

   @Override
   public CommandResult dispatchCommand(String commandLine, boolean silent) {
      CommandResult result = new CommandResult();
      // Must be stored before dispatch so that messages sent during the command can find it.
      resultCache.put(this.getHandle().source, result);
      result.silent = silent;
      Bukkit.dispatchCommand(this, commandLine);
      // Returns null if the entry expired or was removed during the command.
      return (CommandResult)resultCache.getIfPresent(this.getHandle().source);
   }

   public void sendMessage(String s) {
      CommandResult result = (CommandResult)resultCache.getIfPresent(this.getHandle().source);

      // With assertions off, a message arriving with no cached result fails with
      // NullPointerException on the next line.
      assert result != null;

      // Each message overwrites output, so only the last one is kept.
      result.output = s;
      if (!result.silent) {
         super.sendMessage(s);
      }

   }

   public void sendMessage(String... messages) {
      CommandResult result = (CommandResult)resultCache.getIfPresent(this.getHandle().source);

      assert result != null;

      // For example, the messages "a" and "b" are stored as "a b".
      result.output = String.join(" ", messages);
      if (!result.silent) {
         super.sendMessage(messages);
      }

   }

   public void sendMessage(UUID uuid, String s) {
      CommandResult result = (CommandResult)resultCache.getIfPresent(this.getHandle().source);

      assert result != null;

      result.output = s;
      if (!result.silent) {
         super.sendMessage(uuid, s);
      }

   }

   public void sendMessage(UUID uuid, String... messages) {
      CommandResult result = (CommandResult)resultCache.getIfPresent(this.getHandle().source);

      assert result != null;

      result.output = String.join(" ", messages);
      if (!result.silent) {
         super.sendMessage(uuid, messages);
      }

   }

   static {
      // Entries expire one minute after they are written.
      resultCache = CacheBuilder.newBuilder().expireAfterWrite(1L, TimeUnit.MINUTES).build();
   }
}
