/*
 * Mutable record of one command run: success, silent flag and latest output text.
 */
package itemsadder.block;

import org.jetbrains.annotations.Nullable;

public final class CommandResult {
   @Nullable
   public Boolean success;
   public boolean silent;
   public String output;

    public CommandResult() {
    }
}
