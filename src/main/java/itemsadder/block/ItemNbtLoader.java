/*
 * Reads raw component NBT for a custom item from a file named in its config section, or from an
 * inline "nbt" string, and injects it into the item. The file name is resolved against the
 * directory holding the config file, read as UTF-8 and passed to a JSON validator before
 * injection. Each failure (missing file, read error, parse or injection error) is logged with the
 * item's namespaced id and the config path and is never thrown, so item loading goes on.
 */
package itemsadder.block;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.FileUtils;

import dev.lone.itemsadder.utils.json.FastJsonUtils;

public class ItemNbtLoader
{
    public static boolean hasComponentsNbtFile(ConfigSection section)
    {
        return section.contains("components_nbt_file");
    }

    /**
     * Applies "components_nbt_file" property and "nbt" property.
     */
    public static void applyNbt(CustomItem customItem, ConfigSection section, ConfigFile configFile)
    {
        if (section.hasPath("nbt"))
        {
            PluginLogger.warn("[Items] '" + customItem.getNamespacedID() + "'. " +
                    "Both 'nbt' and 'components_nbt_file' are set. 'nbt' will be ignored. " +
                    "File: " + configFile.getFilePath());
        }

        String componentsNbtFile = section.getString("components_nbt_file");
        if (componentsNbtFile != null)
        {
            // The name is taken relative to the folder of the config file, so "a.json" beside
            // "items/x.yml" points to "items/a.json".
            File file = new File(configFile.getFile().getParent(), componentsNbtFile);
            if (file.exists())
            {
                String componentsNbt = null;
                try
                {
                    componentsNbt = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
                }
                catch (IOException ex)
                {
                    PluginLogger.error("[Items] '" + customItem.getNamespacedID() + "'. " +
                            "Error reading 'components_nbt_file' property. File: " + configFile.getFilePath());
                    PluginLogger.error("Error: " + ex.getMessage());
                }
                // componentsNbt is still null only when the read failed, and then validation and
                // injection are both skipped.
                if (componentsNbt != null)
                {
                    try
                    {
                        if (false)
                            throw (ExecutionException) null;
                        FastJsonUtils.validateJson(componentsNbt);
                    }
                    catch (ExecutionException ex)
                    {
                        PluginLogger.error("[Items] '" + customItem.getNamespacedID() + "'. " +
                                "Error parsing 'components_nbt_file' property. File: " + configFile.getFilePath());
                        PluginLogger.error("Error: " + ex.getMessage());
                    }

                    // Injection is attempted whether or not the validation step above logged a
                    // parse error.
                    try
                    {
                        customItem.injectNbt(componentsNbt);
                    }
                    catch (Exception ex)
                    {
                        PluginLogger.error("[Items] '" + customItem.getNamespacedID() + "'. " +
                                "Error injecting 'components_nbt_file' property. File: " + configFile.getFilePath());
                        PluginLogger.error("Error: " + ex.getMessage());
                    }
                }
            }
            else
            {
                PluginLogger.error("[Items] '" + customItem.getNamespacedID() + "'. " +
                        "Error: 'components_nbt_file' not found. File: " + configFile.getFilePath());
            }
        }

        // The inline value is read and injected whenever it is present, after any file content has
        // been handled.
        String nbt = section.getStringOr("nbt", null);
        if (nbt != null)
        {
            try
            {
                customItem.injectNbt(nbt);
            }
            catch (Exception ex)
            {
                PluginLogger.error("[Items] '" + customItem.getNamespacedID() + "'. " +
                        "Error injecting 'nbt' property. File: " + configFile.getFilePath());
                PluginLogger.error("Error: " + ex.getMessage());
            }
        }
    }
}
