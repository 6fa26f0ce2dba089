package itemsadder.block;

import lombok.Generated;

@Generated
public abstract class OpenDoorGoalBuilder extends AbstractGoalBuilder {
	@Generated
	boolean closeDoor;

	@Generated
	public OpenDoorGoalBuilder closeDoor(boolean closeDoor) {
		this.closeDoor = closeDoor;
		return thisBuilder();
	}

	@Generated
	protected abstract OpenDoorGoalBuilder thisBuilder();

	@Generated
	public abstract OpenDoorGoal2 build2();

	@Override
	@Generated
	public String toString() {
		return "OpenDoorGoal.OpenDoorGoalBuilder(super=" + super.toString() + ", closeDoor=" + closeDoor + ")";
	}

	@Override
	@Generated
	public AbstractGoal build() {
		return build2();
	}

	@Override
	@Generated
	protected AbstractGoalBuilder self() {
		return thisBuilder();
	}
}
