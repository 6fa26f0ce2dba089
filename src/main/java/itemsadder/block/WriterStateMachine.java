/*
 * Atomic counter holding a TaskState ordinal, which lets only one drain run per queue at a time
 * and makes it check again for work added while it runs.
 */
package itemsadder.block;

import java.util.concurrent.atomic.AtomicInteger;

public class WriterStateMachine {
    private final AtomicInteger state = new AtomicInteger();

    public boolean hasTasks() {
        // Decrements by one: RUNNING_GOT_TASKS (2) becomes RUNNING_NO_TASKS (1) and returns true,
        // and RUNNING_NO_TASKS becomes WAITING (0) and returns false. A typical drain sees 2→1,
        // writes, then 1→0 and stops; an enqueue in between resets the state to 2 and forces
        // another pass.
        int old = state.getAndDecrement();
        if (old == TaskState.RUNNING_GOT_TASKS.ordinal()) {
            return true;
        } else if (old == TaskState.RUNNING_NO_TASKS.ordinal()) {
            return false;
        } else {
            throw new AssertionError();
        }
    }

    public boolean tryStart() {
        if (state.get() == TaskState.RUNNING_GOT_TASKS.ordinal()) {
            return false;
        } else {
            // Setting 2 over 1 returns false because the running drain will see the new work; only
            // a change from 0 tells the caller to start a drain.
            int old = state.getAndSet(TaskState.RUNNING_GOT_TASKS.ordinal());
            return old == TaskState.WAITING.ordinal();
        }
    }
}
