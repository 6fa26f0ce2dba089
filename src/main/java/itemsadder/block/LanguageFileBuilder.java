/*
 * Merges every matching vanilla language JSON found among the texture files into one object, lets
 * callers add or override keys, and serializes the result. Files are merged in list order, so a
 * later file's key replaces an earlier one. A file that fails to read or parse is logged and
 * skipped.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONWriter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class LanguageFileBuilder {
    JSONObject json;

    public LanguageFileBuilder(String langCode) {
        this.json = new JSONObject();
        List langFiles = ItemRegistry.findTextureFiles("minecraft/lang/" + langCode + ".json");
        Iterator iterator = langFiles.iterator();

        while(iterator.hasNext()) {
            File langFile = (File)iterator.next();

            try {
                String jsonStr = FileUtils.readFileToString(langFile, StandardCharsets.UTF_8.toString());
                JSONObject fileJson = JSON.parseObject(jsonStr);
                this.json.putAll(fileJson);
            } catch (Throwable e) {
                PluginLogger.error("Error opening minecraft lang file. Please make sure it's valid. File: " + langFile.getAbsolutePath(), e);
            }
        }

    }

    public void put(String key, String value) {
        this.json.put(key, value);
    }

    public String toJson() {
        // With compression on, the output is compact JSON; otherwise keys are sorted and the text
        // is pretty-printed.
        return !ItemsAdderSettings.compressJsonFiles ? JSON.toJSONString(this.json, new JSONWriter.Feature[]{JSONWriter.Feature.MapSortField, JSONWriter.Feature.PrettyFormat}) : JSON.toJSONString(this.json);
    }
}
