/*
 * Stateless marker behaviour registered under the hat id.
 */
package itemsadder.block;

public class HatBehaviour extends Behaviour {
    public static final String HAT_ID = "hat";

    public HatBehaviour(CustomItem owner) {
        super(owner);
    }
}
