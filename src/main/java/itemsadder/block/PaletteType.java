/*
 * Three kinds of palette: blocks, crop seeds and biomes.
 */
package itemsadder.block;

public enum PaletteType {
   BLOCKS,
   CROPS_SEEDS,
   BIOMES;
}
