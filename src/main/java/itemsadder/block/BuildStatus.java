/*
 * Enumerates two build outcomes, SUCCESS and FAILED.
 */
package itemsadder.block;

public enum BuildStatus {
    SUCCESS, FAILED,
}
