/*
 * Holds one player's page index and admin flag; page 2 gives entry offset 90.
 */
package itemsadder.block;

public class PageState {
    public int page;
    public boolean admin;
    public PageState() {
    }
    public PageState(boolean admin) {
        this.admin = admin;
    }
    public int getPageOffset() {
        return this.page * ItemCategory2.PAGE_SIZE;
    }
}
