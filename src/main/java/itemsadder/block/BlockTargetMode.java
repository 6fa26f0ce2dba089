/*
 * Names the two ways an action can pick its target block, and turns a configuration string into a
 * mode.
 */
package itemsadder.block;

public enum BlockTargetMode
{
    RELATIVE,
    CLICKED;

    public static BlockTargetMode fromString(String name)
    {
        switch (name) {
            case "RELATIVE": {
                return BlockTargetMode.RELATIVE;
            }
            case "CLICKED": {
                return BlockTargetMode.CLICKED;
            }
            // Any other name, including a different case such as "relative", gives CLICKED; a null
            // name throws NullPointerException from the string switch.
            default: {
                return BlockTargetMode.CLICKED;
            }
        }
    }
}
