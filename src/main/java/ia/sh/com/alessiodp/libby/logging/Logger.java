/*
 * Filters log calls by severity and passes the remaining calls to a LogAdapter. The threshold
 * starts at INFO and can be changed with setLevel. Each level-named helper forwards to one of the
 * two log overloads, and those check the threshold before delegating, so a message below the
 * threshold never reaches the adapter.
 */
package ia.sh.com.alessiodp.libby.logging;

import ia.sh.com.alessiodp.libby.logging.adapters.LogAdapter;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Logger {
	private final LogAdapter adapter;

	/**
	 * With this default, DEBUG calls are dropped until setLevel(LogLevel.DEBUG) is called.
	 */
	private LogLevel level = LogLevel.INFO;

	public Logger(final @NotNull LogAdapter adapter) {
		this.adapter = Objects.requireNonNull(adapter, "adapter");
	}

	public @NotNull LogLevel getLevel() {
		return this.level;
	}

	public void setLevel(final @NotNull LogLevel level) {
		this.level = Objects.requireNonNull(level, "level");
	}

	private boolean canLog(final @NotNull LogLevel level) {
		// Uses enum order, so with the threshold at WARN an INFO call compares negative and is
		// dropped, while ERROR passes; a null level throws NullPointerException.
		return Objects.requireNonNull(level, "level").compareTo(this.level) >= 0;
	}

	public void log(
			final @NotNull LogLevel level,
			final @Nullable String message) {
		if (this.canLog(level)) {
			this.adapter.log(level, message);
		}
	}

	public void log(
			final @NotNull LogLevel level,
			final @Nullable String message,
			final @Nullable Throwable throwable) {
		if (this.canLog(level)) {
			this.adapter.log(level, message, throwable);
		}
	}

	public void debug(final String message) {
		this.log(LogLevel.DEBUG, message);
	}

	public void debug(
			final @Nullable String message,
			final @Nullable Throwable throwable) {
		this.log(LogLevel.DEBUG, message, throwable);
	}

	public void info(final @Nullable String message) {
		this.log(LogLevel.INFO, message);
	}

	public void info(
			final @Nullable String message,
			final @Nullable Throwable throwable) {
		this.log(LogLevel.INFO, message, throwable);
	}

	public void warn(final @Nullable String message) {
		this.log(LogLevel.WARN, message);
	}

	public void warn(
			final @Nullable String message,
			final @Nullable Throwable throwable) {
		this.log(LogLevel.WARN, message, throwable);
	}

	public void error(final @Nullable String message) {
		this.log(LogLevel.ERROR, message);
	}

	public void error(
			final @Nullable String message,
			final @Nullable Throwable throwable) {
		this.log(LogLevel.ERROR, message, throwable);
	}

}
