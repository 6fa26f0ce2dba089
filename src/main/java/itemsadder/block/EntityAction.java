/*
 * Lists the entity actions, each paired with the lowercase text that toString returns, for example
 * ATTACKED as "attacked".
 */
package itemsadder.block;

public enum EntityAction {
    INTERACT("interact"),
    ATTACK("attack"),
    ATTACKED("attacked"),
    DAMAGED("damaged"),
    DEATH("death");

    private final String text;
    EntityAction(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
