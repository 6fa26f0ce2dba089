/*
 * Gets the CommandDispatcher implementation through NmsProvider.createInstance.
 */
package itemsadder.block;

import itemsadder.m.NmsProvider;

public class CommandSenderFactory {
   public static CommandDispatcher getCommandSenderFactory() {
      return NmsProvider.createInstance(CommandDispatcher.class);
   }
}
