// Stand-in for the game server API (io.papermc.paper.configuration): only what the plug-in calls.
package io.papermc.paper.configuration;

public class WorldConfiguration {
    public Anticheat anticheat = new Anticheat();

    public static class Anticheat {
        public AntiXray antiXray = new AntiXray();

        public static class AntiXray {
            public boolean enabled;
        }
    }
}
