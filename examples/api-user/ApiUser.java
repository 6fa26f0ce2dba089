package example;

import dev.lone.itemsadder.api.CustomBlock;
import dev.lone.itemsadder.api.Events.CustomBlockPlaceEvent;
import dev.lone.itemsadder.api.Events.ItemsAdderLoadDataEvent;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Another plug-in using the API: logs two of its events; /apiblock places a custom block and reads it back. */
public class ApiUser extends JavaPlugin implements Listener {
    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
    }

    @EventHandler
    public void onLoadData(ItemsAdderLoadDataEvent event) {
        getLogger().info("Content loaded: " + event.getCause());
    }

    @EventHandler
    public void onPlace(CustomBlockPlaceEvent event) {
        getLogger().info(event.getPlayer() + " places a custom block");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Location at = new Location(getServer().getWorld("world"), Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]));
        CustomBlock.getInstance(args[0]).place(at);
        getLogger().info("Placed, read back: " + CustomBlock.byAlreadyPlaced(at.getBlock()).getNamespacedID());
        return true;
    }
}
