package itemsadder.block;

import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Plays a configured sound at the player's position, optionally stopping the sound first.
 */
public class SoundAction extends ItemAction
{
    public final String sound;
    public final float volume;
    public final float pitch;
    public final SoundCategory category;
    public final boolean stopPrevious;

    public SoundAction(String sound, float volume, float pitch, @Nullable String categoryString, @Nullable Boolean stopPrevious)
    {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
        // A null or unrecognised category string falls back to the master category, going by the
        // parser's name.
        this.category =  EnumParser.parseSoundCategoryOrMaster(categoryString);
        // A null Boolean counts as false, so leaving the option out does not stop the sound first.
        this.stopPrevious = stopPrevious != null && stopPrevious;
    }

    @Override
    public ItemResult handle(final Event event, final CustomItem customItem, final ItemStack itemStack, final Player player)
    {
        if (stopPrevious) {
            PacketManager.getService().stopAndPlaySound(sound, volume, pitch, category, player.getLocation());
        } else {
            PacketManager.getService().playSound(sound, volume, pitch, category, player.getLocation());
        }
        return ItemResult.success();
    }
}
