/*
 * Wraps an NFile together with a mutable loaded flag that starts false and changes only through
 * setLoaded.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.nbt.NFile;

class FileState {
    public final NFile file;
    boolean loaded;

    public FileState(NFile wrapped) {
        this.file = wrapped;
    }

    public void setLoaded(boolean loadStatus) {
        this.loaded = loadStatus;
    }

    public boolean isLoaded() {
        return this.loaded;
    }
}
