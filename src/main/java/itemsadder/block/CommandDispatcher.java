/*
 * Contract for running one command line and returning a CommandResult; VirtualCommandSender treats
 * the flag as silent.
 */
package itemsadder.block;

public interface CommandDispatcher {
   CommandResult dispatchCommand(String str, boolean z);
}
