/*
 * Names the four Java access levels that findMethodByModifier filters declared methods by.
 */
package itemsadder.block;

public enum AccessModifier
{
	PUBLIC, PROTECTED, PRIVATE, PACKAGE_PRIVATE;
}
