/*
 * Receives the running total of bytes written so far, not the size of each chunk.
 */
package itemsadder.block;

public interface ProgressListener {
    void step(long progress);
}
