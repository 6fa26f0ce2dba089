/*
 * The categories EntityBridge.getMobCategory returns for an entity type.
 */
package itemsadder.block;

public enum MobCategory {
    MONSTER,
    CREATURE,
    AMBIENT,
    AXOLOTLS,
    UNDERGROUND_WATER_CREATURE,
    WATER_CREATURE,
    WATER_AMBIENT,
    MISC;

}
