// Stand-in for the game server's plug-in loader: reads plugin.yml, makes the plug-in's class loader and main object.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads plug-ins. JavaPlugin's constructor takes what it needs from {@link #takePending()}, set here
 * just before the main class is instantiated.
 */
public final class PluginLoader {
    /** What a JavaPlugin is made with. */
    public record Init(PluginDescriptionFile description, File file, File dataFolder, ClassLoader classLoader) {
    }

    private static final ThreadLocal<Init> PENDING = new ThreadLocal<>();

    private PluginLoader() {
    }

    public static Init takePending() {
        Init init = PENDING.get();
        PENDING.remove();
        return init;
    }

    /**
     * A plug-in's class loader; addURL is public so that the plug-in's library loader can add jars. A
     * class found neither by the parent nor in the plug-in's jars is looked for in the loaders of the
     * plug-ins it depends on (loaded before it, so they never ask back).
     */
    public static final class PluginClassLoader extends URLClassLoader {
        static {
            ClassLoader.registerAsParallelCapable();
        }

        private final List<ClassLoader> dependencies;

        public PluginClassLoader(String name, URL[] urls, ClassLoader parent, List<ClassLoader> dependencies) {
            super(name, urls, parent);
            this.dependencies = dependencies;
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return super.findClass(name);
            } catch (ClassNotFoundException e) {
                for (ClassLoader dependency : dependencies) {
                    try {
                        return dependency.loadClass(name);
                    } catch (ClassNotFoundException ignored) {
                    }
                }
                throw e;
            }
        }

        @Override
        public void addURL(URL url) {
            super.addURL(url);
        }
    }

    /**
     * The parent of plug-in class loaders: the server's class path (stubs and the libraries a server
     * gives plug-ins), minus the packages of stand-in plug-ins that were not installed.
     */
    public static final class HidingClassLoader extends ClassLoader {
        private final List<String> hidden;

        public HidingClassLoader(ClassLoader parent, List<String> hiddenPrefixes) {
            super("server", parent);
            this.hidden = hiddenPrefixes;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            for (String prefix : hidden) if (name.startsWith(prefix)) throw new ClassNotFoundException(name);
            return super.loadClass(name, resolve);
        }
    }

    /** Read as plain YAML, as the server does: dotted keys such as permission nodes stay whole. */
    @SuppressWarnings("unchecked")
    public static PluginDescriptionFile parseDescription(String yaml) throws InvalidConfigurationException {
        Object loaded;
        try {
            loaded = new org.yaml.snakeyaml.Yaml().load(yaml);
        } catch (org.yaml.snakeyaml.error.YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage());
        }
        if (!(loaded instanceof Map<?, ?> map) || map.get("name") == null || map.get("main") == null) throw new InvalidConfigurationException("plugin.yml lacks name or main");
        return new PluginDescriptionFile((Map<String, Object>) map);
    }

    /** A jar's plugin.yml as a map (name, main, depend, softdepend …). */
    private static Map<String, Object> readYml(File jar) throws Exception {
        try (JarFile jf = new JarFile(jar)) {
            ZipEntry entry = jf.getEntry("plugin.yml");
            if (entry == null) throw new InvalidConfigurationException("Jar does not contain plugin.yml");
            try (InputStream in = jf.getInputStream(entry)) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                parseDescription(text);
                return new org.yaml.snakeyaml.Yaml().load(text);
            }
        }
    }

    /** The plug-ins a plugin.yml names under depend and softdepend. */
    private static List<String> dependencies(Map<String, Object> yml) {
        return Stream.of("depend", "softdepend").flatMap(k -> yml.get(k) instanceof List<?> list ? list.stream() : Stream.empty()).map(String::valueOf).toList();
    }

    /**
     * Loads the plug-in jars (in the order given, but each after the jars its depend and softdepend
     * name), each with its own class loader that also finds the classes of those it depends on; the
     * objects are made, not yet loaded or enabled. A jar that fails is logged and left out.
     */
    public static List<JavaPlugin> loadJars(File[] jars, File pluginsDir, ClassLoader parent, Logger logger) {
        Map<String, Map<String, Object>> waiting = new LinkedHashMap<>();
        Map<String, File> files = new HashMap<>();
        for (File jar : jars) {
            try {
                Map<String, Object> yml = readYml(jar);
                waiting.put(String.valueOf(yml.get("name")), yml);
                files.put(String.valueOf(yml.get("name")), jar);
            } catch (Throwable ex) {
                logger.log(Level.SEVERE, "Could not load '" + jar.getPath() + "' in folder '" + pluginsDir.getPath() + "'", ex);
            }
        }
        Map<String, ClassLoader> loaders = new HashMap<>();
        List<JavaPlugin> plugins = new ArrayList<>();
        while (!waiting.isEmpty()) {
            // the first whose dependencies are all loaded; in a cycle, the first
            String name = waiting.keySet().stream().filter(n -> dependencies(waiting.get(n)).stream().noneMatch(waiting::containsKey))
                    .findFirst().orElse(waiting.keySet().iterator().next());
            Map<String, Object> yml = waiting.remove(name);
            File jar = files.get(name);
            try {
                PluginClassLoader loader = new PluginClassLoader(name, new URL[]{jar.toURI().toURL()}, parent,
                        dependencies(yml).stream().map(loaders::get).filter(Objects::nonNull).toList());
                PluginDescriptionFile description = new PluginDescriptionFile(yml);
                plugins.add(instantiate(description.getMain(), description, jar, new File(pluginsDir, name), loader));
                loaders.put(name, loader);
            } catch (Throwable ex) {
                logger.log(Level.SEVERE, "Could not load '" + jar.getPath() + "' in folder '" + pluginsDir.getPath() + "'", ex);
            }
        }
        return plugins;
    }

    /** Loads a plug-in whose classes and plugin.yml are already on a class loader (tests). */
    public static JavaPlugin loadFrom(ClassLoader loader, File pluginsDir) throws Exception {
        URL yml = loader.getResource("plugin.yml");
        if (yml == null) throw new IOException("plugin.yml not found on the class path");
        PluginDescriptionFile description;
        try (InputStream in = yml.openStream()) {
            description = parseDescription(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        Class<?> main = Class.forName(description.getMain(), false, loader);
        File file = new File(main.getProtectionDomain().getCodeSource().getLocation().toURI());
        return instantiate(description.getMain(), description, file, new File(pluginsDir, description.getName()), loader);
    }

    /** Makes the plug-in object of a class, handing it its description, file, data folder and loader. */
    public static JavaPlugin instantiate(String mainClass, PluginDescriptionFile description, File file, File dataFolder, ClassLoader loader) throws Exception {
        Class<?> main = Class.forName(mainClass, true, loader == null ? PluginLoader.class.getClassLoader() : loader);
        PENDING.set(new Init(description, file, dataFolder, loader));
        try {
            return (JavaPlugin) main.getDeclaredConstructor().newInstance();
        } finally {
            PENDING.remove();
        }
    }
}
