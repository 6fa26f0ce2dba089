// Stand-in for the game server's plug-in loader: reads plugin.yml, makes the plug-in's class loader and main object.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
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

    /** A plug-in's class loader; addURL is public so that the plug-in's library loader can add jars. */
    public static final class PluginClassLoader extends URLClassLoader {
        static {
            ClassLoader.registerAsParallelCapable();
        }

        public PluginClassLoader(String name, URL[] urls, ClassLoader parent) {
            super(name, urls, parent);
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

    /** Loads a plug-in jar with its own class loader; the object is made, not yet loaded or enabled. */
    public static JavaPlugin loadJar(File jar, File pluginsDir, ClassLoader parent) throws Exception {
        PluginDescriptionFile description;
        try (JarFile jf = new JarFile(jar)) {
            ZipEntry entry = jf.getEntry("plugin.yml");
            if (entry == null) throw new InvalidConfigurationException("Jar does not contain plugin.yml");
            try (InputStream in = jf.getInputStream(entry)) {
                description = parseDescription(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        PluginClassLoader loader = new PluginClassLoader(description.getName(), new URL[]{jar.toURI().toURL()}, parent);
        return instantiate(description.getMain(), description, jar, new File(pluginsDir, description.getName()), loader);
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
