/*
 * Base for uploaders that push a built pack and return its URL. ProxyPackHost treats a null result
 * as a failed upload and skips hosting while isBusy is true.
 */
package itemsadder.block;

import dev.lone.itemsadder.resourcepack.ResourcePackBuilder2;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public abstract class PackUploader {

    String uploadName;
    boolean busy;

    public PackUploader(String displayName) {
        this.uploadName = displayName;
    }


    public boolean isBusy() {
        return busy;
    }

    @Nullable
    public abstract String upload(ResourcePackBuilder2 builder, @Nullable Player player);
}
