/*
 * Loads a JSON file from the vanilla game assets of a given version, through the registry
 * settings' openAsset. Missing assets and parse failures are stored as the load error instead of
 * being thrown.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.Version;

import com.alibaba.fastjson2.JSONReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class VersionedJsonAsset extends JsonAsset {
    public VersionedJsonAsset(String path) {
        // Uses the version of the running server.
        this(path, Version.get());
    }

    public VersionedJsonAsset(String path, Version version) {
        InputStream vanillaIs = ItemRegistry.getInstance().settings.openAsset(path, version);
        // A missing asset leaves path and json unset; callers check hasError before reading.
        if (vanillaIs == null) {
            this.loadError = new IOException("OriginalAsset: " + ("No vanilla model file: '" + path + "'"));
            return;
        }

        // The stream and the reader are closed on every path, and any exception becomes the load
        // error.
        try (InputStream is = vanillaIs) {
            this.path = path;
            try (JSONReader reader = JSONReader.of(new InputStreamReader(is, StandardCharsets.UTF_8))) {
                json = reader.readAny();
            }
        } catch (Exception e) {
            this.loadError = e;
        }
    }
}
