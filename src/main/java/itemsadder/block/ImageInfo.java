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

    // The width of the resource
    @Nullable
    public Integer width;

    // The height of the resource
    @Nullable
    public Integer height;

    // The offset of the resource
    @Nullable
    public Integer offset;

    // Whether the resource is enabled or not
    @Nullable
    public Boolean enabled;

    /**
     * Constructor for ImageInfo.
     *
     * @param name    The name of the resource.
     * @param width   The width of the resource.
     * @param height  The height of the resource.
     * @param offset  The offset of the resource.
     * @param enabled Whether the resource is enabled or not.
     */
    public ImageInfo(@NotNull String name, @Nullable Integer width, @Nullable Integer height, @Nullable Integer offset, @Nullable Boolean enabled) {
        // Fields are assigned as given, with no validation, so any nullable field may stay null
        // and callers must supply their own defaults.
        this.name = name;
        this.width = width;
        this.height = height;
        this.offset = offset;
        this.enabled = enabled;
    }
}
