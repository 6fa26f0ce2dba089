package itemsadder.block;

import lombok.Generated;

public class RandomTeleportOnHitGoal extends AbstractGoal {
	public final boolean checkVisibility;
	public final float chance;

	@Generated
	protected RandomTeleportOnHitGoal(RandomTeleportOnHitGoalBuilder builder) {
		super(builder);
		this.checkVisibility = builder.checkVisibility;
		this.chance = builder.chance;
	}

	@Generated
	public static RandomTeleportOnHitGoalBuilder builder() {
		return new RandomTeleportOnHitBuilderImpl();
	}
}
