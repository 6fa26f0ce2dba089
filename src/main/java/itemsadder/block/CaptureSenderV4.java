/*
 * Sends a command as a console proxy and captures what it reports in a static cache, keyed by the
 * handle's d value. The constructor gives the stack a CaptureSourceV4 source, which finds its
 * entry by its own instance. dispatchCommand creates the entry, runs Bukkit.dispatchCommand, and
 * lets the sendMessage overloads and CaptureSourceV4 record output and success. It then returns
 * the cached object.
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
import org.bukkit.craftbukkit.v1_21_R4.CraftServer;
import org.bukkit.craftbukkit.v1_21_R4.command.ProxiedNativeCommandSender;

public class CaptureSenderV4 extends ProxiedNativeCommandSender implements CommandDispatcher {

    /**
     * This cache is shared by every CaptureSenderV4 and read by CaptureSourceV4. Entries expire
     * one minute after being written.
     */
    static final Cache<CommandSource, CommandResult> cache = CacheBuilder.newBuilder()

            .expireAfterWrite(1, TimeUnit.MINUTES)

            .build();

    public CaptureSenderV4() {

        // The console sender fills both the sender and the caller role.
        this(((CraftServer) Bukkit.getConsoleSender().getServer()).getServer().aH(), Bukkit.getConsoleSender(), Bukkit.getConsoleSender());

    }

    public CaptureSenderV4(CommandSourceStack stack, CommandSender sender, CommandSender caller) {

        // The original stack is wrapped so the capture source can forward to it.
        super(stack.withSource(new CaptureSourceV4(stack)), sender, caller);

    }

    @Override

    public CommandResult dispatchCommand(String command, boolean silent) {

        CommandResult result = new CommandResult();

        // The entry is stored before dispatch so that callbacks during the command can find it. A
        // repeat dispatch replaces it.
        cache.put(this.getHandle().d, result);

        result.silent = silent;

        Bukkit.dispatchCommand(this, command);

        // Returns null if the entry expired while the command ran.
        return cache.getIfPresent(this.getHandle().d);

    }

    public void sendMessage(String message) {

        CommandResult result = cache.getIfPresent(this.getHandle().d);

        assert result != null;

        // Output holds only the most recent message. Silent mode skips forwarding but still
        // records the text.
        result.output = message;

        if (!result.silent) {

            super.sendMessage(message);

        }

    }

    public void sendMessage(String... messages) {

        CommandResult result = cache.getIfPresent(this.getHandle().d);

        assert result != null;

        // The parts are joined with spaces, so ["p", "q"] is stored as "p q".
        result.output = String.join(" ", messages);

        if (!result.silent) {

            super.sendMessage(messages);

        }

    }

    public void sendMessage(UUID sender, String message) {

        CommandResult result = cache.getIfPresent(this.getHandle().d);

        assert result != null;

        result.output = message;

        if (!result.silent) {

            super.sendMessage(sender, message);

        }

    }

    public void sendMessage(UUID sender, String... messages) {

        CommandResult result = cache.getIfPresent(this.getHandle().d);

        assert result != null;

        result.output = String.join(" ", messages);

        if (!result.silent) {

            super.sendMessage(sender, messages);

        }

    }

}
