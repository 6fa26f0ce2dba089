package itemsadder.block;

/**
 * The recipe book placement of its server version; placing works the same on all of them.
 */
public class RecipeBookHandler2 extends RecipeBookHandler {

    @Override
    public void register() {
        this.packetListener = new RecipePlaceListener2(this, placeParameters());
        this.initListeners();
    }
}
