/*
 * Acts as the source installed by CaptureSenderV2, forwarding every CommandSource call to the
 * source of the wrapped stack. sendSystemMessage stores the message text in the CommandResult that
 * CaptureSenderV2.cache holds under this instance. It then walks the calling frames to classify
 * the message as success, failure or unknown. The sender has to put that entry in the cache before
 * the command emits anything.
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

class CaptureSourceV2 implements CommandSource {

    /**
     * The original stack, whose source receives the forwarded calls.
     */
    final CommandSourceStack wrapped;

    CaptureSourceV2(CommandSourceStack stack) {

        this.wrapped = stack;

    }

    @Override

    @Tagged

    public void sendSystemMessage(@NotNull Component component) {

        // The cache is looked up by this instance, so the sender must have stored its entry under
        // this exact object.
        CommandResult result = CaptureSenderV2.cache.getIfPresent(this);

        if (!result.silent) {

            wrapped.source.sendSystemMessage(component);

        }

        // The text is captured even when forwarding is suppressed. A later message replaces it.
        result.output = component.getString();

        // Infer success or failure from the name and signature of a calling frame
        StackWalker walker = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

        // getMethodType works only with RETAIN_CLASS_REFERENCE. Frames come nearest caller first.
        List<StackWalker.StackFrame> stackFrames = walker.walk(Stream::toList);

        for (StackWalker.StackFrame stackFrame : stackFrames) {

            // The first matching frame decides the result. For example, a void "a" or sendSuccess
            // frame with parameters (Supplier, boolean) sets success to true.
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

            // A void frame with parameters (Component) or (Component, boolean) sets success to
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

        // null signals that no matching frame was seen, and it replaces any flag left from an
        // earlier message.
        result.success = null;

    }

    @Override

    @Tagged

    public boolean y_() {

        // Forwards to the original source without change.
        return wrapped.source.y_();

    }

    @Override

    @Tagged

    public boolean z_() {

        return wrapped.source.z_();

    }

    @Override

    @Tagged

    public boolean c() {

        return wrapped.source.c();

    }

    @Override

    @Tagged

    public CommandSender getBukkitSender(@NotNull CommandSourceStack commandSourceStack) {

        return wrapped.source.getBukkitSender(commandSourceStack);

    }

}
