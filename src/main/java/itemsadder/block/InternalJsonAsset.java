/*
 * Loads a JSON asset bundled in the plugin's own resources. The constructor never throws: a
 * missing resource or a parse failure is stored as the load error, and handleLoad turns that into
 * a call to exactly one of two callbacks.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSONReader;

import dev.lone.itemsadder.Main;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public class InternalJsonAsset extends JsonAsset {
    public InternalJsonAsset(String path) {
        // Flat path, plugin root
        InputStream internalAsset = Main.getInstance().getResource(path);
        // A missing resource leaves path and json unset, so callers must check hasError before
        // reading the data.
        if (internalAsset == null) {
            this.loadError = new IOException("OriginalAsset: " + ("No vanilla model file: '" + path + "'"));
            return;
        }

        // Both the stream and the reader are closed even when parsing fails, and any exception
        // becomes the load error.
        try (InputStream is = internalAsset) {
            this.path = path;
            try (JSONReader reader = JSONReader.of(new InputStreamReader(is, StandardCharsets.UTF_8))) {
                // readAny keeps whatever the top-level value is, an object or an array, so the
                // caller picks getObject or getArray.
                json = reader.readAny();
            }
        } catch (Exception e) {
            this.loadError = e;
        }
    }

    /**
     * The asset is fully loaded before either callback runs, and only one of the two callbacks is
     * called.
     */
    public static void handleLoad(String path, Consumer<InternalJsonAsset> onSuccess, Consumer<InternalJsonAsset> onError) {
        InternalJsonAsset asset = new InternalJsonAsset(path);
        if (asset.hasError()) onError.accept(asset);
        else onSuccess.accept(asset);
    }
}
