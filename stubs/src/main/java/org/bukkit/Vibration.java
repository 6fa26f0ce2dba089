// Stand-in for the game server API (org.bukkit): the data type of the VIBRATION particle, named only by Particle.getDataType.
package org.bukkit;

public final class Vibration {
}
