// Stand-in for Skript (ch.njol.skript): an add-on; loading its classes runs their static registrations.
package ch.njol.skript;

import org.bukkit.plugin.java.JavaPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class SkriptAddon {
    public final JavaPlugin plugin;

    SkriptAddon(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public SkriptAddon loadClasses(String basePackage, String... subPackages) throws IOException {
        File location;
        try {
            location = new File(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            throw new IOException(e);
        }
        String base = basePackage.replace('.', '/') + "/";
        List<String> names = new ArrayList<>();
        if (location.isDirectory()) {
            try (Stream<Path> files = Files.walk(location.toPath())) {
                files.forEach(path -> names.add(location.toPath().relativize(path).toString().replace(File.separatorChar, '/')));
            }
        } else {
            try (JarFile file = new JarFile(location)) {
                file.stream().forEach(entry -> names.add(entry.getName()));
            }
        }
        for (String name : names) {
            if (!name.startsWith(base) || !name.endsWith(".class")) {
                continue;
            }
            for (String sub : subPackages) {
                if (name.startsWith(base + sub.replace('.', '/') + "/")) {
                    try {
                        Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), true,
                                plugin.getClass().getClassLoader());
                    } catch (ClassNotFoundException e) {
                        throw new IOException(e);
                    }
                }
            }
        }
        return this;
    }
}
