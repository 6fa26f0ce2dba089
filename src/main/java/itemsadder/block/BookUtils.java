package itemsadder.block;

import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

/**
 * Writes the book settings of a written book item.
 */
public final class BookUtils {
    private BookUtils() {
    }

    public static void setTitle(ItemStack book, String title) {
        if (!(book.getItemMeta() instanceof BookMeta meta)) return;
        meta.setTitle(title);
        book.setItemMeta(meta);
    }

    public static void setAuthor(ItemStack book, String author) {
        if (!(book.getItemMeta() instanceof BookMeta meta)) return;
        meta.setAuthor(author);
        book.setItemMeta(meta);
    }

    public static void setGeneration(ItemStack book, BookMeta.Generation generation) {
        if (!(book.getItemMeta() instanceof BookMeta meta)) return;
        meta.setGeneration(generation);
        book.setItemMeta(meta);
    }

    public static void setPages(ItemStack book, List<String> pages) {
        if (!(book.getItemMeta() instanceof BookMeta meta)) return;
        meta.setPages(pages);
        book.setItemMeta(meta);
    }
}
