/*
 * Dispatches a command through the sender factory with the action's silent flag and turns the
 * result into pass or fail for console-run command actions; the success flag decides once the
 * success-text shortcut misses.
 */
package itemsadder.block;

import me.clip.placeholderapi.util.Msg;

class CommandResultChecker {
    public static boolean check(final String command, final RunCommandAction action) {
        final CommandResult commandResult = CommandSenderFactory.getCommandSenderFactory().dispatchCommand(command, action.silent);
        // Output containing successText passes at once, whatever the success flag says.
        if (commandResult.output != null && action.successText != null && commandResult.output.contains(action.successText)) {
            return true;
        }
        // A missing success flag counts as failure and returns before the info log.
        if (commandResult.success == null) {
            return false;
        }
        if (!action.silent) {
            Msg.info("Executed item command: " + command + " | Response: " + commandResult.output, new Object[0]);
        }
        return commandResult.success;
    }
}
