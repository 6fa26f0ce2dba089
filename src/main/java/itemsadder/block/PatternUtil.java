/*
 * Helpers that reduce crafting shapes to a two-by-two form. They work on two kinds of input:
 * string patterns where the letter x marks a cell that may be trimmed, and nine-slot ingredient
 * grids read row by row, with slot = row * 3 + column. padPatternRows left-pads short rows,
 * patternWidth checks that rows are equal in length, and compactPattern uses patternWidth before
 * cutting an x-bordered three-row pattern down to two rows of two. getCompactIngredients does the
 * same kind of reduction on item stacks, using the largest filled counts per column and per row to
 * decide which four slots to keep.
 */
package itemsadder.block;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class PatternUtil {
    /**
     * Returns a padded copy and leaves the caller's array unchanged. Rows of one or two characters
     * get x added on the left, so "ab" becomes "xab" and "a" becomes "xxa". Rows of three or more
     * characters are kept as they are. An empty row splits into one element, so it becomes "xx".
     */
    public static String[] padPatternRows(String[] pattern) {
        String[] result = new String[pattern.length];
        System.arraycopy(pattern, 0, result, 0, pattern.length);
        for (int i = 0; i < result.length; i++) {
            String line = result[i];
            String[] characters = line.split("");
            if (characters.length == 2) {
                result[i] = "x" + result[i];
            } else if (characters.length == 1) {
                result[i] = "xx" + result[i];
            }
        }
        return result;
    }

    /**
     * Returns the common length of all rows, for example 3 for {"abc","def"}. Rows of differing
     * lengths, or an empty array, throw IllegalArgumentException.
     */
    public static int patternWidth(String[] pattern) {
        Integer prevLength = null;
        for (String line : pattern) {
            if (prevLength == null) {
                prevLength = line.length();
                continue;
            }
            if (prevLength != line.length()) {
                throw new IllegalArgumentException("Invalid pattern lines length. Each line must have the same length!");
            }
        }
        if (prevLength == null) {
            throw new IllegalArgumentException("No line? Invalid pattern!");
        }
        return prevLength;
    }

    // Reduces a pattern to its two-line, two-column part, or null if it doesn't fit in a 2x2 area.
    @Nullable
    public static String[] compactPattern(String[] source) {
        String[] result = new String[]{"", ""};
        int patternWidth = PatternUtil.patternWidth(source);
        // For three rows of width 3, the pattern is accepted only when the top or bottom row and
        // the left or right column are all x; the opposite 2x2 corner is kept, and the first
        // matching corner wins. Example: {"xxx","xab","xcd"} gives {"ab","cd"}.
        if (source.length == 3) {
            if (patternWidth == 3) {
                if (source[0].charAt(0) == 'x' && source[0].charAt(1) == 'x' && source[0].charAt(2) == 'x' && source[1].charAt(0) == 'x' && source[2].charAt(0) == 'x') {
                    result[0] = result[0] + source[1].charAt(1) + source[1].charAt(2);
                    result[1] = result[1] + source[2].charAt(1) + source[2].charAt(2);
                } else if (source[0].charAt(0) == 'x' && source[1].charAt(0) == 'x' && source[2].charAt(0) == 'x' && source[2].charAt(1) == 'x' && source[2].charAt(2) == 'x') {
                    result[0] = result[0] + source[0].charAt(1) + source[0].charAt(2);
                    result[1] = result[1] + source[1].charAt(1) + source[1].charAt(2);
                } else if (source[0].charAt(0) == 'x' && source[0].charAt(1) == 'x' && source[0].charAt(2) == 'x' && source[1].charAt(2) == 'x' && source[2].charAt(2) == 'x') {
                    result[0] = result[0] + source[1].charAt(0) + source[1].charAt(1);
                    result[1] = result[1] + source[2].charAt(0) + source[2].charAt(1);
                } else if (source[0].charAt(2) == 'x' && source[1].charAt(2) == 'x' && source[2].charAt(0) == 'x' && source[2].charAt(1) == 'x' && source[2].charAt(2) == 'x') {
                    result[0] = result[0] + source[0].charAt(0) + source[0].charAt(1);
                    result[1] = result[1] + source[1].charAt(0) + source[1].charAt(1);
                } else {
                    return null;
                }
            } else if (source[0].charAt(0) == 'x' && source[0].charAt(1) == 'x') {
                // For three rows of another width, only the first two columns are read. An x pair
                // at the start of the top row keeps rows 1 and 2, so {"xx","ab","cd"} gives
                // {"ab","cd"}.
                result[0] = result[0] + source[1].charAt(0) + source[1].charAt(1);
                result[1] = result[1] + source[2].charAt(0) + source[2].charAt(1);
            } else if (source[2].charAt(0) == 'x' && source[2].charAt(1) == 'x') {
                // Otherwise, an x pair at the start of the bottom row keeps rows 0 and 1.
                result[0] = result[0] + source[0].charAt(0) + source[0].charAt(1);
                result[1] = result[1] + source[1].charAt(0) + source[1].charAt(1);
            } else {
                return null;
            }
        } else if (source.length == 2) {
            if (patternWidth == 2) {
                // A two-row, two-column pattern is already compact and is copied as is; any other
                // size returns null.
                System.arraycopy(source, 0, result, 0, 2);
            } else {
                return null;
            }
        } else {
            return null;
        }
        return result;
    }

    /**
     * Returns four stacks in row-major 2x2 order, with 0 and 1 on top and 2 and 3 below. It
     * returns all nulls when no case matches, and a matrix that does not have nine slots throws
     * IllegalArgumentException.
     */
    public static ItemStack[] getCompactIngredients(ItemStack[] matrixSource) {
        if (matrixSource.length != 9) {
            throw new IllegalArgumentException("Invalid matrix length. Must be 9.");
        }
        ItemStack[] result = new ItemStack[4];
        // width is the largest number of filled slots in any single column, and height the largest
        // in any single row; with slots 0, 1, 3 and 4 filled, both are 2.
        int width = PatternUtil.maxFilledColumns(matrixSource), height = PatternUtil.maxFilledRows(matrixSource);
        if (width == 3) {
            if (height == 3) {
                // When slots 0, 1, 2, 3 and 6 are empty, the bottom-right block 4, 5, 7, 8 is
                // taken; the checks that follow try the other corners in order.
                if (ItemUtils.isEmptyStack(matrixSource[0]) && ItemUtils.isEmptyStack(matrixSource[1]) && ItemUtils.isEmptyStack(matrixSource[2]) && ItemUtils.isEmptyStack(matrixSource[3]) && ItemUtils.isEmptyStack(matrixSource[6])) {
                    result[0] = matrixSource[4];
                    result[1] = matrixSource[5];
                    result[2] = matrixSource[7];
                    result[3] = matrixSource[8];
                } else if (ItemUtils.isEmptyStack(matrixSource[0]) && ItemUtils.isEmptyStack(matrixSource[3]) && ItemUtils.isEmptyStack(matrixSource[6])
                        && ItemUtils.isEmptyStack(matrixSource[7]) && ItemUtils.isEmptyStack(matrixSource[8])) {
                    result[0] = matrixSource[1];
                    result[1] = matrixSource[2];
                    result[2] = matrixSource[4];
                    result[3] = matrixSource[5];
                } else if (ItemUtils.isEmptyStack(matrixSource[0]) && ItemUtils.isEmptyStack(matrixSource[1]) && ItemUtils.isEmptyStack(matrixSource[2]) && !ItemUtils.isEmptyStack(matrixSource[3]) && !ItemUtils.isEmptyStack(matrixSource[6])) {
                    result[0] = matrixSource[3];
                    result[1] = matrixSource[4];
                    result[2] = matrixSource[7];
                    result[3] = matrixSource[5];
                } else if (!ItemUtils.isEmptyStack(matrixSource[2]) && !ItemUtils.isEmptyStack(matrixSource[5]) && ItemUtils.isEmptyStack(matrixSource[6]) && ItemUtils.isEmptyStack(matrixSource[7]) && ItemUtils.isEmptyStack(matrixSource[8])) {
                    result[0] = matrixSource[0];
                    result[1] = matrixSource[1];
                    result[2] = matrixSource[3];
                    result[3] = matrixSource[4];
                }
            } else if (ItemUtils.isEmptyStack(matrixSource[0]) && ItemUtils.isEmptyStack(matrixSource[1])) {
                // With a full column but no full row, empty slots 0 and 1 select slots 3, 4, 6 and
                // 7.
                result[0] = matrixSource[3];
                result[1] = matrixSource[4];
                result[2] = matrixSource[6];
                result[3] = matrixSource[7];
            } else if (ItemUtils.isEmptyStack(matrixSource[2]) && ItemUtils.isEmptyStack(matrixSource[3])) {
                result[0] = matrixSource[0];
                result[1] = matrixSource[1];
                result[2] = matrixSource[3];
                result[3] = matrixSource[4];
            }
        } else if (width == 2 && height == 2) {
            // With at most two filled slots per row and per column, the non-empty stacks are
            // copied in slot order, so filled slots 1, 2, 4 and 5 become result 0 to 3.
            int counter = 0;
            for (ItemStack stack : matrixSource) {
                if (ItemUtils.isEmptyStack(stack)) continue;
                result[counter] = stack;
                counter++;
            }
        }
        return result;
    }

    /**
     * Gives the largest count of non-empty slots in one column, from 0 for an empty grid up to 3.
     */
    private static int maxFilledColumns(ItemStack[] matrixSource) {
        int result = 0;
        for (int x = 0; x < 3; x++) {
            int countFilled = 0;
            for (int y = 0; y < 3; y++) {
                if (ItemUtils.isEmptyStack(matrixSource[y * 3 + x])) continue;
                countFilled++;
            }
            if (countFilled > result) {
                result = countFilled;
            }
        }
        return result;
    }

    /**
     * Gives the largest count of non-empty slots in one row. The first row seeds the value, so
     * with three rows the result is never null when returned.
     */
    private static int maxFilledRows(ItemStack[] matrixSource) {
        Integer result = null;
        for (int y = 0; y < 3; y++) {
            int countFilled = 0;
            for (int x = 0; x < 3; x++) {
                if (ItemUtils.isEmptyStack(matrixSource[y * 3 + x])) continue;
                countFilled++;
            }
            if (result == null) {
                result = countFilled;
                continue;
            }
            if (countFilled > result) {
                result = countFilled;
            }
        }
        return result;
    }
}
