/*
 * Mutable request count and window start in epoch milliseconds, updated in place by RateLimiter.
 */
package itemsadder.block;

class RateRecord {
    public int count;
    public long windowStart;

    public RateRecord(int count, long windowStart) {
        this.count = count;
        this.windowStart = windowStart;
    }
}
