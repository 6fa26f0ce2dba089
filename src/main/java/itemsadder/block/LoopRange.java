/*
 * Start and end ticks of an animation's loop section.
 */
package itemsadder.block;

public class LoopRange {
    public final int start;
    public final int end;

    public LoopRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
