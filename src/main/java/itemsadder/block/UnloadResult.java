/*
 * Results of saveAndUnloadIfIdle; WorldRegionCache's autosave task drops a region only for SAVED.
 */
package itemsadder.block;

public enum UnloadResult {
   SAVED,
   SAVED_CHUNK;
}
