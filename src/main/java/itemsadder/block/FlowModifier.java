package itemsadder.block;

import org.jetbrains.annotations.Nullable;

/**
 * The flow condition of one action; data names the labels a label-based condition looks at.
 */
public class FlowModifier {
    public final ChainCondition flow;
    @Nullable public final String data;

    public FlowModifier(ChainCondition flow, @Nullable String data) {
        this.flow = flow;
        this.data = data;
    }

    public static boolean isFlowKey(String key) {
        for (ChainCondition condition : ChainCondition.values()) {
            if (condition.key.equals(key)) return true;
        }
        return false;
    }
}
