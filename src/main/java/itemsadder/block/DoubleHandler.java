/*
 * Callback receiving one primitive double, so no boxing to Double happens.
 */
package itemsadder.block;

@FunctionalInterface
public interface DoubleHandler {
    void run(double v);
}
