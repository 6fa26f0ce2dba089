/*
 * Names the possible outcomes of a custom-block break attempt, which BreakSession chooses between.
 */
package itemsadder.block;

enum BreakResult {
    MSG,
    CANCEL,
    CREATIVE_ALLOW,
    WRONG_BUT_DO_NOTHING,
    RIGHT_TOOL
}
