/*
 * Holds a name, a Class and a loaded flag as public mutable fields.
 */
package itemsadder.block;

public class ClassDescriptor {
    public String name;
    public Class type;
    public boolean loaded;
}
