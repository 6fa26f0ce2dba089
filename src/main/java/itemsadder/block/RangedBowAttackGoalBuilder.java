package itemsadder.block;

import lombok.Generated;

@Generated
public abstract class RangedBowAttackGoalBuilder extends AbstractGoalBuilder {
	@Generated
	double speedModifier;
	@Generated
	int attackIntervalMin;
	@Generated
	float attackRadius;

	@Generated
	public RangedBowAttackGoalBuilder speedModifier(double speedModifier) {
		this.speedModifier = speedModifier;
		return thisBuilder();
	}

	@Generated
	public RangedBowAttackGoalBuilder attackIntervalMin(int attackIntervalMin) {
		this.attackIntervalMin = attackIntervalMin;
		return thisBuilder();
	}

	@Generated
	public RangedBowAttackGoalBuilder attackRadius(float attackRadius) {
		this.attackRadius = attackRadius;
		return thisBuilder();
	}

	@Generated
	protected abstract RangedBowAttackGoalBuilder thisBuilder();

	@Generated
	public abstract RangedBowAttackGoal2 build2();

	@Override
	@Generated
	public String toString() {
		return "RangedBowAttackGoal.RangedBowAttackGoalBuilder(super=" + super.toString() + ", speedModifier=" + speedModifier
				+ ", attackIntervalMin=" + attackIntervalMin + ", attackRadius=" + attackRadius + ")";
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
