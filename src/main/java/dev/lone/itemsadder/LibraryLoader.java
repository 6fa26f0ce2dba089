package dev.lone.itemsadder;

import ia.sh.com.alessiodp.libby.Repositories;

import itemsadder.block.PluginLogger;

import org.bukkit.plugin.java.JavaPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Brings the libraries the plug-in imports and a server does not give it from Maven Central
 * (cached in the data folder's libraries/ folder) and adds them to the plug-in's class loader.
 */
public class LibraryLoader {
    /** groupId, artifactId, version, and a class of the library (present: nothing to load). */
    private static final String[][] LIBRARIES = {
        {"com.alibaba.fastjson2", "fastjson2", "2.0.58", "com.alibaba.fastjson2.JSON"},
        {"commons-io", "commons-io", "2.16.1", "org.apache.commons.io.FileUtils"},
        {"commons-lang", "commons-lang", "2.6", "org.apache.commons.lang.StringUtils"},
        {"commons-codec", "commons-codec", "1.17.1", "org.apache.commons.codec.binary.Hex"},
        {"org.apache.commons", "commons-math3", "3.6.1", "org.apache.commons.math3.util.FastMath"},
        {"org.apache.httpcomponents", "httpcore", "4.4.16", "org.apache.http.HttpEntity"},
        {"commons-logging", "commons-logging", "1.2", "org.apache.commons.logging.Log"},
        {"org.apache.httpcomponents", "httpclient", "4.5.14", "org.apache.http.impl.client.HttpClients"},
        {"org.apache.httpcomponents", "httpmime", "4.5.14", "org.apache.http.entity.mime.MultipartEntityBuilder"},
        {"org.lz4", "lz4-java", "1.8.0", "net.jpountz.lz4.LZ4Factory"},
    };

    private final JavaPlugin plugin;
    private final File librariesFolder;
    /** The repository address; the system property lets a run point it at another host. */
    private final String repository;

    public LibraryLoader(JavaPlugin plugin) {
        this.plugin = plugin;
        this.librariesFolder = new File(plugin.getDataFolder(), "libraries");
        String repo = System.getProperty("itemsadder.libraries.repository", Repositories.MAVEN_CENTRAL);
        this.repository = repo.endsWith("/") ? repo : repo + "/";
    }

    public void loadLibraries() throws Exception {
        ClassLoader classLoader = plugin.getClass().getClassLoader();
        Method addUrl = null;
        for (String[] library : LIBRARIES) {
            if (isPresent(library[3], classLoader)) continue;
            File jar = download(library[0], library[1], library[2]);
            if (addUrl == null) addUrl = findAddUrl(classLoader.getClass());
            addUrl.invoke(classLoader, jar.toURI().toURL());
        }
    }

    private static boolean isPresent(String className, ClassLoader classLoader) {
        try {
            Class.forName(className, false, classLoader);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    private File download(String groupId, String artifactId, String version) throws IOException {
        String fileName = artifactId + "-" + version + ".jar";
        File jar = new File(librariesFolder, fileName);
        if (jar.isFile()) return jar;

        librariesFolder.mkdirs();
        String path = groupId.replace('.', '/') + "/" + artifactId + "/" + version + "/" + fileName;
        PluginLogger.log("[Libs] Downloading " + groupId + ":" + artifactId + ":" + version);
        URLConnection connection = new URL(repository + path).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        File temp = new File(librariesFolder, fileName + ".part");
        try (InputStream in = connection.getInputStream()) {
            Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.move(temp.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return jar;
    }

    /**
     * The class loader's addURL(URL), found on its class or one of its super classes.
     */
    private static Method findAddUrl(Class<?> type) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("addURL", URL.class);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException("addURL not found on " + type.getName());
    }
}
