/*
 * Receives log calls that Logger has already filtered by level; implementations decide where the
 * message and any throwable go.
 */
package ia.sh.com.alessiodp.libby.logging.adapters;

import ia.sh.com.alessiodp.libby.logging.LogLevel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LogAdapter {
	void log(
			final @NotNull LogLevel level,
			final @Nullable String message
	);

	void log(
			final @NotNull LogLevel level,
			final @Nullable String message,
			final @Nullable Throwable throwable
	);
}
