/*
 * Reads a model file bundled in the plugin resources and exposes its parent, display and textures
 * sections. The accessors assume the load succeeded and the top-level value is an object.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSONObject;

public class ResourceModelAsset extends InternalJsonAsset {
    public ResourceModelAsset(String path) {
        super(path);
    }

    public String getParent() {
        return getObject().getString("parent");
    }

    public boolean hasDisplay() {
        return getObject().containsKey("display");
    }

    public JSONObject getDisplay() {
        return getObject().getJSONObject("display");
    }

    public JSONObject getTextures() {
        return getObject().getJSONObject("textures");
    }

    public boolean hasTextures() {
        return getObject().containsKey("textures");
    }

    /**
     * Returns 0 when the "textures" key is absent.
     */
    public int getTextureCount() {
        if (!hasTextures()) return 0;
        return getTextures().entrySet().size();
    }
}
