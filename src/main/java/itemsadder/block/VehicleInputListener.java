/*
 * Handles rider input packets for players seated on a slime or armor stand registered in
 * HelmetVehicleListener.seatByPlayer. It cancels the packet and reads the jump, sneak and
 * forward/back values on the receiving thread, then does all entity and block work inside a
 * runSync task. Sneak either ejects the rider or dives in the air. Movement input burns fuel on
 * the shared VehicleState and updates its fuel boss bar, and forward, backward and jump set the
 * stand's velocity from the VehicleState settings.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.nbt.NItem;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import dev.lone.itemsadder.Main;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

class VehicleInputListener extends PacketAdapter {

    VehicleInputListener(Plugin plugin, ListenerPriority listenerPriority, PacketType... types) {
        super(plugin, listenerPriority, types);
    }
    @Override
    public void onPacketReceiving(PacketEvent e) {
        Player player = e.getPlayer();
        if(player.getVehicle() == null) return;
        // Any other vehicle type returns here and its packet is left untouched.
        if(player.getVehicle().getType() != EntityType.SLIME && !(player.getVehicle() instanceof ArmorStand))
            return;

        if(!HelmetVehicleListener.seatByPlayer.containsKey(player))
            return;

        // From here on the server never processes this input itself; only the code below reacts to
        // it.
        e.setCancelled(true);

        // Until the item registry is loaded, the rider is dismounted and given Resistance for 200
        // ticks at amplifier 5. The metadata is removed right away, while the dismount and the
        // effect wait for the sync task.
        if(!ItemRegistry.getInstance().loaded) {
            SchedulerUtils.runSync(() -> {
                player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 200, 5));
                player.leaveVehicle();
            });
            player.removeMetadata("onIAVehicle", Main.getInstance());
            return;
        }
        VehicleState vs = HelmetVehicleListener.seatByPlayer.get(player);
        PacketContainer packet = e.getPacket();

        // The values are copied into locals before scheduling, so the sync task works from them.
        // Forward and backward depend on the sign of float 1, so both can never be true at once,
        // and a value of zero sets neither.
        boolean isHoldingJump = packet.getBooleans().read(0);
        boolean isHoldingSneak = packet.getBooleans().read(1);
        boolean isGoingForward = packet.getFloat().read(1) > 0;
        boolean isGoingBackward = packet.getFloat().read(1) < 0;

        if(vs == null || vs.stand == null){
            SchedulerUtils.runSync(() -> {
                player.leaveVehicle();
                player.removeMetadata("onIAVehicle", Main.getInstance());
            }); //the vehicle stand is gone, dismount the player
            return;
        }

        // Every stand, block and velocity access below runs on the main thread inside this task.
        SchedulerUtils.runSync(() -> {
        ArmorStand vehicle = vs.stand;
        Location checkBelowVehicle = vehicle.getLocation().subtract(0,1,0);

        if(isHoldingSneak) {
            // Over solid ground, water or lava, sneaking ejects the rider and skips all the
            // remaining handling.
            if(checkBelowVehicle.getBlock().getType().isSolid() || checkBelowVehicle.getBlock().getType() == Material.WATER || checkBelowVehicle.getBlock().getType() == Material.LAVA) { //on ground or liquid: eject the player
                HelmetVehicleListener.ejectPlayer(player);
                return;
            }
            else {
                //apply vehicle boost while the vehicle is in the air
                if(vs.settings.getFlySpeed() > 0) {
                    Vector direction = player.getLocation().getDirection().multiply(vs.settings.getFlySpeed());
                    // The Y component is overwritten after scaling, so a fly speed of 2 with a
                    // look direction of (0,0,1) gives (0,-1,2). Later branches may still replace
                    // this velocity.
                    direction.setY(-1);
                    vehicle.setVelocity(direction);
                }
            }
        }

        NItem helmetItem = vs.fuelItem;
        // A max fuel of -1 turns fuel off; otherwise an empty tank stops all steering below,
        // although the sneak handling above still runs.
        if(vs.settings.getMaxFuel() != -1 && helmetItem.getInt("Fuel") <= 0)
            return;

        // The stand's yaw is saved before the stand is turned to the rider's yaw. A slime
        // passenger is then given the yaw read from the stand after that turn.
        vs.lastYaw = vehicle.getLocation().getYaw();
        EntityHelper.setEntityYaw(vehicle,player.getLocation().getYaw());
        if(vehicle.getPassenger() != null && vehicle.getPassenger().getType() == EntityType.SLIME)
            EntityHelper.setEntityYaw(vehicle.getPassenger(),vehicle.getLocation().getYaw());

        if(isGoingForward || isGoingBackward || isHoldingJump) {
            if(vs.settings.getMaxFuel() != -1) {
                // At most one fuel unit is used per 1000 ms of input. The new count is written to
                // the item, saved and put back on the stand as its helmet, and the bar title is
                // filled with the {value} and {max} placeholders.
                if(System.currentTimeMillis() - vs.lastFuelTime >= 1000) {
                    vs.lastFuelTime = System.currentTimeMillis();
                    helmetItem.setInt("Fuel", helmetItem.getInt("Fuel") - 1);
                    PlayerBossBar fuelBB = HelmetVehicleListener.getFuelBar(player);
                    fuelBB.show();
                    fuelBB.updateTitle(Main.langFile.getString("fuel-indicator").replace("{value}", helmetItem.getInt("Fuel")+"").replace("{max}", vs.settings.getMaxFuel()+""));
                    helmetItem.save();
                    vehicle.setHelmet(helmetItem.getItem());
                }
            }
        }

        if(isGoingForward) {
            // This ground test looks two blocks below the stand, while the sneak and jump checks
            // look one block below.
            boolean isOnGround = vehicle.getLocation().subtract(0,2,0).getBlock().getType().isSolid();

            double speed = vs.settings.getForwardSpeed();
            // The Y component is set before the vector is scaled, so a forward speed of 0.5
            // without flight gives a Y of -0.5. A flying vehicle gets a slight lift of 0.078 times
            // the speed instead.
            if(vs.settings.getFlySpeed() > 0f && !isOnGround) {
                speed = vs.settings.getFlySpeed();
            }

            Vector direction = vehicle.getLocation().getDirection();

            if(vs.settings.getFlySpeed() > 0f) {
                direction.setY(0.078);
            }
            else {
                direction.setY(-1f);
            }
            vehicle.setVelocity(direction.multiply(speed));

            // A vehicle flying in the air returns here, so jump input is not handled on the same
            // packet.
            if(vs.settings.getFlySpeed() > 0f && !isOnGround) {
                return;
            }
        } else if(isGoingBackward) {
            // Reverse moves at half the forward speed against the stand's facing while keeping the
            // current vertical velocity; for example, a forward speed of 0.8 gives a factor of
            // -0.4.
            Vector direction = vehicle.getLocation().getDirection().multiply(-vs.settings.getForwardSpeed()/2);
            direction.setY(vehicle.getVelocity().getY());
            vehicle.setVelocity(direction);
        }
        else if(vs.settings.getSmokeAmount() > 0) {
            // Smoke is emitted only when the vehicle is idle, and only if the smoke amount is
            // positive; that amount is also the particle count.
            vs.emitSmoke(vehicle.getLocation());
        }

        if(isHoldingJump) {
            // A ground jump needs solid footing below and a free block at the stand's own
            // position; otherwise a positive fly speed launches the vehicle along the rider's
            // view.
            if(checkBelowVehicle.getBlock().getType().isSolid() && !vehicle.getLocation().subtract(0,0,0).getBlock().getType().isSolid()) {
                if(vs.settings.getJumpSpeed() > 0f) {
                    Vector direction = vehicle.getVelocity();
                    direction.setY(1);
                    // Y is set to 1 before the whole vector is scaled, so the horizontal speed is
                    // scaled as well: a velocity of (0.2,0,0) with a jump speed of 0.5 becomes
                    // (0.1,0.5,0).
                    vehicle.setVelocity(direction.multiply(vs.settings.getJumpSpeed()));
                }
            }
            else {
                if(vs.settings.getFlySpeed() > 0f) {
                    Vector direction = player.getLocation().getDirection();
                    direction.setY(1);
                    // The launch follows the rider's look direction with Y forced to 1, and all of
                    // it is scaled by the fly speed.
                    vehicle.setVelocity(direction.multiply(vs.settings.getFlySpeed()));
                }
            }
        }
        });
    }
}
