/*
 * Where a cave decorator attaches: on a floor or hanging from a ceiling.
 */
package itemsadder.block;

public enum DecoratorPosition
{
    SURFACE,
    CEILING;
}
