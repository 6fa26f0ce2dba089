package itemsadder.block;

/**
 * Trade machine behaviour for blocks. Everything beyond the id comes from TradeMenu.
 */
public class BlockTradeMachineBehaviour extends TradeMenu {
    public static final String TRADE_MACHINE_ID = "block_trade_machine";

    public BlockTradeMachineBehaviour(CustomItem customItem, String title) {
        super(customItem, title);
    }
}
