/*
 * Holds a timestamp together with either an array of names, an error, or neither, depending on
 * which constructor was used. hasData is true only when names or an error are present, so the
 * timestamp-only form reports no data.
 */
package itemsadder.block;

public class LoadResult {
    long timestamp;
    final String[] names;
    final Throwable error;

    public LoadResult(long timestamp) {
        this.timestamp = timestamp;
        this.error = null;
        this.names = null;
    }

    public LoadResult(long timestamp, String[] names) {
        this.error = null;
        this.timestamp = timestamp;
        this.names = names;
    }

    public LoadResult(long timestamp, Throwable ex) {
        this.error = ex;
        this.timestamp = timestamp;
        this.names = null;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public Throwable getError() {
        return this.error;
    }

    public String[] getNames() {
        return this.names;
    }

    public boolean hasData() {
        return this.names != null || this.error != null;
    }
}
