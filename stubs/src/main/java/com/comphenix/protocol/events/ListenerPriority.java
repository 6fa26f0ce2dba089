// Stand-in for the packet library (com.comphenix.protocol): listener priorities, called in this order.
package com.comphenix.protocol.events;

public enum ListenerPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
