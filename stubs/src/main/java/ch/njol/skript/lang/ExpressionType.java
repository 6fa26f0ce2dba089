// Stand-in for Skript (ch.njol.skript): how an expression's patterns are tried.
package ch.njol.skript.lang;

public enum ExpressionType { SIMPLE, EVENT, COMBINED, PROPERTY, PATTERN_MATCHES_EVERYTHING }
