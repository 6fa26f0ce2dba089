/*
 * Holds a class descriptor, error and warning lists, and a done flag, plus an age measured in
 * milliseconds since construction. isErrorFree is true when the error list is null or empty.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.List;

public class ScriptInfo {
    ClassDescriptor classInfo;
    List errors;
    List warnings;
    long createdAt = System.currentTimeMillis();
    boolean done;

    ScriptInfo() {
        this.errors = new ArrayList();
        this.warnings = new ArrayList();
    }

    public ClassDescriptor getInfo() {
        return this.classInfo;
    }

    public List getErrors() {
        return this.errors;
    }

    public List getWarnings() {
        return this.warnings;
    }

    public long getAge() {
        return System.currentTimeMillis() - this.createdAt;
    }

    public boolean isErrorFree() {
        return this.errors == null || this.errors.isEmpty();
    }

    public boolean isDone() {
        return this.done;
    }
}
