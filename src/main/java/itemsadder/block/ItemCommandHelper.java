package itemsadder.block;

import me.clip.placeholderapi.util.Msg;

/**
 * Returns true early if the output contains successText and false if success is null. Otherwise it
 * returns the success flag.
 */
class ItemCommandHelper {
    public static boolean executeItemCommand(String command, CommandAction action) {
        CommandDispatcher factory = CommandSenderFactory.getCommandSenderFactory();

        CommandResult response = factory.dispatchCommand(command, action.silent);

        if(response.output != null && action.successText != null && response.output.contains(action.successText)) {
            return true;
        }

        if (response.success == null) return false;

        if (!action.silent) {
            // Logged only when the action is not silent.
            Msg.info("Executed item command: " + command + " | Response: " + response.output);
        }
        return response.success;
    }
}
