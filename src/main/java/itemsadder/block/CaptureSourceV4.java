/*
 * Acts as the source installed by CaptureSenderV4, forwarding each CommandSource call to the
 * wrapped stack's d. On a system message, it writes the text into the CommandResult that
 * CaptureSenderV4.cache keeps for this instance. It then scans the calling frames to set success
 * to true, false or null. The sender must have cached that entry before the command sends any
 * message.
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

class CaptureSourceV4 implements CommandSource {

    /**
     * The original stack, whose d receives every forwarded call.
     */
    final CommandSourceStack wrapped;

    CaptureSourceV4(CommandSourceStack stack) {

        this.wrapped = stack;

    }

    @Override

    @Tagged

    public void sendSystemMessage(@NotNull Component component) {

        // The key is this instance, so the lookup succeeds only if the sender stored an entry for
        // this exact source.
        CommandResult result = CaptureSenderV4.cache.getIfPresent(this);

        if (!result.silent) {

            wrapped.d.sendSystemMessage(component);

        }

        // The text is recorded whether or not it was forwarded, and a later message overwrites it.
        result.output = component.getString();

        // Infer success or failure from the name and signature of a calling frame
        StackWalker walker = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

        // getMethodType throws UnsupportedOperationException unless RETAIN_CLASS_REFERENCE is set.
        // The frames run from the nearest caller outward.
        List<StackWalker.StackFrame> stackFrames = walker.walk(Stream::toList);

        for (StackWalker.StackFrame stackFrame : stackFrames) {

            // The first matching frame settles the result. For example, a void "a" frame with
            // parameters (Supplier, boolean) gives success = true.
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

            // A void frame with parameters (Component) or (Component, boolean) gives success =
            // false.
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

        // With no matching frame, the outcome stays unknown, and any flag set by a previous
        // message is overwritten.
        result.success = null;

    }

    @Override

    @Tagged

    public boolean x_() {

        // Forwarded unchanged to the wrapped stack's d.
        return wrapped.d.x_();

    }

    @Override

    @Tagged

    public boolean y_() {

        return wrapped.d.y_();

    }

    @Override

    @Tagged

    public boolean c() {

        return wrapped.d.c();

    }

    @Override

    @Tagged

    public CommandSender getBukkitSender(@NotNull CommandSourceStack commandSourceStack) {

        return wrapped.d.getBukkitSender(commandSourceStack);

    }

}
