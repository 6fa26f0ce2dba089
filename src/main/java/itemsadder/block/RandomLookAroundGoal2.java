package itemsadder.block;

import lombok.Generated;

public class RandomLookAroundGoal2 extends AbstractGoal {

	@Generated
	protected RandomLookAroundGoal2(RandomLookAroundGoalBuilder builder) {
		super(builder);
	}

	@Generated
	public static RandomLookAroundGoalBuilder builder() {
		return new RandomLookAroundGoalBuilderImpl();
	}
}
