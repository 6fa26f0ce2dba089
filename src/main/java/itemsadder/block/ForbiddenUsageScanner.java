/*
 * Walks a parsed Java syntax tree and records a message in a shared list for each import,
 * identifier, member selection or instantiated class name that starts with any prefix in the
 * owning SourceChecker's forbiddenPrefixes. The checker creates one scanner per compilation unit,
 * and all scanners append to the same violations list. Each visit method checks its node and then
 * calls the superclass visit, so scanning continues into the node's children.
 */
package itemsadder.block;

import com.sun.source.tree.IdentifierTree;
import com.sun.source.tree.ImportTree;
import com.sun.source.tree.MemberSelectTree;
import com.sun.source.tree.NewClassTree;
import com.sun.source.util.TreeScanner;

import java.util.Iterator;
import java.util.List;

class ForbiddenUsageScanner extends TreeScanner<Void, Void> {
    final List<String> violations;
    final SourceChecker checker;

    ForbiddenUsageScanner(SourceChecker checker, List<String> violations) {
        this.checker = checker;
        this.violations = violations;
    }

    @Override
    @Tagged
    public Void visitImport(ImportTree node, Void unused) {
        // The full dotted import name is tested against each prefix. For example, import
        // java.io.File matches the prefix java.io, and a wildcard import is tested as java.io.*.
        String value = node.getQualifiedIdentifier().toString();
        PluginLogger.devLog("Checking import for threats: " + value);
        Iterator iterator = this.checker.forbiddenPrefixes.iterator();

        while(iterator.hasNext()) {
            String forbidden = (String)iterator.next();
            if (value.startsWith(forbidden)) {
                this.violations.add("Forbidden import: " + value);
            }
        }

        return super.visitImport(node, null);
    }

    @Override
    @Tagged
    public Void visitIdentifier(IdentifierTree node, Void unused) {
        this.checkName(node.getName().toString());
        return super.visitIdentifier(node, null);
    }

    @Override
    @Tagged
    public Void visitMemberSelect(MemberSelectTree node, Void unused) {
        // node.toString() renders the whole selection, so a.b.c is checked as one string. The
        // recursive scan then reaches a.b as another member select and a as an identifier, and
        // checks each of them again.
        this.checkName(node.toString());
        return super.visitMemberSelect(node, null);
    }

    @Override
    @Tagged
    public Void visitNewClass(NewClassTree node, Void unused) {
        if (node.getIdentifier() != null) {
            this.checkName(node.getIdentifier().toString());
        }

        return super.visitNewClass(node, null);
    }

    private void checkName(String name) {
        Iterator iterator = this.checker.forbiddenPrefixes.iterator();

        while(iterator.hasNext()) {
            String forbidden = (String)iterator.next();
            // A name that matches several prefixes adds one message per matching prefix;
            // SourceChecker removes repeated messages afterwards.
            if (name.startsWith(forbidden)) {
                this.violations.add("Forbidden usage: " + name);
            }
        }

    }
}
