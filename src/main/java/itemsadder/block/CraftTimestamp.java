/*
 * Records its creation time so callers can test whether it is still recent.
 */
package itemsadder.block;

class CraftTimestamp {
    public long createdAt = System.currentTimeMillis();

    public CraftTimestamp() {
    }

    // True within 50 ms of creation
    public boolean isRecent() {
        return System.currentTimeMillis() - this.createdAt < 50L;
    }
}
