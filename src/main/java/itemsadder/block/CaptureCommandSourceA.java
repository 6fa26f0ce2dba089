/*
 * Wraps a command source stack's source so that each system message is recorded into the
 * CommandResult that CaptureCommandSenderA's cache holds under this wrapper. It forwards the
 * message unless the result is silent, stores the plain text, and then walks the current call
 * stack to set success to true, false or null according to which reporting method sent the
 * message. The other CommandSource methods pass straight through to the wrapped stack's d field.
 */
package itemsadder.block;

import java.lang.StackWalker.Option;
import java.lang.StackWalker.StackFrame;
import java.lang.invoke.MethodType;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

class CaptureCommandSourceA implements CommandSource {
   final CommandSourceStack stack;

   CaptureCommandSourceA(CommandSourceStack stack) {
      this.stack = stack;
   }

   @Override
   @Tagged
   public void sendSystemMessage(@NotNull Component component) {
      // The wrapper itself is the cache key, so a result is found only if the sender stored one
      // under a key equal to this object.
      CommandResult result = (CommandResult)CaptureCommandSenderA.captureCache.getIfPresent(this);
      if (!result.silent) {
         this.stack.d.sendSystemMessage(component);
      }

      // Output holds the component's plain rendered text.
      result.output = component.getString();
      // RETAIN_CLASS_REFERENCE is needed for StackFrame.getMethodType, which otherwise throws
      // UnsupportedOperationException.
      List<StackFrame> frames = StackWalker.getInstance(Option.RETAIN_CLASS_REFERENCE).walk(Stream::toList);
      // Detect from the call stack whether the message came from a success or a failure report
      for (StackFrame frame : frames) {
         // A success needs both parts: the name a or sendSuccess, and a void method taking
         // (Supplier, boolean).
         if (frame.getMethodName().equals("a") || frame.getMethodName().equals("sendSuccess")) {
            MethodType methodType = frame.getMethodType();
            if (methodType.returnType().equals(Void.TYPE) && methodType.parameterCount() == 2) {
               List<Class<?>> paramTypes = methodType.parameterList();
               if (paramTypes.get(0).equals(Supplier.class) && paramTypes.get(1).equals(Boolean.TYPE)) {
                  result.success = true;
                  return;
               }
            }
         }

         // A failure is a void method named b or sendFailure taking either (Component) or
         // (Component, boolean).
         if (frame.getMethodName().equals("b") || frame.getMethodName().equals("sendFailure")) {
            MethodType methodType = frame.getMethodType();
            if (methodType.returnType().equals(Void.TYPE)) {
               if (methodType.parameterCount() == 1) {
                  if (methodType.parameterList().get(0).equals(Component.class)) {
                     result.success = false;
                     return;
                  }
               } else if (methodType.parameterCount() == 2) {
                  List<Class<?>> paramTypes = methodType.parameterList();
                  if (paramTypes.get(0).equals(Component.class) && paramTypes.get(1).equals(Boolean.TYPE)) {
                     result.success = false;
                     return;
                  }
               }
            }
         }
      }

      // null means neither pattern appeared anywhere on the stack.
      result.success = null;
   }

   /**
    * These overrides delegate unchanged, so the wrapper affects only message handling.
    */
   @Override
   @Tagged
   public boolean x_() {
      return this.stack.d.x_();
   }

   @Override
   @Tagged
   public boolean y_() {
      return this.stack.d.y_();
   }

   @Override
   @Tagged
   public boolean c() {
      return this.stack.d.c();
   }

   @Override
   @Tagged
   public CommandSender getBukkitSender(@NotNull CommandSourceStack stack) {
      return this.stack.d.getBukkitSender(stack);
   }
}
