// Stand-in for RealisticWorldGenerator (net.sourcewriters.spigot.rwg): an add-on that could not be made.
package net.sourcewriters.spigot.rwg.legacy.api.compatibility;

public class AddonInitializationException extends Exception {
    public AddonInitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
