package itemsadder.block;

public class CommandSenderFactory {
   /**
    * The NMS-specific implementation is created reflectively for the running server.
    */
   public static CommandDispatcher getCommandSenderFactory() {
      return (CommandDispatcher)NmsWrapperFactory.createInstance(CommandDispatcher.class);
   }
}
