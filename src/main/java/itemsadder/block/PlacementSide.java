/*
 * Lists the three surfaces for placement: ceiling, floor and wall.
 */
package itemsadder.block;

public enum PlacementSide {
    CEILING,
    FLOOR,
    WALL;
}
