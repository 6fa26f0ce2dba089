/*
 * Parses one in-memory source file with the system Java compiler and reports names that start with
 * any forbidden prefix. checkViolations builds a compilation task, parses it into syntax trees,
 * runs a ForbiddenUsageScanner over each tree, and returns the collected messages with duplicates
 * removed. The scanner reads forbiddenPrefixes directly from this object.
 */
package itemsadder.block;

import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.util.JavacTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;

public class SourceChecker {
    private final JavaCompiler compiler;
    private final MemoryFileManager fileManager;
    private final List<String> options;
    private final JavaFileObject sourceFile;
    String className;
    Set<String> forbiddenPrefixes;

    public SourceChecker(JavaCompiler compiler, MemoryFileManager fileManager, List<String> options, JavaFileObject sourceFile, String className, Set<String> forbiddenPrefixes) {
        this.compiler = compiler;
        this.fileManager = fileManager;
        this.options = options;
        this.sourceFile = sourceFile;
        this.className = className;
        this.forbiddenPrefixes = forbiddenPrefixes;
    }

    public List<String> checkViolations() throws IOException {
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector();
        JavaCompiler.CompilationTask task = this.compiler.getTask(null, this.fileManager, diagnostics, this.options, null, List.of(this.sourceFile));
        // The cast requires the javac implementation; any other JavaCompiler would throw
        // ClassCastException here.
        JavacTask javacTask = (JavacTask)task;
        // parse only builds syntax trees, with no type checking or class output, so names are
        // matched as written in the source and not as resolved types.
        Iterable<? extends CompilationUnitTree> units = javacTask.parse();
        List<String> violations = new ArrayList();
        Iterator iterator = units.iterator();

        while(iterator.hasNext()) {
            CompilationUnitTree unit = (CompilationUnitTree)iterator.next();
            ForbiddenUsageScanner scanner = new ForbiddenUsageScanner(this, violations);
            unit.accept(scanner, null);
        }

        // distinct keeps the first occurrence of each message, so a name reported twice, for
        // example through two overlapping prefixes, appears once in first-seen order.
        return (List)violations.stream().distinct().collect(Collectors.toList());
    }
}
