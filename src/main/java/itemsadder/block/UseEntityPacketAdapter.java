/*
 * Replays a player's attack or interaction with a modeled entity on the main thread. forEachTarget
 * resolves the packet's entity id to at most one ModeledEntity, and the consumer skips seated,
 * entity-less or self targets. Attacks call attackEntity. Other actions call an interaction and
 * may seat the player when the model allows mounting on interaction.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import dev.lone.itemsadder.Core.OtherPlugins.Citizens.CitizensHook;
import dev.lone.itemsadder.Main;

import java.util.function.Consumer;

import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

@SuppressWarnings("unused")
class UseEntityPacketAdapter extends PacketAdapter
{
    public UseEntityPacketAdapter()
    {
        super(new AdapterParameteters()
                      .plugin(Main.getInstance())
                      .listenerPriority(ListenerPriority.MONITOR)
                      .types(PacketType.Play.Client.USE_ENTITY));
    }

    public void onPacketReceiving(final PacketEvent e)
    {
        // Cancelled packets and temporary players are ignored.
        if (e.isCancelled() || e.isPlayerTemporary())
            return;

        this.forEachTarget(
            e.getPacket(),
            target ->
            {
                // A player who clicks the entity they are seated on triggers neither an attack nor
                // an interaction.
                if (EntityManager.getInstance().isSeatedOn(e.getPlayer(), target)) {
                    return;
                }
                if (!target.entityHolder.hasEntity()) {
                    return;
                }

                if (e.getPlayer().equals(target.getNullableEntity())) {
                    return;
                }

                if (PacketManager.isAttackAction(e)) {
                    SchedulerUtils.runSync(() -> PlayerUtils2.getImpl().attackEntity(e.getPlayer(), target.getNullableEntity()));
                }
                else
                {
                    // Citizens NPCs get the interaction only and are never mounted.
                    if (Main.citizensPresent && CitizensHook.isNPC(target.getNullableEntity())) {
                        applyVectorInput(e, target);
                        return;
                    }

                    applyVectorInput(e, target);

                    // Mounting needs all four conditions: mountOnInteract is set, the target has
                    // seats, the player is not sneaking, and hasPassenger is false for the player.
                    if (
                        target.settings.mountOnInteract
                        &&
                        target.hasSeats()
                        &&
                        !e.getPlayer().isSneaking()
                        &&
                        !EntityManager.getInstance().hasPassenger(e.getPlayer())
                    ) {
                        SchedulerUtils.runSync(() -> {
                            // A false result means no seat was free, and the player then gets the
                            // localized "all-mounts-occupied" message.
                            if (!EntityManager.getInstance().addPassengerToRenderer((LivingEntity) e.getPlayer(), target)) {
                                PluginLogger.sendLocalized(e.getPlayer(), "all-mounts-occupied");
                            }
                        });
                    }
                }
            }
        );
    }

    private void applyVectorInput(PacketEvent e, ModeledEntity target)
    {
        SchedulerUtils.runSync(() -> {
            // readSafely returns null when the packet holds no vector, which becomes a plain
            // interaction; otherwise the vector is passed as the interaction offset.
            Vector offsetVector = e.getPacket().getVectors().readSafely(0);
            if (offsetVector == null) {
                PlayerUtils2.getImpl().interactEntityWithEvent(e.getPlayer(), target.getNullableEntity());
            } else {
                PlayerUtils2.getImpl().interactAtEntity(e.getPlayer(), target.getNullableEntity(), offsetVector);
            }
        });
    }

    private void forEachTarget(PacketContainer packet, Consumer<ModeledEntity> consumer) {
        // A part renderer is used only if it has an entity, is animated and does not ignore
        // damage. Otherwise the id is looked up as a whole renderer, which is skipped when it has
        // no entity or ignores damage.
        ModeledEntity partEntity = EntityManager.getInstance().getPartRenderer(packet.getIntegers().read(0));
        if (partEntity != null && partEntity.getNullableEntity() != null && partEntity.animated && !partEntity.ignoreDamage) {
            consumer.accept(partEntity);
            return;
        }

        ModeledEntity entity = EntityManager.getInstance().getRendererByEntityId(packet.getIntegers().read(0));
        if (entity != null && entity.getNullableEntity() != null) {
            if (entity.ignoreDamage) return;
            consumer.accept(entity);
        }
    }
}
