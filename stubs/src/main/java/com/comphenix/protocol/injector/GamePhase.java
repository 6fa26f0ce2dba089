// Stand-in for the packet library (com.comphenix.protocol): the game phase a listener asks for.
package com.comphenix.protocol.injector;

public enum GamePhase { LOGIN, PLAYING, BOTH }
