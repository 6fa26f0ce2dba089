/*
 * Base holder for a loaded JSON asset: its path, the parsed value (object or array) and any load
 * error. Subclass constructors fill these fields, and the accessors then cast the value to the
 * kind of JSON the caller expects.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import org.jetbrains.annotations.Nullable;

public abstract class JsonAsset {
    protected String path;
    protected Object json;

    /**
     * Set instead of throwing when loading fails; while it is set, json may be null.
     */
    @Nullable
    Exception loadError = null;

    public boolean hasError() {
        return loadError != null;
    }

    @Nullable
    public Exception getError() {
        return loadError;
    }

    /**
     * Casts without a check, so it throws ClassCastException if the file's top-level value is an
     * object.
     */
    public JSONArray getArray() {
        return (JSONArray) json;
    }

    public JSONObject getObject() {
        return (JSONObject) json;
    }

    /**
     * Returns null when the key is absent.
     */
    public JSONObject getChildObject(String key) {
        return getObject().getJSONObject(key);
    }

    public JSONArray getChildArray(String key) {
        return getObject().getJSONArray(key);
    }

    /**
     * Gives the caller a JSONObject of its own to edit instead of the stored value.
     */
    public JSONObject copyJson() {
        return (JSONObject) JSON.copy(json);
    }

    public String getPath() {
        return path;
    }
}
