package itemsadder.block;

/**
 * The outcome of one entity action.
 */
public final class TransformResult {
    private static final TransformResult SUCCESS = new TransformResult(BuildStatus.SUCCESS);
    private static final TransformResult FAILURE = new TransformResult(BuildStatus.FAILED);

    private final BuildStatus status;

    private TransformResult(BuildStatus status) {
        this.status = status;
    }

    public static TransformResult success() {
        return SUCCESS;
    }

    public static TransformResult failure() {
        return FAILURE;
    }

    public BuildStatus getStatus() {
        return this.status;
    }
}
