/*
 * Turns script text into loaded Java classes at runtime and runs them against Bukkit events.
 * compileScript first tries the on-disk cache, accepting it only when the YAML index, the class
 * file's modification time and the plugin version all agree with the script. Otherwise
 * applyPreprocessors rewrites JS-like lines, preprocessScript wraps loose code in a generated
 * class with a static main, and the system Java compiler builds it in memory; after SourceChecker
 * reports nothing, MemoryClassLoader loads it and the bytes are cached. runItemScript and
 * runEntityScript take the resulting ClassDescriptor and call handleEvent or a matching static
 * main.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.api.CustomEntity;
import dev.lone.itemsadder.api.CustomStack;
import dev.lone.itemsadder.api.scriptinginternal.EntityScript;
import dev.lone.itemsadder.api.scriptinginternal.EntityUtils;
import dev.lone.itemsadder.api.scriptinginternal.ItemScript;
import dev.lone.itemsadder.api.scriptinginternal.ItemsUtils;
import dev.lone.itemsadder.api.scriptinginternal.PlayerUtils;
import dev.lone.itemsadder.api.scriptinginternal.ScriptingUtils;
import dev.lone.itemsadder.api.scriptinginternal.WorldUtils;

import com.jeff_media.customblockdata.CustomBlockData;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public class ScriptCompiler {
    /**
     * Package given to generated classes, and assumed for the cache key, whenever the script has
     * no package line of its own; the new-format path appends a sub-package taken from the dotted
     * script name.
     */
    private static final String defaultPackage = "iascript_generated";
    /**
     * Parameter list of the generated item main; the types and their order must match the
     * five-type check in runItemScript, and the $-prefixed names are what script code uses to
     * reach the event, player and items.
     */
    private static final String itemMainParams = "Plugin $plugin, Event $event, Player $player, CustomStack $customStack, ItemStack $itemStack";
    /**
     * Parameter list of the generated entity main, checked type by type in runEntityScript; player
     * and entity may be null at run time, as that method's annotations allow.
     */
    private static final String entityMainParams = "Plugin $plugin, Event $event, Player $player, CustomEntity $customEntity";

    /**
     * Each of these classes gets an import static ...* line in the generated source, so scripts
     * call their static helpers without a class prefix.
     */
    private static final Set<String> utilityClassNames = Set.of(
            ScriptingUtils.class.getName(),
            PlayerUtils.class.getName(),
            WorldUtils.class.getName(),
            ItemsUtils.class.getName(),
            EntityUtils.class.getName()
    );

    /**
     * Package prefixes handed to SourceChecker together with the compiled source; a non-empty
     * violation list from it stops compileScript before the final compile.
     */
    private static final Set restrictedPackages = Set.of(
            "itemsadder.m", // Prevent scripts from executing malicious code
            "java.lang.reflect",      // Reflection
            "java.lang.invoke",       // Method handles
            "java.io",                // File system, streams
            "java.nio.file",          // New file API
            "java.net",               // Networking, sockets, URLConnection
            "java.util.concurrent",  // Threads, locks, executors, schedulers
            "java.util.function",    // Dynamic lambdas — potential backdoor
            "java.lang.management",   // JVM info, thread tampering
            "java.security",          // Keystores, encryption, signing
            "javax.security",         // More crypto APIs
            "javax.script",           // Executes JS/other engines
            "javax.tools",            // Java compiler tools
            "java.sql",               // SQL access
            "javax.sql",              // More SQL-related
            "java.rmi",               // Remote method invocation (RMI = remote code exec)
            "javax.naming",           // JNDI (LDAP, etc.)

            "sun.reflect",             // Reflection internals
            "sun.misc",                // Unsafe, misc system tools
            "sun.security",            // Obsolete/internal security
            "jdk.internal",            // JVM internals
            "jdk.nashorn",             // Nashorn scripting engine
            "jdk.jshell",              // REPL engine
            "jdk.jfr",                 // Flight recorder
            "jdk.vm",                  // VM management


            "com.sun.tools",           // JDK tools API
            "com.sun.jdi",             // Java Debug Interface
            "com.sun.management",     // JMX/etc
            "com.sun.net",             // Legacy network stack

            // UI Stuff (remote code software)
            "java.awt",
            "javax.swing",
            "java.applet",

            // Common libraries, not Java but still worth blocking
            "org.apache.bcel",      // Bytecode manipulation
            "org.objectweb",        // ASM
            "net.bytebuddy",
            "javassist",
            "org.reflections",      // Reflection library
            "org.codehaus.groovy",  // Groovy engine
            "org.mozilla.javascript", // Rhino
            "org.python",           // Jython
            "clojure",              // Clojure REPL
            "bsh",                  // BeanShell
            "groovy",
            "scala.tools"           // Scala compiler/runtime
    );

    /**
     * Added to every generated legacy script regardless of use, since the generated main
     * signatures reference Plugin, Event, Player, ItemStack, CustomStack and CustomEntity.
     */
    List<String> bukkitDefaultImports = List.of(
            "org.bukkit.Bukkit",
            "org.bukkit.event.Event",
            "org.bukkit.plugin.Plugin",
            "org.bukkit.entity.Player",
            "org.bukkit.Location",
            "org.bukkit.inventory.ItemStack",
            "dev.lone.itemsadder.api.CustomStack",
            "dev.lone.itemsadder.api.CustomEntity"
    );

    /**
     * Imported only when a script line contains the class's simple name as a substring; for
     * example a line using ArrayList brings in both java.util.ArrayList and java.util.List, and an
     * unused import still compiles.
     */
    List<String> autoImportClasses = List.of(
            "dev.lone.itemsadder.api.FontImages.FontImageWrapper",
            "dev.lone.itemsadder.api.FontImages.PlayerCustomHudWrapper",
            "dev.lone.itemsadder.api.FontImages.PlayerHudsHolderWrapper",
            "dev.lone.itemsadder.api.FontImages.PlayerHudWrapper",
            "dev.lone.itemsadder.api.FontImages.PlayerQuantityHudWrapper",
            "dev.lone.itemsadder.api.FontImages.TexturedInventoryWrapper",
            "dev.lone.itemsadder.api.CustomBlock",
            "dev.lone.itemsadder.api.CustomCrop",
            "dev.lone.itemsadder.api.CustomEntity",
            "dev.lone.itemsadder.api.CustomFire",
            "dev.lone.itemsadder.api.CustomFurniture",
            "dev.lone.itemsadder.api.CustomPlayer",
            "dev.lone.itemsadder.api.CustomStack",
            "dev.lone.itemsadder.api.ItemsAdder",

            "java.util.ArrayList",
            "java.util.HashMap",
            "java.util.List",
            "java.util.Map"
    );

    /**
     * Line rewriters run by preprocessLine in list order on each trimmed line; only the first
     * whose pattern matches the whole line applies, and its output replaces the line without the
     * original indentation.
     */
    private static final List<ScriptPreprocessor> scriptPreprocessors = List.of(
            // Replace "cancelEvent();" with a guarded setCancelled(true) call on $event
            new ScriptPreprocessor(
                    Pattern.compile("^cancelEvent\\(\\);?.*$"),
                    (Function<Matcher, String>) matcher -> {
                        // The matched line, including anything after the call, is replaced by this
                        // block; the instanceof check leaves non-cancellable events untouched
                        // instead of failing.
                        return "try {\n" +
                                "    if ($event instanceof org.bukkit.event.Cancellable cancellableEvent)\n" +
                                "        cancellableEvent.setCancelled(true);\n" +
                                "} catch (Exception ignored) {}\n";
                    }
            ),
            new ScriptPreprocessor(
                    // Match `let x = ...` and transform it into `var x = ...`
                    Pattern.compile("^let\\s+(\\w+)\\s*=\\s*(.*);?$"),
                    matcher -> {
                        // Example: "let count = 3" gives "var count = 3" and then a semicolon is
                        // appended, while "let r = new Runnable() {" keeps its open brace
                        // unterminated so the block can continue on the following lines.
                        String declaration = "var " + matcher.group(1) + " = " + matcher.group(2);
                        // Ensure the statement ends with a semicolon
                        // But avoid adding a semicolon if it's part of a block structure
                        if (!declaration.endsWith("}") && !declaration.endsWith("{")) {
                            declaration += ";";
                        }
                        return declaration;
                    }
            ),
            new ScriptPreprocessor(
                    Pattern.compile("^const\\s+(\\w+)\\s*=\\s*(.*);?$"),
                    matcher -> {
                        // Same as the let rule, but the local becomes final, so a later assignment
                        // to it fails to compile.
                        String declaration = "final var " + matcher.group(1) + " = " + matcher.group(2);
                        if (!declaration.endsWith("}") && !declaration.endsWith("{")) {
                            declaration += ";";
                        }
                        return declaration;
                    }
            ),
            new ScriptPreprocessor(
                    Pattern.compile("^undefined\\s*;?$"),
                    matcher -> "null"
            )
    );

    /**
     * YAML index of cached class files, keyed by each class's slash-separated path; each entry
     * records the script modification time and plugin version that the cache check in
     * compileScript compares.
     */
    private final ConfigFile scriptCache;
    /**
     * Keeps registerBlockDataListener from registering the block data listener more than once for
     * this instance.
     */
    private boolean blockDataListenerRegistered = false;

    /**
     * The cache index is created once per compiler instance at
     * storage/cache/compiled_scripts/cached_files.yml, beside the class files that compileScript
     * writes.
     */
    public ScriptCompiler() {
        this.scriptCache = new ConfigFile(Main.getInstance(), true, "storage/cache/compiled_scripts/cached_files.yml", false, false);
    }

    public void registerBlockDataListener() {
        if (blockDataListenerRegistered) {
            return;
        }
        CustomBlockData.registerListener(Main.getInstance());
        this.blockDataListenerRegistered = true;
    }

    /**
     * Finds the first line that starts, after whitespace, with a package declaration; MULTILINE
     * makes ^ match at each line start, so the declaration need not be the first line of the
     * script.
     */
    private Optional<String> extractPackageName(String script) {
        Pattern pattern = Pattern.compile("^\\s*package\\s+([a-zA-Z_][a-zA-Z0-9_.]*);", Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(script);
        if (matcher.find()) {
            return Optional.of(matcher.group(1));
        } else {
            return Optional.empty();
        }
    }

    /**
     * Produces a ScriptInfo whose classDescriptor holds the loaded class and the generated source
     * on success, or whose errors list explains the failure. The cache is tried first, and any
     * problem with it is recorded and falls through to a full compile.
     */
    public ScriptInfo compileScript(File scriptFile,
                                    String script,
                                    String fullClassName,
                                    FileTime fileLastModified) {
        ScriptInfo scriptInfo = new ScriptInfo();
        ClassDescriptor classDescriptor = new ClassDescriptor();
        // loaded serves here as the verbose-execution switch: the run methods print their method
        // search only when it is true.
        classDescriptor.loaded = ItemsAdderSettings.logScriptExecution;
        scriptInfo.classInfo = classDescriptor;

        // Parent for every MemoryClassLoader created below, so script classes resolve Bukkit and
        // plugin API types through the plugin's own loader.
        ClassLoader parentClassLoader = Main.class.getClassLoader();

        // The package comes from the raw script before any package line is inserted; example: no
        // package line and fullClassName "foo.Bar" give "iascript_generated.foo.Bar", which
        // matches the package preprocessScript inserts for new-format scripts.
        String packageName = extractPackageName(script).orElse(defaultPackage);
        String fullQualifiedClassName = packageName + "." + fullClassName;
        Path cacheDir = new File(Main.getInstance().getDataFolder(), "storage/cache/compiled_scripts").toPath();
        try {
            Files.createDirectories(cacheDir);
        } catch (IOException e) {
            scriptInfo.errors.add("Error creating cache directory: " + e.getMessage());
            return scriptInfo;
        }
        // Slash form used both as the cache index key and as the relative class file path, e.g.
        // iascript_generated/foo/Bar and compiled_scripts/iascript_generated/foo/Bar.class.
        String resourceName = fullQualifiedClassName.replace(".", "/");

        // Change file extension to .class
        Path classFile = cacheDir.resolve(resourceName + ".class");

        // Check if the class file exists and is up to date
        // Use memory to find it and class loader to load the class
        try {
            ConfigSection cached = scriptCache.getSectionWrapper(resourceName);
            // The cache is used only if the index entry exists, the class file exists, both the
            // file's modification time and the recorded last_modified equal the script's, and the
            // recorded version equals the running plugin version; the file time matches because
            // the save loop sets it to the script's time.
            if (cached != null && Files.exists(classFile) && Files.getLastModifiedTime(classFile).toMillis() == fileLastModified.toMillis()
                    && cached.getLongOr("last_modified", 0L) == fileLastModified.toMillis()
                    && cached.getStringWithDefault("itemsadder_version", "").equals(Main.getInstance().getVersion())
            ) {
                // Collects the top-level class plus its nested and anonymous classes so the loader
                // can define all of them.
                Map<String, byte[]> classBytes = new HashMap<>();
                classBytes.put(fullQualifiedClassName, Files.readAllBytes(classFile));
                Path parentDir = classFile.getParent();
                String simpleName = classFile.getFileName().toString().replace(".class", "");

                // The glob picks up sibling files such as Bar$1.class or Bar$Inner.class; each is
                // keyed by the script's package plus the file name without .class.
                try (DirectoryStream<Path> stream = Files.newDirectoryStream(parentDir, simpleName + "$*.class")) {
                    for (Path child : stream) {
                        String key = extractPackageName(script).orElse(defaultPackage) + '.' + child.getFileName().toString().replace(".class", "");
                        classBytes.put(key, Files.readAllBytes(child));
                    }
                } catch (IOException e) {
                    // A failure here is recorded, but the top-level class is still loaded with
                    // whatever bytes were read.
                    scriptInfo.errors.add("Error reading cached sub-classes: " + e.getMessage());
                    scriptInfo.warnings.add(e);
                }

                MemoryClassLoader memoryClassLoader = new MemoryClassLoader(classBytes, parentClassLoader);
                Class cachedClass = memoryClassLoader.loadClass(fullQualifiedClassName);
                classDescriptor.type = cachedClass;
                // Rebuilds the generated source with the same two steps as a fresh compile, so
                // runtime line numbers in stack traces can still be mapped to source lines after a
                // cache hit.
                classDescriptor.name = preprocessScript(applyPreprocessors(script), fullClassName);
                logInfo("Loaded cached class: " + cachedClass.getName() + " from " + classFile);
                return scriptInfo;
            }
        } catch (ClassNotFoundException e) {
            // This catch and the next record the problem and fall through to a full recompile
            // instead of returning.
            scriptInfo.errors.add("Cached class not found: " + e.getMessage());
            scriptInfo.warnings.add(e);
        } catch (IOException e) {
            scriptInfo.errors.add("Error reading cached class: " + e.getMessage());
            // Ignore.
        } catch (Throwable e) {
            // Any other failure, including an IllegalArgumentException from preprocessScript
            // above, is treated as a corrupt cache: the top-level class file is removed so the
            // next cache check misses.
            scriptInfo.errors.add("Unexpected error while checking cached class. Recompiling it. Error: " + e.getMessage());
            scriptInfo.warnings.add(e);
            // Delete the cache class if it exists, it might be corrupted
            try {
                if (Files.exists(classFile)) {
                    Files.delete(classFile);
                    logInfo("Deleted cached file: " + classFile);
                }
            } catch (IOException ex) {
                scriptInfo.errors.add("Error deleting cached file: " + ex.getMessage());
                scriptInfo.warnings.add(ex);
                // If we cannot delete the file, it may cause issues later
                // but we can continue compiling the script.
            }
            // Continue to compile the script, we already know it's not valid
        }

        // The local log calls below print unconditionally, so they are wrapped in the
        // compilation-logging setting.
        if (ItemsAdderSettings.logScriptCompilation) {
            log(" ");
            log("Compiling script: " + fullClassName);
        }

        // Track seen jars/classes used as classpath entries
        Set globalClasspathSet = new HashSet<>(
                collectClasspathEntries(Bukkit.class)
        );

        // Preprocessing happens once here and the result feeds both the generated source and the
        // explicit-import scan, so let, const and cancelEvent rewrites are already applied when
        // imports are read.
        String preprocessedScript = applyPreprocessors(script);

        String compilableScript;
        try {
            // preprocessScript throws IllegalArgumentException for a new-format script without a
            // public class or for a script mixing item and entity variables; those end the compile
            // with a preprocessing error.
            compilableScript = preprocessScript(preprocessedScript, fullClassName);
        } catch (IllegalArgumentException e) {
            scriptInfo.errors.add("Preprocessing error: " + e.getMessage());
            return scriptInfo;
        }
        // The compiler reports line numbers against the generated source, so these lines are what
        // the error listing below quotes.
        String[] compilableScriptLines = compilableScript.split("\n");
        String[] explicitScriptLines = preprocessedScript.split("\n");
        for (String line : explicitScriptLines) {
            line = line.trim();

            // Check if line has "valid" import pattern, ending with "; also for legacy, ended with "
            if (line.isEmpty()) continue; // Skip empty lines
            // Accepts both import "a.b.C"; and the form without the trailing semicolon;
            // substring(8) drops import, the space and the quote, and the tail drops the closing
            // quote and optional semicolon, so import "org.x.Y"; yields org.x.Y.
            if (line.startsWith("import \"") && line.endsWith("\"")
                    || line.startsWith("import \"") && line.endsWith("\";")) {
                String className = line.substring(8, line.length() - (line.endsWith("\";") ? 2 : 1)); // Remove import "
                logInfo("Found explicit import: " + className);
                try {
                    // Adds the jar of the imported class and, through collectClasspathEntries,
                    // every plugin jar again; the set removes duplicates.
                    globalClasspathSet.addAll(
                            getClasspathFor(className)
                    );
                } catch (ClassNotFoundException e) {
                    scriptInfo.errors.add("Class not found: " + className);
                }
            }
        }

        JavaCompiler compiler;
        StandardJavaFileManager standardFileManager = null;
        MemoryFileManager fileManager;
        JavaFileObject source;

        try {
            // Null when the runtime ships no compiler, such as a JRE without the compiler module;
            // scripts cannot be compiled then.
            compiler = ToolProvider.getSystemJavaCompiler();
            if (compiler == null) {
                scriptInfo.errors.add("No Java compiler available in this runtime");
                return scriptInfo;
            }
            if (ItemsAdderSettings.logScriptCompilation) {
                PluginLogger.log("[Scripts] JavaCompiler implementation: " + compiler.getClass().getName());
            }
            DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
            // The diagnostics collector created here is also the one given to the final compile
            // task, so only that task's messages reach the error listing.
            standardFileManager = compiler.getStandardFileManager(diagnostics, null, null);
            // Compiled output is kept by MemoryFileManager and read back through
            // getCompiledClasses after success.
            fileManager = new MemoryFileManager(standardFileManager);

            source = new MemorySourceFile(fullQualifiedClassName, compilableScript);
            if (ItemsAdderSettings.logScriptCompilation) {
                PluginLogger.log("[Scripts] MemoryFileManager class: " + fileManager.getClass().getName());
                PluginLogger.log("[Scripts] Creating JavaFileObject for: " + fullQualifiedClassName);
                PluginLogger.log("[Scripts] Class name in Java source: " + extractClassName(compilableScript));
                PluginLogger.log("[Scripts] JavaFileObject className: " + fullQualifiedClassName);
                PluginLogger.log("[Scripts] Submitting JavaFileObject for: " + source.getName());
            }
            // Adds the JVM's own class path string, which may itself hold several entries joined
            // by the path separator.
            globalClasspathSet.add(System.getProperty("java.class.path"));
            // Initial compile attempt
            List<String> lastLoop = new ArrayList<>();

            // Retry, adding jars of missing classes, until compilation succeeds, the errors stop changing or the limit is reached
            for (int i = 0, limit = 2; i < limit; i++) {
                // Each attempt gets a fresh collector so the comparison with lastLoop sees only
                // that attempt's messages.
                DiagnosticCollector<JavaFileObject> diagnosticsAttempt = new DiagnosticCollector<>();
                // -g keeps line numbers that the run methods need for error mapping, -proc:none
                // disables annotation processing and -Xlint:-options silences option warnings; the
                // classpath string is rebuilt each attempt from the growing set.
                List<String> tempOptions = List.of("-g", "-sourcepath", scriptFile.getParentFile().getAbsolutePath(), "-classpath", String.join(File.pathSeparator, globalClasspathSet), "-proc:none", "-Xlint:-options");
                JavaCompiler.CompilationTask tempTask = compiler.getTask(
                        ItemsAdderSettings.logScriptCompilation ? new PrintWriter(System.out) : null,
                        fileManager,
                        diagnosticsAttempt,
                        tempOptions,
                        null,
                        List.of(source)
                );
                // Success ends the retries at once; the final compile below still runs with the
                // same options after the source check.
                if (tempTask.call()) break;

                List<String> currentErrors = diagnosticsAttempt.getDiagnostics().stream()
                        .map(d -> d.getMessage(Locale.ENGLISH))
                        .collect(Collectors.toList());

                // On the first failure lastLoop is empty, so this stops only a second attempt
                // whose messages match the first; with a limit of 2, at most two trial compiles
                // run.
                if (currentErrors.equals(lastLoop)) break; // No progress

                lastLoop = currentErrors;
                // Jars of classes named in 'class file for ... not found' or 'cannot access ...'
                // messages are added for the next attempt.
                globalClasspathSet.addAll(resolveMissingClasspath(diagnosticsAttempt.getDiagnostics()));
            }
            // Built after the loop so it carries every classpath entry the retries discovered.
            List<String> options = List.of("-g", "-sourcepath", scriptFile.getParentFile().getAbsolutePath(), "-classpath", String.join(File.pathSeparator, globalClasspathSet), "-proc:none", "-Xlint:-options");

            // With preliminar checks to avoid malicious code execution
            try {
                // Runs before the real compile; an exception from the checker is rethrown
                // unchecked, while the finally block still closes the file manager.
                List checkErrors = new SourceChecker(compiler, fileManager, options, source, preprocessedScript, restrictedPackages).checkViolations();
                if (!checkErrors.isEmpty()) {
                    scriptInfo.errors.addAll(checkErrors);
                    // done is set only on this path, marking a script rejected by the check rather
                    // than one that failed to compile.
                    scriptInfo.done = true;
                    return scriptInfo;
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            JavaCompiler.CompilationTask task = compiler.getTask(
                    ItemsAdderSettings.logScriptCompilation ? new PrintWriter(System.out) : null,
                    fileManager,
                    diagnostics,
                    options,
                    null,
                    List.of(source)
            );
            if (ItemsAdderSettings.logScriptCompilation) {
                PluginLogger.log("[Scripts] Compiling JavaFileObject: " + source.getName());
            }
            Boolean result = task.call();
            // A null result counts as failure as well.
            if (result == null || !result) {
                for (Diagnostic<? extends javax.tools.JavaFileObject> d : diagnostics.getDiagnostics()) {
                    // These four summary notes carry no line number and are skipped; any other
                    // diagnostic, warnings included, is listed as an error.
                    if (d.getLineNumber() == -1 && d.getMessage(Locale.ENGLISH).contains("uses or overrides a deprecated API")) {
                        continue; // Skip deprecated warnings
                    } else if (d.getLineNumber() == -1 && d.getMessage(Locale.ENGLISH).contains("Recompile with -Xlint:deprecation")) {
                        continue;
                    } else if (d.getLineNumber() == -1 && d.getMessage(Locale.ENGLISH).contains("Some messages have been simplified")) {
                        continue;
                    } else if (d.getLineNumber() == -1 && d.getMessage(Locale.ENGLISH).contains("Some messages have been suppressed")) {
                        continue;
                    }
                    scriptInfo.errors.add("Error at line " + d.getLineNumber() + ": " + d.getMessage(Locale.ENGLISH));
                    // Adds errored line in compilableScript to help people understand what went wrong
                    int lineNumber = (int) d.getLineNumber();
                    if (lineNumber-1 >= 0) {
                        scriptInfo.errors.add("Code: " + compilableScriptLines[lineNumber - 1]);
                    }


                }
            } else {
                if (ItemsAdderSettings.logScriptCompilation) {
                    PluginLogger.log("[Scripts] Task call success: " + result);
                    PluginLogger.log("[Scripts] Compiled class keys: " + fileManager.getCompiledClasses().keySet());
                }
                try {
                    classDescriptor.name = compilableScript; // Generated source, used to map stack trace lines
                    Map<String, byte[]> compiledClasses = fileManager.getCompiledClasses();

                    // Preview debug
                    if (ItemsAdderSettings.logScriptCompilation) {
                        PluginLogger.log("[Scripts] Compiled class keys: " + compiledClasses.keySet());
                    }

                    // Built over all compiled classes, inner ones included, so nested and
                    // anonymous classes can be defined on demand.
                    MemoryClassLoader memoryClassLoader = new MemoryClassLoader(compiledClasses, parentClassLoader);

                    try {
                        classDescriptor.type = memoryClassLoader.loadClass(fullQualifiedClassName);
                        if (ItemsAdderSettings.logScriptCompilation) {
                            PluginLogger.log("[Scripts] Loaded class: " + classDescriptor.type.getName());
                        }
                    } catch (Throwable e) {
                        // A load failure returns without writing anything to the cache, so the
                        // next compile starts from scratch.
                        scriptInfo.errors.add("Failed to load class: " + fullQualifiedClassName + " - " + e.getClass().getName() + ": " + e.getMessage());
                        scriptInfo.warnings.add(e);
                        return scriptInfo;
                    }
                    try {
                        for (Map.Entry entry : compiledClasses.entrySet()) {
                            // Binary names become relative paths, e.g.
                            // iascript_generated.foo.Bar$1 is written to
                            // iascript_generated/foo/Bar$1.class, the kind of file the cached-load
                            // glob later finds.
                            String className = ((String) entry.getKey()).replace(".", "/");
                            byte[] bytes = (byte[]) entry.getValue();
                            // Save the compiled class file to the cache directory
                            Path saveFile = cacheDir.resolve(className + ".class");

                            // Create the directories of the package structure and write the bytes
                            Files.createDirectories(saveFile.getParent());
                            Files.write(saveFile, bytes);
                            // Stamping the class file with the script's modification time lets the
                            // equality test in the cache check pass on the next load; editing the
                            // script changes its time and forces a recompile.
                            Files.setLastModifiedTime(saveFile, fileLastModified);

                            // Every written class, inner ones included, gets an index entry, and
                            // the index file is saved after each one.
                            ConfigSection cached = scriptCache.getOrCreateSection(className);
                            cached.setValue("file_path", saveFile.toString());
                            cached.setValue("last_modified", fileLastModified.toMillis());
                            cached.setValue("class_name", fullQualifiedClassName);
                            cached.setValue("itemsadder_version", Main.getInstance().getVersion());
                            scriptCache.save();
                        }
                        // Success path: classDescriptor carries the loaded type and the generated
                        // source.
                        logInfo("Compiled class: " + fullQualifiedClassName + " to " + classFile);
                        return scriptInfo;
                    } catch (IOException e) {
                        scriptInfo.errors.add("Error writing compiled classes to disk: " + e.getMessage());
                        return scriptInfo;
                    }
                } catch (Exception e) {
                    scriptInfo.errors.add("Class loading error: " + e.getClass() + " - " + e.getMessage());
                    return scriptInfo;
                }
            }
            // Reached when compilation failed; errors now holds the listed diagnostics.
            return scriptInfo;
        } finally {
            // Runs on every path through the try, including the rejected-check return and a
            // rethrown checker exception; the null check covers the return before the manager was
            // created.
            if (standardFileManager != null) {
                try {
                    standardFileManager.close();
                } catch (IOException ignored) {
                }
            }
            if (ItemsAdderSettings.logScriptCompilation) {
                List<String> errors = scriptInfo.errors;
                AtomicInteger lineCounter = new AtomicInteger();
                PluginLogger.log("[Scripts] Generated Java code for: '" + fullClassName + "'\n" +
                        Arrays.stream(compilableScript.split("\n"))
                                .map(line -> {
                                    // Lines are numbered in order as the sequential stream visits them.
                                    int lineNumber = lineCounter.incrementAndGet();

                                    String errorSuffix = "";
                                    if (errors.stream().anyMatch(error -> error.contains("Error at line " + lineNumber + ":"))) {
                                        errorSuffix = ChatColor.RED +" <- Error" + ChatColor.RESET;
                                    } else {
                                        errorSuffix = "";
                                    }
                                    String trimmedLine = line.stripTrailing();
                                    if (!errorSuffix.equals("")) {
                                        trimmedLine = ChatColor.YELLOW + trimmedLine;
                                    }
                                    return trimmedLine + " // " + lineNumber + errorSuffix;
                                })
                                .collect(Collectors.joining("\n"))
                );
            }
        }
    }

    // Find public class (STRING) and extract STRING
    private static String extractClassName(String script) {
        // Used only for the compile log; returns the first public class name found, or the
        // placeholder when none is present.
        Pattern pattern = Pattern.compile("public class (\\w+)");
        Matcher matcher = pattern.matcher(script);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return "<not found>";
        }
    }

    /**
     * Rewrites the delay(tick, () => ...) helper syntax into _runDelayed(tick, () -> { ... });
     * Java lambdas one line at a time. The tick is everything before the first comma, so a tick
     * expression containing a comma is not recognized and the line passes through unchanged.
     */
    private StringBuilder convertDelayCalls(String[] originalLines) {
        StringBuilder converted = new StringBuilder();
        boolean insideTernaryDelay = false;

        for (String line : originalLines) {
            String trimmedLine = line.trim();

            // Case: Multiline delay with block: delay(tick, () => {
            Matcher delayOpen = Pattern.compile("^delay\\(([^,]+),\\s*\\(\\)\\s*=>\\s*\\{\\s*$").matcher(trimmedLine);
            // The one-line block form is tested before the expression form because the expression
            // pattern would also match it and keep the braces inside the body.
            Matcher blockDelay = Pattern.compile("^delay\\(([^,]+),\\s*\\(\\)\\s*=>\\s*\\{(.*?)\\}\\);\\s*$").matcher(trimmedLine);
            Matcher ternaryDelay = Pattern.compile("^delay\\(([^,]+),\\s*\\(\\)\\s*=>\\s*(.+?)\\);\\s*$").matcher(trimmedLine);

            if (blockDelay.matches()) {
                // One-liner block delay
                String tick = blockDelay.group(1).trim();
                String body = blockDelay.group(2).trim();
                // Example: delay(20, () => { a(); }); becomes _runDelayed(20, () -> {, then a();,
                // then }); on three lines.
                converted.append("_runDelayed(").append(tick).append(", () -> {\n").append(body).append("\n});\n");

            } else if (ternaryDelay.matches()) {
                // Expression one-liner like delay(5, () => something());
                String tick = ternaryDelay.group(1).trim();
                String body = ternaryDelay.group(2).trim();
                // An expression body gets a semicolon so it forms a statement inside the generated
                // block, e.g. delay(5, () => say("hi")); yields the body say("hi");.
                if (!body.endsWith(";")) body += ";";
                converted.append("_runDelayed(").append(tick).append(", () -> {\n").append(body).append("\n});\n");

            } else if (delayOpen.matches()) {
                // Opens a multi-line delay; the flag makes the next line that is exactly }); close
                // it, while }); lines outside a delay pass through as written.
                insideTernaryDelay = true;
                String tick = delayOpen.group(1).trim();
                converted.append("_runDelayed(").append(tick).append(", () -> {\n");

            } else if (insideTernaryDelay && trimmedLine.matches("^\\}\\);\\s*$")) {
                insideTernaryDelay = false;
                converted.append("});\n");

            } else {
                converted.append(line).append("\n");
            }
        }
        return converted;
    }


    /**
     * Rewrites each top-level helper method header, like int twice(int x) {, into public static
     * int twice(int x) {, so it can sit beside the static main. The header must end with its
     * opening brace on the same line, and headers met inside a method are copied unchanged.
     */
    private StringBuilder wrapTopLevelMethods(String[] lines) {
        StringBuilder output = new StringBuilder();
        boolean inMethod = false;
        int methodBraceLevel = 0;

        // Matches a method header that ends with the opening brace
        Pattern methodPattern = Pattern.compile("^([a-zA-Z_][a-zA-Z0-9_<>]*)\\s+(\\w+)\\s*\\(([^)]*)\\)\\s*\\{\\s*$");

        for (String line : lines) {
            String trimmedLine = line.trim();

            Matcher methodMatcher = methodPattern.matcher(trimmedLine);
            if (methodMatcher.matches() && !inMethod) {
                inMethod = true;
                methodBraceLevel = 1;  // Already counted the '{'
                String returnType = methodMatcher.group(1);
                String methodName = methodMatcher.group(2);
                String params = methodMatcher.group(3);
                output.append("public static ").append(returnType).append(" ").append(methodName).append("(").append(params).append(") {\n");
                continue;
            }

            if (inMethod) {
                // Count braces for proper nesting
                if (trimmedLine.contains("{")) methodBraceLevel++;
                if (trimmedLine.contains("}")) methodBraceLevel--;

                output.append(line).append("\n");

                if (methodBraceLevel == 0) {
                    inMethod = false;
                }
            } else {
                output.append(line).append("\n");
            }
        }

        return output;
    }

    /**
     * Runs a compiled item script and reports the elapsed milliseconds in a LoadResult, with or
     * without an error. A class assignable to ItemScript is instantiated through its no-argument
     * constructor on each call; otherwise the declared main methods are searched.
     */
    public LoadResult runItemScript(ClassDescriptor classDescriptor, Plugin plugin, Event event, Player player, CustomStack customStack, ItemStack itemStack) throws IllegalAccessException {
        long startTime = System.currentTimeMillis();
        /// This will have a custom class loader
        if (classDescriptor.loaded) {
            log("Looking for main method in: " + classDescriptor.type.getName());
            log("Compiled class loader: " + classDescriptor.type.getClassLoader());
        }

        try {
            // Any Throwable from the constructor or from handleEvent, Errors included, is returned
            // in the LoadResult instead of being thrown.
            if (ItemScript.class.isAssignableFrom(classDescriptor.type)) {
                ItemScript itemScript = (ItemScript) classDescriptor.type.getDeclaredConstructor().newInstance();
                itemScript.handleEvent(plugin, event, player, customStack, itemStack);
                return new LoadResult(System.currentTimeMillis() - startTime);
            }
        } catch (Throwable e) {
            return new LoadResult(System.currentTimeMillis() - startTime, e);
        }
        // Otherwise look for a static main method

        Method[] declaredMethods = classDescriptor.type.getDeclaredMethods();


        for (Method method : declaredMethods) {
            if (classDescriptor.loaded) {
                log("Method: " + method.getName() + " with params: " + Arrays.toString(method.getParameterTypes()));
            }
            // Only a main with exactly Plugin, Event, Player, CustomStack, ItemStack is invoked; a
            // five-parameter main with other types is skipped and the search continues.
            if (method.getName().equals("main") && method.getParameterCount() == 5) {
                // Check if params are correct
                if (!method.getParameterTypes()[0].equals(Plugin.class)
                        || !method.getParameterTypes()[1].equals(Event.class)
                        || !method.getParameterTypes()[2].equals(Player.class)
                        || !method.getParameterTypes()[3].equals(CustomStack.class)
                        || !method.getParameterTypes()[4].equals(ItemStack.class)
                ) {
                    continue;
                }
                method.setAccessible(true);
                try {
                    // The receiver is null, so the main must be static, as the generated one is.
                    method.invoke(null, plugin, event, player, customStack, itemStack);
                } catch (InvocationTargetException e) {
                    // Attempt to grab the root cause and line number
                    Throwable target = e.getCause();
                    if (target != null) {
                        String baseClassName = classDescriptor.type.getName();
                        String lineCode = null;
                        // Ensure the exception occurred in this class
                        StackTraceElement targetFrame = target.getStackTrace()[0];
                        if (targetFrame.getClassName().equals(baseClassName)) {
                            int lineNumber = targetFrame.getLineNumber();

                            // Check that the line number is valid.
                            if (lineNumber > 0 && lineNumber <= classDescriptor.name.split("\n").length) {
                                // Get the offending line of code from the compilable script.
                                lineCode = classDescriptor.name.split("\n")[lineNumber - 1].trim();
                            }
                        }
                        if (lineCode != null) {
                            String[] exception = {
                                    target.getMessage(),
                                    "  at line " + target.getStackTrace()[0].getLineNumber() + ": " + lineCode
                            };
                            return new LoadResult(System.currentTimeMillis() - startTime, exception);
                        } else {
                            return new LoadResult(System.currentTimeMillis() - startTime, target);
                        }
                    }
                    // If target is null, just error out with the InvocationTargetException itself
                    return new LoadResult(System.currentTimeMillis() - startTime, e);
                }
                // A normal return from main reports success with only the elapsed time.
                return new LoadResult(System.currentTimeMillis() - startTime);
            }
        }
        // Reached when no declared method is named main with the exact five types, such as a class
        // that neither extends ItemScript nor was generated with the item signature.
        return new LoadResult(System.currentTimeMillis() - startTime, new RuntimeException("No main method found in class: " + classDescriptor.type.getName()));
    }

    /**
     * Entity counterpart of runItemScript with the same flow and error mapping, but using
     * EntityScript and a four-parameter main of Plugin, Event, Player and CustomEntity.
     */
    public LoadResult runEntityScript(ClassDescriptor classDescriptor, Plugin plugin, Event event, @Nullable Player player, @Nullable CustomEntity customEntity) throws IllegalAccessException {
        long startTime = System.currentTimeMillis();
        /// This will have a custom class loader
        if (classDescriptor.loaded) {
            log("Looking for main method in: " + classDescriptor.type.getName());
            log("Compiled class loader: " + classDescriptor.type.getClassLoader());
        }

        try {
            if (EntityScript.class.isAssignableFrom(classDescriptor.type)) {
                EntityScript itemScript = (EntityScript) classDescriptor.type.getDeclaredConstructor().newInstance();
                itemScript.handleEvent(plugin, event, player, customEntity);
                return new LoadResult(System.currentTimeMillis() - startTime);
            }
        } catch (Throwable e) {
            return new LoadResult(System.currentTimeMillis() - startTime, e);
        }
        // Otherwise look for a static main method with matching params

        Method[] declaredMethods = classDescriptor.type.getDeclaredMethods();


        for (Method method : declaredMethods) {
            if (classDescriptor.loaded) {
                log("Method: " + method.getName() + " with params: " + Arrays.toString(method.getParameterTypes()));
            }
            // The type check is folded into one condition here; a main with other types is skipped
            // and the search continues.
            if (method.getName().equals("main") && method.getParameterCount() == 4
                    && method.getParameterTypes()[0].equals(Plugin.class)
                    && method.getParameterTypes()[1].equals(Event.class)
                    && method.getParameterTypes()[2].equals(Player.class)
                    && method.getParameterTypes()[3].equals(CustomEntity.class)
            ) {
                method.setAccessible(true);
                try {
                    method.invoke(null, plugin, event, player, customEntity);
                } catch (InvocationTargetException e) {
                    // Attempt to grab the root cause and line number
                    Throwable target = e.getCause();
                    if (target != null) {
                        String baseClassName = classDescriptor.type.getName();
                        String lineCode = null;
                        // Ensure the exception occurred in this class
                        StackTraceElement targetFrame = target.getStackTrace()[0];
                        // Same mapping as the item path: a top frame in the script class is turned
                        // into the message and the matching generated source line.
                        if (targetFrame.getClassName().equals(baseClassName)) {
                            int lineNumber = targetFrame.getLineNumber();

                            // Check that the line number is valid.
                            if (lineNumber > 0 && lineNumber <= classDescriptor.name.split("\n").length) {
                                // Get the offending line of code from the compilable script.
                                lineCode = classDescriptor.name.split("\n")[lineNumber - 1].trim();
                            }
                        }
                        if (lineCode != null) {
                            String[] exception = {
                                    target.getMessage(),
                                    "  at line " + target.getStackTrace()[0].getLineNumber() + ": " + lineCode
                            };
                            return new LoadResult(System.currentTimeMillis() - startTime, exception);
                        } else {
                            return new LoadResult(System.currentTimeMillis() - startTime, target);
                        }
                    }
                    // If target is null, just error out with the InvocationTargetException itself
                    return new LoadResult(System.currentTimeMillis() - startTime, e);
                }
                return new LoadResult(System.currentTimeMillis() - startTime);
            }
        }
        // Also returned for an item-style generated script run as an entity, since its
        // five-parameter main never matches the four-parameter check.
        return new LoadResult(System.currentTimeMillis() - startTime, new RuntimeException("No main custom entity method found in class: " + classDescriptor.type.getName()));
    }

    // Wraps loose script code into a compilable class, unless the script already declares its own script class
    private String preprocessScript(String script, String fullclassName) {
        // New-format scripts are recognized by extending one of the script base classes and
        // containing a class keyword; they are compiled as written apart from an inserted package
        // line.
        boolean isNewScriptClass = script.contains("extends EntityScript") || script.contains("extends ItemScript");
        if (isNewScriptClass && script.contains("class ")) {
            PluginLogger.log("Detected new script format with main method and class declaration. Adjusting script structure.");

            // Make sure it has the public class declaration
            if (!script.contains("public class ")) {
                throw new IllegalArgumentException("Script must contain a public class declaration. Found: " + script);
            }
            StringBuilder builder = new StringBuilder(script);
            if (!builder.toString().contains("package ")) {
                String[] pkgParts = fullclassName.split("\\.");
                String subPackage = String.join(".", Arrays.copyOf(pkgParts, pkgParts.length - 1));
                // Example: fullclassName "foo.Bar" gives package iascript_generated.foo; while
                // plain "Bar" gives package iascript_generated;.
                builder.insert(0, "package " + defaultPackage + (subPackage.isEmpty() ? "" : "." + subPackage) + ";\n\n");
            }
            return builder.toString();
        }

        // The kind decides which main signature is generated; mixing the item and entity variables
        // is rejected just below.
        StackKind stackKind = StackKind.fromString(script);

        if (stackKind == StackKind.BOTH) {
            throw new IllegalArgumentException("Script contains $customItem and $customEntity! Decide one of them or create two different scripts.");
        }

        Set<String> imports = new HashSet<>();
        StringBuilder body = new StringBuilder();
        StringBuilder mainLines = new StringBuilder();

        String[] lines = script.split("\n");
        boolean isClassBody = false;
        int classBraceLevel = 0;

        // Categorize lines into imports, body, or main code
        for (String rawLine : lines) {
            String line = rawLine.trim();
            if (line.isEmpty()) continue;

            // Capture imports in the form: import "some.class";
            if (line.startsWith("import \"") && (line.endsWith("\";") || line.endsWith("\""))) {
                imports.add(line.substring(8, line.length() - (line.endsWith("\";") ? 2 : 1))); // Strip `import "` and `";` or `"`
                continue;
            }

            // imports.toString() is searched as text, so an entry already present is not added
            // again.
            if (line.contains("ChatColor.") && !imports.toString().contains("org.bukkit.ChatColor")) {
                imports.add("org.bukkit.ChatColor");
            }
            if (line.contains("Material.") && !imports.toString().contains("org.bukkit.Material")) {
                imports.add("org.bukkit.Material");
            }

            // Check automatic imports
            for (String className : autoImportClasses) {
                if (line.contains(className.substring(className.lastIndexOf('.') + 1))
                        && !imports.toString().contains(className)) {
                    imports.add(className);
                }
            }

            // Detect class declarations and nested blocks
            boolean looksLikeClass = line.matches("^(public\\s+)?(class|record|interface|enum)\\s+\\w+.*");
            if (looksLikeClass || isClassBody) {
                body.append(rawLine).append("\n");
                for (char c : rawLine.toCharArray()) {
                    if (c == '{') classBraceLevel++;
                    else if (c == '}') classBraceLevel--;
                }
                isClassBody = classBraceLevel > 0;
            } else {
                // Everything else becomes main code, later split into delay rewrites, helper
                // methods and the statements of main.
                mainLines.append(rawLine).append("\n");
            }
        }

        // Convert delay() helper calls
        StringBuilder processedMainBuilder = convertDelayCalls(mainLines.toString().split("\n"));


        // ▒▒▒▒▒▒▒▒▒▒▒ Convert methods from main to static ▒▒▒▒▒▒▒▒▒▒▒▒▒▒▒▒▒▒

        MutableValue mainValue = MutableValue.of(wrapTopLevelMethods( processedMainBuilder.toString().split("\n")));

        // wrapTopLevelMethods marks helpers public static, then extractMethods moves them out; it
        // replaces mainValue.value with the remaining lines, so finalMain must be read after this
        // call.
        String methods = extractMethods(mainValue);

        // Final main code after extracting methods
        StringBuilder finalMain = (StringBuilder) mainValue.value;

        // Add mandatory imports for defaults Bukkit API
        imports.addAll(bukkitDefaultImports);


        // Generate wildcard imports for helper utility classes
        List<String> utilityImports = new ArrayList<>(utilityClassNames);
        // Regular imports come from a HashSet, so their order in the output is not fixed; the
        // static utility imports follow them.
        StringBuilder importLines = new StringBuilder(imports.stream()
                .map(imp -> "import " + imp + ";")
                .collect(Collectors.joining("\n")));

        for (String utilityClass : utilityImports) {
            importLines.append("\nimport static ").append(utilityClass).append(".*").append(";");
        }

        // Build final class
        String finalClassName = fullclassName;

        String mainParams = null;


        // Only CUSTOM_ENTITY selects the entity signature; ITEM and any other kind get the item
        // signature.
        if (stackKind == StackKind.ITEM) {
            mainParams = itemMainParams;
        }
        else if (stackKind == StackKind.CUSTOM_ENTITY) {
            mainParams = entityMainParams;
        }
        else {
            mainParams = itemMainParams;
        }


        // Generated layout: package line, imports, class header, class bodies, static main holding
        // the remaining lines, then the helper methods. The outer indentCode re-trims every line,
        // so the final indentation comes from that pass alone.
        return indentCode("package " + defaultPackage + ";\n"
                + importLines + "\n\n" +
                "public class " + finalClassName + " {\n\n"
                + indentCode(body.toString()) + "\n"
                + "    public static void main(" + mainParams + ") {\n"
                + indentCode(finalMain.toString())
                + "    }\n\n"
                + indentCode(methods)
                + "}");
    }

    // Brace-matching method extractor
    private String extractMethods(MutableValue mainTwoHands) {
        // Splits main code into method declarations and remaining statements, writing the
        // statements back into mainTwoHands.value and returning the methods. A method starts at a
        // line shaped like optional modifiers, a type, a name and a parameter list, with or
        // without a trailing {, and ends when its brace balance drops to zero or below.
        String[] lines = ((StringBuilder) mainTwoHands.value).toString().split("\n");
        StringBuilder remainingMain = new StringBuilder();
        StringBuilder extractedMethods = new StringBuilder();
        boolean insideMethod = false;
        int methodBraceLevel = 0;

        for (String line : lines) {
            String trimmed = line.trim();

            // Check if we're starting a method declaration (e.g., "public int test() {")
            if (!insideMethod) {
                if (trimmed.matches("^(public|private|protected|static|final|\\s)*\\s*\\w+\\s+\\w+\\s*\\(.*\\)\\s*\\{?\\s*$")) {
                    insideMethod = true;
                    methodBraceLevel = countBraceBalance(line);  // handles "{" on same line
                    extractedMethods.append(line).append("\n");
                } else {
                    remainingMain.append(line).append("\n");
                }
            } else {
                // We're inside a method, keep counting braces
                methodBraceLevel += countBraceBalance(line);
                extractedMethods.append(line).append("\n");

                if (methodBraceLevel <= 0) {
                    // End of current method
                    insideMethod = false;
                    extractedMethods.append("\n"); // spacing
                }
            }
        }

        mainTwoHands.value = remainingMain;
        return extractedMethods.toString();
    }

    /**
     * Net count of { minus } on one line; e.g. } else { gives 0 and a line with two { gives 2.
     * Braces inside strings or comments are counted too.
     */
    private int countBraceBalance(String line) {
        int count = 0;
        for (char c : line.toCharArray()) {
            if (c == '{') count++;
            if (c == '}') count--;
        }
        return count;
    }

    /**
     * Re-indents with four spaces per level from brace structure alone: a line starting with } is
     * outdented before printing and a line ending with { indents the lines after it, so } else {
     * prints one level out and leaves the level unchanged.
     */
    private String indentCode(String code) {
        try {
            final AtomicInteger indentation = new AtomicInteger();
            return Arrays.stream(code.split("\n"))
                    .map(line -> {
                        // STRICT rule: If the line (after trimming) starts with a closing brace, decrease indentation first.
                        if (line.trim().startsWith("}")) {
                            indentation.getAndDecrement();
                        }
                        String indentedLine = "    ".repeat(indentation.get()) + line.trim();
                        // If the line ends with an opening brace, increase indentation for subsequent lines.
                        if (line.trim().endsWith("{")) {
                            indentation.getAndIncrement();
                        }
                        return indentedLine;
                    })
                    .collect(Collectors.joining("\n"));
        } catch (Exception e) {
            // On any exception the input is returned as it was, so a failed indent does not stop a
            // compile.
            logError("Error indenting code: " + e.getMessage(), e);
            return code;
        }
    }

    /**
     * Public so cached loads and fresh compiles rewrite scripts identically; splits on newlines,
     * runs preprocessLine on each line and joins them back.
     */
    public String applyPreprocessors(String script) {
        return Arrays.stream(script.split("\n"))
                .map(this::preprocessLine)
                .collect(Collectors.joining("\n"));
    }

    private String preprocessLine(String line) {
        String trimmed = line.trim();

        for (ScriptPreprocessor processor : scriptPreprocessors) {
            // Patterns are matched against the trimmed line with matches(), so each must cover the
            // whole line.
            Matcher matcher = processor.pattern.matcher(trimmed);
            if (matcher.matches()) {
                return processor.replacement.apply(matcher);
            }
        }
        // Unmatched lines are returned with their original whitespace.
        return line;
    }

    /**
     * Turns compiler messages about missing class files into classpath entries. Names without a
     * dot are skipped because they cannot be loaded by name, and a class that cannot be loaded is
     * logged and left out.
     */
    private Set resolveMissingClasspath(List<Diagnostic<? extends JavaFileObject>> diagnostics) {
        Set newEntries = new HashSet();

        for (Diagnostic d : diagnostics) {
            String missingClass = extractMissingClassName(d.getMessage(Locale.ENGLISH));
            if (missingClass == null || !missingClass.contains(".")) {
                continue;
            }

            try {
                // Looked up through this class's own loader, so only classes visible to it
                // resolve; the code source location gives the jar or directory to add.
                Class c = Class.forName(missingClass);
                CodeSource src = c.getProtectionDomain().getCodeSource();
                if (src != null) {
                    File path = new File(src.getLocation().toURI());
                    newEntries.add(path.getAbsolutePath());

                    logInfo("Resolved missing class: " + missingClass + " from " + path.getName());
                }
            } catch (Throwable t) {
                PluginLogger.error("[Scripts] Could not resolve class: " + missingClass);
            }
        }

        return newEntries;
    }

    @Nullable
    private static String extractMissingClassName(String message) {
        // Message newlines are flattened so the class name can be cut out even when the compiler
        // wraps the text.
        message = message.replace("\n", " ").replace("\r", " ");
        String missingClass = null;

        if (message.contains("class file for")) {
            // Example: "class file for org.foo.Bar not found" yields org.foo.Bar.
            int start = message.indexOf("class file for") + "class file for".length();
            int end = message.indexOf("not found", start);
            if (end > start) {
                missingClass = message.substring(start, end).trim();
            }
        } else if (message.contains("cannot access")) {
            // start points at the space after 'cannot access'; searching from start + 1 skips it,
            // so 'cannot access org.foo.Bar bad class file' yields org.foo.Bar, and a name ending
            // the message runs to its end.
            int start = message.indexOf("cannot access") + "cannot access".length();
            int end = message.indexOf(" ", start + 1); // e.g., space before 'bad class file'
            if (end == -1) end = message.length();
            missingClass = message.substring(start, end).trim();
        }

        // Null when neither message shape appears, which resolveMissingClasspath skips.
        return missingClass;
    }

    /**
     * Collects the jar or directory of sampleClass plus those of every loaded plugin's main class
     * as absolute paths; a null code source or a failed URI conversion just leaves that entry out.
     */
    private Set collectClasspathEntries(Class sampleClass) {
        Set entries = new HashSet();

        // Add jar file of a common Bukkit class (e.g., Bukkit API itself)
        try {
            CodeSource src = sampleClass.getProtectionDomain().getCodeSource();
            if (src != null) {
                entries.add(new File(src.getLocation().toURI()).getAbsolutePath());
            }
        } catch (Exception ignore) {
        }

        // Add jars/classes from active plugins
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
            try {
                CodeSource src = plugin.getClass().getProtectionDomain().getCodeSource();
                if (src != null) {
                    entries.add(new File(src.getLocation().toURI()).getAbsolutePath());
                }
            } catch (Exception ignore) {
            }
        }

        return entries;
    }

    /**
     * ClassNotFoundException goes to the caller, which records a 'Class not found' error for the
     * explicit import.
     */
    private Set getClasspathFor(String className) throws ClassNotFoundException {
        Class clazz = Class.forName(className);
        return collectClasspathEntries(clazz);
    }

    /**
     * Writes through PluginLogger unconditionally; callers guard it with the logging settings
     * where needed.
     */
    private void log(String msg) {
        PluginLogger.log(msg);
    }

    public static void logInfo(String msg) {
    }

    private void logError(String msg, Exception e) {
    }
}
