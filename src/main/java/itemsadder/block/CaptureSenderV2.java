/*
 * Runs a command through a console proxy and captures its result in a static cache. The entry is
 * keyed by the source of this sender's handle, which the constructor replaces with a
 * CaptureSourceV2. dispatchCommand creates the entry before calling Bukkit.dispatchCommand. During
 * the command, the sendMessage overloads and CaptureSourceV2 fill in output and success, and the
 * entry is then returned.
 */
package itemsadder.block;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_21_R2.CraftServer;
import org.bukkit.craftbukkit.v1_21_R2.command.ProxiedNativeCommandSender;

public class CaptureSenderV2 extends ProxiedNativeCommandSender implements CommandDispatcher {

    /**
     * This cache is shared by all CaptureSenderV2 instances and read by CaptureSourceV2. Entries
     * expire one minute after being written.
     */
    static final Cache<CommandSource, CommandResult> cache = CacheBuilder.newBuilder()

            .expireAfterWrite(1, TimeUnit.MINUTES)

            .build();

    public CaptureSenderV2() {

        // The console sender serves as both sender and caller. The stack comes from the console's
        // server.
        this(((CraftServer) Bukkit.getConsoleSender().getServer()).getServer().aH(), Bukkit.getConsoleSender(), Bukkit.getConsoleSender());

    }

    public CaptureSenderV2(CommandSourceStack stack, CommandSender sender, CommandSender caller) {

        // The capture source holds the original stack so it can forward messages to the original
        // source.
        super(stack.withSource(new CaptureSourceV2(stack)), sender, caller);

    }

    @Override

    public CommandResult dispatchCommand(String command, boolean silent) {

        CommandResult result = new CommandResult();

        // The entry is stored before dispatching so that callbacks during the command can find it.
        // Dispatching again on this sender replaces it.
        cache.put(this.getHandle().source, result);

        result.silent = silent;

        Bukkit.dispatchCommand(this, command);

        // Returns null if the entry expired before the command finished, or the newer result if it
        // was replaced.
        return cache.getIfPresent(this.getHandle().source);

    }

    public void sendMessage(String message) {

        CommandResult result = cache.getIfPresent(this.getHandle().source);

        assert result != null;

        // Only the last message survives, because each call overwrites output. Silent mode stops
        // forwarding but not capture.
        result.output = message;

        if (!result.silent) {

            super.sendMessage(message);

        }

    }

    public void sendMessage(String... messages) {

        CommandResult result = cache.getIfPresent(this.getHandle().source);

        assert result != null;

        // The parts are joined with spaces, so ["x", "y"] becomes "x y".
        result.output = String.join(" ", messages);

        if (!result.silent) {

            super.sendMessage(messages);

        }

    }

    public void sendMessage(UUID sender, String message) {

        CommandResult result = cache.getIfPresent(this.getHandle().source);

        assert result != null;

        result.output = message;

        if (!result.silent) {

            super.sendMessage(sender, message);

        }

    }

    public void sendMessage(UUID sender, String... messages) {

        CommandResult result = cache.getIfPresent(this.getHandle().source);

        assert result != null;

        result.output = String.join(" ", messages);

        if (!result.silent) {

            super.sendMessage(sender, messages);

        }

    }

}
