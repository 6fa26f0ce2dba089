/*
 * A fresh flag list for each completion call, from which ItemCommand removes the flags already
 * typed.
 */
package itemsadder.block;

import java.util.ArrayList;

class TabCompletionOptions
extends ArrayList {
    final ItemCommand owner;

    TabCompletionOptions(ItemCommand owner) {
        this.owner = owner;
        this.add("--player");
        this.add("--slot");
        this.add("--item");
    }
}
