package itemsadder.block;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shrinks shader source: renames void functions, strips comments, inlines #defines, and then
 * removes spaces and zeros from the text.
 */
public class ShaderPreprocessor {
    private static final String functionPrefix = "f_";
    private final Map renamedFunctions = new HashMap<>();
    private String source;

    public ShaderPreprocessor(String shaderSource) {
        source = shaderSource;
    }

    public String process() {
        // Functions are renamed before comments are stripped, so a void function mentioned inside
        // a comment is renamed too.
        source = renameFunctions();
        source = stripComments();
        source = expandDefines();
        // Trailing ".0" is dropped, so "1.0 " becomes "1. " and "2.0)" becomes "2.)". Removing the
        // leading zero next turns "0.5" into ".5".
        source = source.replaceAll("\\.0( |\\D|$)", ".$1");
        source = source.replaceAll("\\b0\\.(\\d+)", ".$1");
        source = source.replaceAll("} }", "}}");
        source = source.replaceAll("if \\(", "if(");
        source = source.replaceAll("for \\(", "for(");
        source = source.replaceAll("while \\(", "while(");
        source = source.replaceAll("} else \\{", "}else{");
        // These are plain text replacements, so they also act inside any string or directive text.
        source = source.replace(" = ", "=");
        source = source.replace(" == ", "==");
        source = source.replace(" + ", "+");
        source = source.replace(" += ", "+=");
        source = source.replace(" - ", "-");
        source = source.replace(" -= ", "-=");
        source = source.replace(" * ", "*");
        source = source.replace(" *= ", "*=");
        return source;
    }

    private String expandDefines() {
        Pattern pattern = Pattern.compile("#define\\s+(\\w+)\\s+(.+)");
        Matcher m = pattern.matcher(source);
        while (m.find()) {
            String key = m.group(1).trim();
            String replacement = m.group(2).trim();

            // Each define is inlined everywhere by whole-word match and its line is removed. A
            // define used before its own line is replaced there too.
            source = source.replace(m.group(), "");
            source = source.replaceAll("\\b" + key + "\\b", replacement);
            m = pattern.matcher(source);
        }
        return source;
    }


    public String stripComments() {
        String blockComments = "(?s)/\\*.*?\\*/";
        String lineComments = "//.*";
        source = source.replaceAll(blockComments, "");
        // Block comments go first, and "." also matches a newline here, so block comments
        // spanning lines are removed too.
        source = source.replaceAll(lineComments, "");
        return source;
    }

    /**
     * Renames all function definitions and calls to a short random name in the shader source.
     * It uses a simple regex pattern to find function definitions that start with "void" and then
     * replaces all occurrences of those functions with a new name.
     *
     * @return The shader source with renamed functions.
     */
    public String renameFunctions() {
        Pattern pattern = Pattern.compile("\\bvoid\\s+(\\w+)\\s*\\(");
        Matcher m = pattern.matcher(source);
        while (m.find()) {
            String name = m.group(1).trim();
            if (name.equals("main") || renamedFunctions.containsKey(name))
                continue;

            // New names are "f_" followed by the first 8 hex digits of a random UUID, so names
            // differ on each run. "main" is never renamed, since it is the entry point.
            renamedFunctions.put(name, functionPrefix + randomSuffix());
        }

        for (Map.Entry entry : (Set<Map.Entry>) renamedFunctions.entrySet()) {
            String originalName = (String) entry.getKey();
            String newName = (String) entry.getValue();
            source = source
                    .replaceAll("\\bvoid\\s+" + originalName + "\\s*\\(", "void " + newName + "(")
                    .replaceAll("\\b" + originalName + "\\s*\\(", newName + "(");
        }
        return source;
    }

    private static String randomSuffix() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    }
}
