/*
 * Where getClassSource found a class: Bukkit's loader, another loader, or nowhere.
 */
package itemsadder.block;

public enum JarLocation
{
	SERVER_JAR, ANOTHER_JAR, NOT_FOUND;
}
