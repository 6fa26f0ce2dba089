// Stand-in for PlaceholderAPI (me.clip.placeholderapi): its console logger.
package me.clip.placeholderapi.util;

import java.util.logging.Logger;

public final class Msg {
    private static final Logger LOGGER = Logger.getLogger("PlaceholderAPI");

    private Msg() {
    }

    public static void info(String message, Object... args) {
        LOGGER.info(args.length == 0 ? message : String.format(message, args));
    }
}
