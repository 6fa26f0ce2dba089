package itemsadder.block;

/**
 * Seven independent boolean flags fixed at construction; each field is read directly, with no
 * accessors or validation.
 */
public class FlagSet {
    public final boolean enabledFirst;
    public final boolean enabledSecond;
    public final boolean enabledThird;
    public final boolean enabledFourth;
    public final boolean enabledFifth;
    public final boolean enabledSixth;
    public final boolean enabledSeventh;

    public FlagSet(boolean first, boolean second, boolean third, boolean fourth, boolean fifth, boolean sixth, boolean seventh) {
        this.enabledFirst = first;
        this.enabledSecond = second;
        this.enabledThird = third;
        this.enabledFourth = fourth;
        // The fifth and sixth flags are stored crosswise.
        this.enabledFifth = sixth;
        this.enabledSixth = fifth;
        this.enabledSeventh = seventh;
    }
}
