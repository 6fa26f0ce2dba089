package itemsadder.block;

import java.util.function.Predicate;

import lombok.Generated;

public class MoveToBlockGoal2 extends AbstractGoal {
	public final Predicate predicate;
	public final double speedModifier;
	public final int searchRange;

	@Generated
	protected MoveToBlockGoal2(MoveToBlockGoalBuilder builder) {
		super(builder);
		this.predicate = builder.predicate;
		this.speedModifier = builder.speedModifier;
		this.searchRange = builder.searchRange;
	}

	@Generated
	public static MoveToBlockGoalBuilder builder() {
		return new MoveToBlockGoalBuilderImpl();
	}
}
