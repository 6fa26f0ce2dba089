package itemsadder.block;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class stores information about resources used by the plugin.
 */
public class ImageInfo {

    // The name of the resource
    @NotNull
    public String name;

    // The weight of the resource
    @Nullable
    public Integer weight;

    // The x rotation of the resource
    @Nullable
    public Integer x;

    // The y rotation of the resource
    @Nullable
    public Integer y;

    // Whether the resource has uvlock or not
    @Nullable
    public Boolean uvlock;

    /**
     * Constructor for ImageInfo.
     *
     * @param name    The name of the resource.
     * @param weight  The weight of the resource.
     * @param x       The x rotation of the resource.
     * @param y       The y rotation of the resource.
     * @param uvlock  Whether the resource has uvlock or not.
     */
    public ImageInfo(@NotNull String name, @Nullable Integer weight, @Nullable Integer x, @Nullable Integer y, @Nullable Boolean uvlock) {
        // Fields are assigned as given, with no validation, so any nullable field may stay null
        // and callers must supply their own defaults.
        this.name = name;
        this.weight = weight;
        this.x = x;
        this.y = y;
        this.uvlock = uvlock;
    }
}
