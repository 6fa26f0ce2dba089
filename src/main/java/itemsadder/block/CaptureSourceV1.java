/*
 * Serves as the source installed by CaptureSender: it forwards every CommandSource call to the
 * source of the stack it wraps. On a system message, it records the text in the CommandResult that
 * CaptureSender.resultCache holds under this instance. It then looks through the calling frames to
 * decide whether the message came from a success report, a failure report or neither. The sender
 * must cache the entry before the command sends anything.
 */
package itemsadder.block;

import java.lang.invoke.MethodType;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

class CaptureSourceV1 implements CommandSource {

    /**
     * This is the original stack; its source receives all forwarded calls.
     */
    final CommandSourceStack wrapped;

    CaptureSourceV1(CommandSourceStack stack) {

        this.wrapped = stack;

    }

    @Override

    @Tagged

    public void sendSystemMessage(@NotNull Component component) {

        // The entry is found by this instance, which is the key CaptureSender stores when this
        // source is its handle's source.
        CommandResult result = CaptureSender.resultCache.getIfPresent(this);

        if (!result.silent) {

            wrapped.source.sendSystemMessage(component);

        }

        // The message is captured even in silent mode, and each later message replaces it.
        result.output = component.getString();

        // Infer success or failure from the name and signature of a calling frame
        StackWalker walker = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

        // RETAIN_CLASS_REFERENCE is required for getMethodType to work. The list starts with the
        // nearest caller.
        List<StackWalker.StackFrame> stackFrames = walker.walk(Stream::toList);

        for (StackWalker.StackFrame stackFrame : stackFrames) {

            // Frames are checked in order, and the first one that matches ends the search. For
            // example, a void frame named "a" taking (Supplier, boolean) yields success = true.
            if (stackFrame.getMethodName().equals("a") || stackFrame.getMethodName().equals("sendSuccess")) {

                MethodType methodType = stackFrame.getMethodType();

                if (methodType.returnType().equals(void.class) && methodType.parameterCount() == 2) {

                    List<Class<?>> params = methodType.parameterList();

                    if (params.get(0).equals(Supplier.class) && params.get(1).equals(boolean.class)) {

                        result.success = true;

                        return;

                    }

                }

            }

            // A void frame taking (Component) or (Component, boolean) marks the result as a
            // failure.
            if (stackFrame.getMethodName().equals("b") || stackFrame.getMethodName().equals("sendFailure")) {

                MethodType methodType = stackFrame.getMethodType();

                if (methodType.returnType().equals(void.class)) {

                    if (methodType.parameterCount() == 1) {

                        if (methodType.parameterList().get(0).equals(Component.class)) {

                            result.success = false;

                            return;

                        }

                    } else if (methodType.parameterCount() == 2) {

                        List<Class<?>> params = methodType.parameterList();

                        if (params.get(0).equals(Component.class) && params.get(1).equals(boolean.class)) {

                            result.success = false;

                            return;

                        }

                    }

                }

            }

        }

        // No matching frame was found, so the outcome is left as null. This also overwrites a flag
        // set by an earlier message.
        result.success = null;

    }

    @Override

    @Tagged

    public boolean acceptsSuccess() {

        // Each of these queries is passed straight to the original source, so the wrapped sender's
        // behaviour is kept.
        return wrapped.source.acceptsSuccess();

    }

    @Override

    @Tagged

    public boolean acceptsFailure() {

        return wrapped.source.acceptsFailure();

    }

    @Override

    @Tagged

    public boolean shouldInformAdmins() {

        return wrapped.source.shouldInformAdmins();

    }

    @Override

    @Tagged

    public CommandSender getBukkitSender(@NotNull CommandSourceStack commandSourceStack) {

        return wrapped.source.getBukkitSender(commandSourceStack);

    }

}
