/*
 * Groups asset references under a shared name and its JSON data. Each add method wraps its
 * arguments in an AssetRef and appends it to the references list in call order; duplicates are
 * kept.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AssetGroup {
    public final String name;
    public final JSONObject data;
    public final List<AssetRef> references;

    public AssetGroup(String name, JSONObject data) {
        // The name is normalized once here, so lookups by name must use the same normalized form.
        this.name = PathUtils.normalizePath(name);
        this.data = data;
        this.references = new ArrayList<>();
    }

    public void addRef(AssetRef ref) {
        this.references.add(ref);
    }

    /**
     * Throws IllegalArgumentException, from AssetRef, when the reference contains '#'; the list is
     * left unchanged in that case.
     */
    public void addReference(String path, String reference) {
        this.addRef(new AssetRef(path, reference));
    }

    /**
     * The file is stored by its absolute path, so a relative File resolves against the process
     * working directory at call time.
     */
    public void addFileReference(File path, String reference) {
        this.addRef(new AssetRef(path, reference));
    }
}
