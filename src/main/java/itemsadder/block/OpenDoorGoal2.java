package itemsadder.block;

import lombok.Generated;

public class OpenDoorGoal2 extends AbstractGoal {
	public final boolean closeDoor;

	@Generated
	protected OpenDoorGoal2(OpenDoorGoalBuilder builder) {
		super(builder);
		this.closeDoor = builder.closeDoor;
	}

	@Generated
	public static OpenDoorGoalBuilder builder() {
		return new OpenDoorGoalBuilderImpl();
	}
}
