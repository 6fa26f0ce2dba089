/*
 * Compiles the scripts declared in the scripts section of each item config file and caches the
 * results in a static map for lookup by namespaced id. loadScripts walks ItemRegistry's config
 * files and checks each enabled script key. It then finds the source file under
 * scriptsRoot/namespace, reads it and hands it to the event bus compiler. Successful compilations
 * are stored and failures are logged; serious failures also disable the script in its yml.
 * getScript reads the same map that clearScripts empties, and loadScripts with reset true clears
 * it first.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.resourcepack.ResourcePackBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;

public class ScriptLoader {
    // Compiled scripts keyed by "namespace:key"
    static Map scripts;

    static {
        ScriptLoader.scripts = new HashMap();
    }

    /**
     * With reset false, loaded ids stay in the map, and a script with the same id is skipped with
     * a warning instead of being recompiled.
     */
    public static void loadScripts(boolean reset) {
        if (reset) {
            clearScripts();
        }
        final ItemRegistry instance = ItemRegistry.getInstance();
        for (final ConfigFile configFile : instance.getItemValues()) {
            final String namespace = configFile.getString("info.namespace");
            // Each namespace is added to blockedKeys, including those whose files declare no
            // scripts.
            instance.blockedKeys.add(namespace);
            final List<String> scriptsInCurrentEntry = configFile.getKeysAt("scripts");
            if (scriptsInCurrentEntry == null) {
                if (Main.configFile.getBoolean("debug.items.log-items-loading")) {
                    PluginLogger.log(ChatColor.YELLOW + "    No script found in file " + configFile.getPath());
                }
            } else {
                // The boss bar title only changes for namespaces that declare scripts.
                ItemRegistry.loadingBossBar.setTitle("Scripts '" + namespace + "'...");
                for (final String scriptKey : scriptsInCurrentEntry) {
                    final ConfigSection scriptSection = configFile.getSectionWrapper("scripts." + scriptKey);
                    assert scriptSection != null;
                    if (!scriptSection.getBooleanOr("enabled", true)) {
                        if (Main.configFile.getBoolean("debug.items.log-items-loading-disabled")) {
                            PluginLogger.log("    Ignored disabled script: " + scriptKey + ", namespace: " + namespace);
                        }
                    } else {
                        if (Main.configFile.getBoolean("debug.items.log-items-loading")) {
                            PluginLogger.log("    Loading script: " + scriptKey);
                        }
                        // Keys must use only the characters the resource pack builder accepts;
                        // otherwise the script is rejected and the allowed set is printed.
                        if (!ResourcePackBuilder.hasValidPathChars(scriptKey)) {
                            PluginLogger.error("[Items] Non [a-z0-9_.-] character in script '" + namespace + ":" + scriptKey + "' in yml file: " + configFile.getPath());
                            ResourcePackBuilder.logAllowedCharacters();
                        } else {
                            final String scriptPathString = scriptSection.getString("path");
                            if (scriptPathString == null) {
                                PluginLogger.error("[Items] No path found for script '" + namespace + ":" + scriptKey + "' in yml file: " + configFile.getPath());
                            } else {
                                // Extensions are tried in this order and the first existing file
                                // wins. Example: path door tries door.java, then door.jspp, then
                                // door.js under scriptsRoot/<namespace>. Path door.js stays
                                // door.js for the .js attempt but becomes door.js.java and
                                // door.js.jspp for the earlier ones.
                                final String[] extensions = {".java", ".jspp", ".js"};
                                File scriptFile = null;
                                for (final String extension : extensions) {
                                    final String fileName = scriptPathString.endsWith(extension) ? scriptPathString : (scriptPathString + extension);
                                    scriptFile = new File(new File(ItemRegistry.scriptsRoot, namespace), fileName);
                                    if (scriptFile.exists()) {
                                        break;
                                    }
                                }
                                // When nothing matched, scriptFile still holds the last candidate
                                // tried, so exists() is false and the script is reported missing.
                                if (!scriptFile.exists()) {
                                    PluginLogger.error("[Items] Script '" + namespace + ":" + scriptKey + "' not found in yml file: " + configFile.getPath());
                                } else {
                                    final String scriptId = namespace + ":" + scriptKey;
                                    // Duplicates are detected by namespaced id before any file is
                                    // read.
                                    if (ScriptLoader.scripts.containsKey(scriptId)) {
                                        PluginLogger.warn("[Scripts] '" + scriptId + "' is already loaded. Skipping (" + scriptFile + ")");
                                    } else {
                                        String source = null;
                                        FileTime lastModified = null;
                                        // An IOException is printed and, if it hit readString,
                                        // leaves source null, so the script is skipped. If only
                                        // the timestamp read fails, compilation goes ahead with a
                                        // null lastModified.
                                        try {
                                            source = Files.readString(scriptFile.toPath());
                                            lastModified = Files.getLastModifiedTime(scriptFile.toPath());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        if (source == null) {
                                            continue;
                                        }

                                        // Java scripts use the bare key as class name, other scripts get an identifier-safe id
                                        String newScriptId = scriptId;
                                        // Example: my_ns:door-open.v2 in a .js file becomes
                                        // my_ns_door_open_v2, while in a .java file it becomes
                                        // door-open.v2.
                                        if (!scriptFile.getName().endsWith(".java")) {
                                            newScriptId = newScriptId.replace(":", "_").replace("-", "_").replace(".", "_");
                                        } else if (newScriptId.contains(":")) {
                                            newScriptId = newScriptId.substring(newScriptId.indexOf(':') + 1);
                                        }

                                        try {
                                            // The adjusted id goes to the compiler, but the cache
                                            // below is keyed by the original namespaced id.
                                            final ScriptInfo compileResult = ItemRegistry.getInstance().eventBus.compileScript(scriptFile, source, newScriptId, lastModified);
                                            if (!compileResult.isErrorFree()) {
                                                final StringBuilder errorBuilder = new StringBuilder();
                                                compileResult.getErrors().forEach(error -> errorBuilder.append(error).append("\n"));
                                                PluginLogger.warn("Errors compiling script: " + scriptFile + "\n" + errorBuilder);
                                                // Warnings are iterated as Throwables; null entries
                                                // are skipped, and each stack trace is logged frame
                                                // by frame.
                                                for (final Throwable throwable : (List<Throwable>) compileResult.getWarnings()) {
                                                    if (throwable != null) {
                                                        PluginLogger.warn("Trace: " + throwable.getMessage());
                                                        for (final StackTraceElement elm : throwable.getStackTrace()) {
                                                            PluginLogger.warn("    at " + elm);
                                                        }
                                                    }
                                                }
                                                // Writing enabled: false and saving the yml makes
                                                // the enabled check above skip this script on later
                                                // loads until the file is edited.
                                                if (compileResult.isDone()) {
                                                    PluginLogger.error("[Scripts] '" + scriptId + "' is disabled due to serious compilation errors");
                                                    scriptSection.setValue("enabled", false);
                                                    configFile.save();
                                                }
                                            } else {
                                                // Only error-free compilations enter the map; failed
                                                // scripts get no entry, so getScript returns null
                                                // for them.
                                                ScriptLoader.scripts.put(scriptId, compileResult.getInfo());
                                                PluginLogger.log("[Scripts] '" + scriptId + "' loaded in " + compileResult.getAge() + "ms");
                                            }
                                        } catch (Exception e) {
                                            PluginLogger.warn("Unexpected exception compiling script: " + scriptFile, e);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static void clearScripts() {
        ScriptLoader.scripts.clear();
    }

    /**
     * Looks up by the namespaced id, for example my_ns:door, and returns null for unknown or
     * failed scripts.
     */
    public static ClassDescriptor getScript(String scriptId) {
        return (ClassDescriptor) ScriptLoader.scripts.get(scriptId);
    }
}
