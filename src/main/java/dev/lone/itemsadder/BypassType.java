/*
 * Selects which family of HUD bypass permission nodes PermissionChecks tests.
 */
package dev.lone.itemsadder;

public enum BypassType
{
	TRIGGERS,
	COMMANDS,
	API
}
