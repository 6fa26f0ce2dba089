/*
 * Declares three constants, DEFAULT, GLOBAL_FIRST and LIBRARY_FIRST, with no behaviour of their
 * own.
 */
package ia.sh.com.alessiodp.libby;

public enum RepositoryResolutionMode {
    DEFAULT,
    GLOBAL_FIRST,
    LIBRARY_FIRST
}
