/*
 * States of WriterStateMachine, stored as ordinals 0, 1 and 2; the machine's decrement logic
 * depends on this order.
 */
package itemsadder.block;

enum TaskState {
    WAITING,
    RUNNING_NO_TASKS,
    RUNNING_GOT_TASKS;
}
