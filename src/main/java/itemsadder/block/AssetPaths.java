/*
 * Fixed asset folder names and resource-pack paths under assets/minecraft, held as constants.
 */
package itemsadder.block;

import java.util.Arrays;
import java.util.List;

public class AssetPaths {

    /**
     * Arrays.asList gives a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException.
     */
    public static final List ASSET_FOLDERS = Arrays.asList(
            "atlases",
            "blockstates",
            "font",
            "lang",
            "items",
            "models",
            "particles",
            "shaders",
            "texts",
            "textures");

    public static final String FONT_DEFAULT_JSON = "assets/minecraft/font/default.json";
    /**
     * These directory paths end with a slash, so a file name can be appended directly.
     */
    public static final String ITEM_MODELS_DIR = "assets/minecraft/models/item/";
    public static final String BLOCKSTATES_DIR = "assets/minecraft/blockstates/";
	public static final String LANG_DIR = "assets/minecraft/lang/";
	public static final String ATLASES_DIR = "assets/minecraft/atlases/";
	/**
	 * Unlike the constants above, this path has no leading assets/ segment.
	 */
	public static final String MINECRAFT_ATLASES_DIR = "minecraft/atlases/";

}
