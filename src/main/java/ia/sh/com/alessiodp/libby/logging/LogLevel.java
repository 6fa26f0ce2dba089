/*
 * Severity levels, lowest first; Logger compares them by declaration order.
 */
package ia.sh.com.alessiodp.libby.logging;

public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR,
}
