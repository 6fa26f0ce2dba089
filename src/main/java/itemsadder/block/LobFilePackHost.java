/*
 * Ties the proxy upload flow to one provider by passing its display name, privacy-policy address
 * and cache file name, then installing the matching uploader.
 */
package itemsadder.block;

import dev.lone.itemsadder.resourcepack.ResourcePackManager;

import org.bukkit.plugin.Plugin;

public class LobFilePackHost extends ProxyPackHost {
    public LobFilePackHost(Plugin plugin, ResourcePackManager resourcePack) {
        super(plugin, "lobfile", resourcePack, "https://lobfile.com/privacy-policy", "lobfile");
        setUploader(new LobFileUploader());
    }
}
