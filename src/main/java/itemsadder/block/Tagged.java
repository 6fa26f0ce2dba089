/*
 * Memberless annotation; lacking @Retention, reflection cannot read it at runtime.
 */
package itemsadder.block;

public @interface Tagged {
}
