/*
 * Stateless marker behaviour registered under the keep_on_death id.
 */
package itemsadder.block;

public class KeepOnDeathBehaviour extends Behaviour {
    public static final String KEEP_ON_DEATH_ID = "keep_on_death";

    public KeepOnDeathBehaviour(CustomItem owner) {
        super(owner);
    }
}
