package itemsadder.block;

import java.util.Arrays;

import lombok.Generated;

import org.bukkit.entity.EntityType;

public class RangedBowAttackGoal2 extends AbstractGoal {
	public final double speedModifier;
	public final int attackIntervalMin;
	public final float attackRadius;

	public static boolean isRangedMob(EntityType entityType) {
		return Arrays.asList(rangedMobTypes()).contains(entityType);
	}
	public static EntityType[] rangedMobTypes() {
		return new EntityType[] {
			EntityType.BOGGED,
			EntityType.DROWNED,
			EntityType.ILLUSIONER,
			EntityType.LLAMA,
			EntityType.PIGLIN,
			EntityType.PILLAGER,
			EntityType.SKELETON,
			EntityType.SNOW_GOLEM,
			EntityType.STRAY,
			EntityType.TRADER_LLAMA,
			EntityType.WITCH,
			EntityType.WITHER,
			EntityType.WITHER_SKELETON
		};
	}

	@Generated
	protected RangedBowAttackGoal2(RangedBowAttackGoalBuilder builder) {
		super(builder);
		this.speedModifier = builder.speedModifier;
		this.attackIntervalMin = builder.attackIntervalMin;
		this.attackRadius = builder.attackRadius;
	}

	@Generated
	public static RangedBowAttackGoalBuilder builder() {
		return new RangedBowAttackGoalBuilderImpl();
	}
}
