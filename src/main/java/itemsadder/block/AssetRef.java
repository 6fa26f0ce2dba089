/*
 * Pairs a file path with a namespaced asset reference such as "ns:path". The namespace and asset
 * path are split on ':', with "minecraft" as the default namespace, and the texture location
 * inside a pack is built from them.
 */
package itemsadder.block;

import java.io.File;

public class AssetRef {
    public final String path;
    public final String reference;

    public AssetRef(String path, String reference) {
        // A reference containing '#' is rejected before any field is set.
        if (reference.contains("#")) {
            throw new IllegalArgumentException("Special references are not accepted! '" + reference + "'");
        }

        this.reference = reference;
        this.path = PathUtils.normalizePath(path);
    }

    public AssetRef(File path, String reference) {
        this(path.getAbsolutePath(), reference);
    }

    /**
     * The hash uses only the reference, so two refs with the same reference but different paths
     * share a hash.
     */
    @Override
    public int hashCode() {
        return this.reference.hashCode();
    }

    public File getFile() {
        return new File(this.path);
    }

    /**
     * Example: "stone" splits into one part, so the namespace is "minecraft"; "mypack:block/ruby"
     * gives "mypack".
     */
    public String getNamespace() {
        String namespace = "minecraft";
        String[] split = this.reference.split(":");
        if (split.length != 1) {
            namespace = split[0];
        }
        return namespace;
    }

    /**
     * Example: "mypack:block/ruby" gives "block/ruby"; a reference with no ':' is returned
     * unchanged.
     */
    public String getAssetPath() {
        String assetPath = this.reference;
        String[] split = assetPath.split(":");
        if (split.length != 1) {
            assetPath = split[1];
        }
        return assetPath;
    }

    @Override
    public String toString() {
        return path + " | " + reference;
    }

    /**
     * Example: "mypack:block/ruby" becomes "assets/mypack/textures/block/ruby.png".
     */
    public String getTexturePath() {
        return "assets/" + getNamespace() + "/textures/" + getAssetPath() + ".png";
    }
}
