// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.core;

public record RegistrationInfo(java.util.Optional<Object> knownPackInfo, Object lifecycle) {
    public static final RegistrationInfo BUILT_IN = new RegistrationInfo(java.util.Optional.empty(), "stable");
}
