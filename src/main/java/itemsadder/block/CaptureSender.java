/*
 * Runs a command as a proxy of the console and records what it reports. dispatchCommand puts a
 * fresh CommandResult into a static cache, keyed by the source of this sender's handle, which the
 * constructor replaces with a CaptureSourceV1. While Bukkit.dispatchCommand runs, the sendMessage
 * overloads and that source write into the same entry. The entry is read back once the call
 * returns.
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
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.command.ProxiedNativeCommandSender;

public class CaptureSender extends ProxiedNativeCommandSender implements CommandDispatcher {

    /**
     * One cache is shared by every CaptureSender and is also read by CaptureSourceV1 and
     * CaptureSource. An entry expires one minute after its last put.
     */
    static final Cache<CommandSource, CommandResult> resultCache = CacheBuilder.newBuilder()

            .expireAfterWrite(1, TimeUnit.MINUTES)

            .build();

    public CaptureSender() {

        // The console sender acts as both sender and caller.
        this(((CraftServer) Bukkit.getConsoleSender().getServer()).getServer().createCommandSourceStack(), Bukkit.getConsoleSender(), Bukkit.getConsoleSender());

    }

    public CaptureSender(CommandSourceStack stack, CommandSender sender, CommandSender caller) {

        // The capture source keeps the original stack so it can forward to the original source.
        // The stack given to super becomes this sender's handle.
        super(stack.withSource(new CaptureSourceV1(stack)), sender, caller);

    }

    @Override

    public CommandResult dispatchCommand(String command, boolean silent) {

        CommandResult result = new CommandResult();

        // The entry must exist before dispatch, because callbacks made during the command look it
        // up. A second dispatch on the same sender replaces it.
        resultCache.put(this.getHandle().source, result);

        result.silent = silent;

        Bukkit.dispatchCommand(this, command);

        // This is the same object unless the entry expired or was replaced in the meantime. In
        // those cases getIfPresent gives null or the newer result.
        return resultCache.getIfPresent(this.getHandle().source);

    }

    public void sendMessage(String message) {

        CommandResult result = resultCache.getIfPresent(this.getHandle().source);

        assert result != null;

        // Each message overwrites output, so only the last one is kept. When silent is set,
        // forwarding is suppressed but the message is still captured.
        result.output = message;

        if (!result.silent) {

            super.sendMessage(message);

        }

    }

    public void sendMessage(String... messages) {

        CommandResult result = resultCache.getIfPresent(this.getHandle().source);

        assert result != null;

        // Parts are joined with single spaces, so ["a", "b"] is stored as "a b".
        result.output = String.join(" ", messages);

        if (!result.silent) {

            super.sendMessage(messages);

        }

    }

    public void sendMessage(UUID sender, String message) {

        CommandResult result = resultCache.getIfPresent(this.getHandle().source);

        assert result != null;

        result.output = message;

        if (!result.silent) {

            super.sendMessage(sender, message);

        }

    }

    public void sendMessage(UUID sender, String... messages) {

        CommandResult result = resultCache.getIfPresent(this.getHandle().source);

        assert result != null;

        result.output = String.join(" ", messages);

        if (!result.silent) {

            super.sendMessage(sender, messages);

        }

    }

}
