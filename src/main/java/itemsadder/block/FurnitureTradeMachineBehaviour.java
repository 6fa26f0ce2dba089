package itemsadder.block;

/**
 * Trade machine behaviour for furniture. Everything beyond the id comes from
 * TradeMenu.
 */
public class FurnitureTradeMachineBehaviour extends TradeMenu {
    public static final String FURNITURE_TRADE_MACHINE_ID = "furniture_trade_machine";

    public FurnitureTradeMachineBehaviour(CustomItem customItem, String title) {
        super(customItem, title);
    }
}
