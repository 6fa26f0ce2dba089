// Stand-in for Skript (ch.njol.util): a three-valued truth.
package ch.njol.util;

public enum Kleenean { FALSE, UNKNOWN, TRUE }
