/*
 * Stateless marker behaviour registered under the liquid_analyzer id.
 */
package itemsadder.block;

public class LiquidAnalyzerBehaviour extends Behaviour {
    public static final String LIQUID_ANALYZER_ID = "liquid_analyzer";

    public LiquidAnalyzerBehaviour(CustomItem owner) {
        super(owner);
    }
}
