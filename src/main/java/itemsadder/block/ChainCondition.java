package itemsadder.block;

import java.util.Locale;

/**
 * Flow keys of an action: whether to stop the run or skip the action after earlier results. The
 * key is the constant's name in lowercase, e.g. stop_if_last_fail.
 */
public enum ChainCondition {
    STOP_IF_SUCCESS,
    STOP_IF_FAIL,
    SKIP_IF_SUCCESS,
    SKIP_IF_FAIL,
    STOP_IF_LAST_SUCCESS,
    STOP_IF_LAST_FAIL,
    SKIP_IF_LAST_SUCCESS,
    SKIP_IF_LAST_FAIL,
    STOP_IF_ANY_SUCCESS,
    STOP_IF_ANY_FAIL,
    SKIP_IF_ANY_SUCCESS,
    SKIP_IF_ANY_FAIL;

    public final String key = name().toLowerCase(Locale.ROOT);
}
