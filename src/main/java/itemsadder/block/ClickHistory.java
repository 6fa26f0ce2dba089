/*
 * Per-player click timestamps in milliseconds, oldest first, kept by QuickbarSpamGuard.
 */
package itemsadder.block;

import java.util.LinkedList;

class ClickHistory {
    final LinkedList clickTimes = new LinkedList();
}
