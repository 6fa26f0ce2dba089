/*
 * Performs player actions for PlayerActionHandler by casting Bukkit players and entities to
 * CraftBukkit handles, then invoking game code or passing packets to the handle's g.send. Most
 * methods are single calls that hold no state. setBlockBreakSpeed and resetBlockBreakSpeed belong
 * together: one sends a BLOCK_BREAK_SPEED value only the client sees, plus a mining fatigue effect
 * when Main.viaVersionPresent and VersionChecker.isBelowProtocol1205 are both true; the other
 * resends the attribute from handle.fg() and the player's actual mining fatigue. useItemOnBlock
 * replays a click through the held item's useOn and then handles signs and trapdoors.
 */
package itemsadder.block;

import com.comphenix.protocol.wrappers.EnumWrappers;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundCustomChatCompletionsPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveMobEffectPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SignItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.NotNull;

public class NmsPlayerAdapterAlt implements PlayerActionHandler {
    static ItemStack EMPTY_STACK = Items.AIR.m();
    static List<Pair<EquipmentSlot, ItemStack>> EMPTY_EQUIPMENT = new ArrayList<>();
    static {
        // Executes once when the class loads and adds a pair for each EquipmentSlot value in enum
        // order. All pairs share one EMPTY_STACK instance, and the raw Pair constructor skips
        // generic type checks.
        for (EquipmentSlot slot : EquipmentSlot.values()) EMPTY_EQUIPMENT.add(new Pair(slot, EMPTY_STACK));
    }

    @Override
    public int getContainerId(Player player) {
        return ((CraftPlayer) player).getHandle().cn.l;
    }

    @Override
    public void addEquipmentEntry(com.comphenix.protocol.events.PacketContainer packet, EnumWrappers.ItemSlot bukkitSlot, org.bukkit.inventory.ItemStack item) {

        List<Pair<EquipmentSlot, ItemStack>> equipmentList = packet.getModifier().withType(List.class).read(0);
        // The new entry is added to a fresh ArrayList copy, so the packet's original list is not
        // modified; the copy is written back in its place.
        List<Pair<EquipmentSlot, ItemStack>> finalItemList = new ArrayList<>(equipmentList);
        // Both read(0) and write(0) address the first field of type List in the packet. The slot
        // is the ProtocolLib name in lower case for EquipmentSlot.byName, so OFFHAND becomes
        // "offhand", and the item is copied to a game stack. Adding a slot already present appends
        // a second pair instead of replacing the first.
        finalItemList.add(new Pair<>(EquipmentSlot.byName(bukkitSlot.name().toLowerCase()), CraftItemStack.asNMSCopy(item)));

        packet.getModifier().withType(List.class).write(0, finalItemList);
    }

    @Override
    public void attackEntity(Player player, Entity target) {
        ((CraftPlayer) player).getHandle().attack(((CraftEntity) target).getHandle());
    }

    @Override
    public void interactEntity(Player player, Entity target) {
        ((CraftPlayer) player).getHandle().interactOn(((CraftEntity) target).getHandle(), InteractionHand.MAIN_HAND);
    }

    @Override
    public void addCompletions(Player player, @NotNull Collection<String> completions) {
        ((CraftPlayer) player).getHandle().g.send(new ClientboundCustomChatCompletionsPacket(ClientboundCustomChatCompletionsPacket.Action.ADD, new ArrayList<>(completions)));
    }

    @Override
    public void removeCompletions(Player player, @NotNull Collection<String> completions) {
        ((CraftPlayer) player).getHandle().g.send(new ClientboundCustomChatCompletionsPacket(ClientboundCustomChatCompletionsPacket.Action.REMOVE, new ArrayList<>(completions)));
    }

    @Override
    public void setBlockBreakSpeed(Player player, float speed) {
        ServerPlayer handle = ((CraftPlayer) player).getHandle();

        // This is a new instance that is not attached to the player and has an empty change
        // callback, so the client alone sees the speed and the server-side attribute stays as it
        // was.
        AttributeInstance attributeInstance = new AttributeInstance(Attributes.BLOCK_BREAK_SPEED, (changed) -> {
        });
        // Only the base value is set and there are no modifiers, so a speed of 2.0 is sent as a
        // plain base of 2.0.
        attributeInstance.setBaseValue(speed);
        ClientboundUpdateAttributesPacket attributeUpdate = new ClientboundUpdateAttributesPacket(handle.ar(), List.of(attributeInstance));
        handle.g.send(attributeUpdate);

        // Additionally send a mining fatigue effect to clients that need it
        if (dev.lone.itemsadder.Main.viaVersionPresent) {
            if (VersionChecker.isBelowProtocol1205(player)) {
                // The effect is sent as a packet only and never applied on the server, so
                // resetBlockBreakSpeed must later remove it or replace it.
                handle.g.send(new ClientboundUpdateMobEffectPacket(handle.ar(), new MobEffectInstance(MobEffects.DIG_SLOWDOWN, -1, -1, false, false, false), true));
            }
        }
    }

    @Override
    public void resetBlockBreakSpeed(Player player) {
        ServerPlayer handle = ((CraftPlayer) player).getHandle();

        // Sends the instance that handle.fg().getInstance yields for BLOCK_BREAK_SPEED, bringing
        // the client back in line with the server. The packet is passed to PacketManager.setCached
        // before it goes out.
        ClientboundUpdateAttributesPacket attributeUpdate = new ClientboundUpdateAttributesPacket(handle.ar(), List.of(handle.fg().getInstance(Attributes.BLOCK_BREAK_SPEED)));
        PacketManager.setCached(attributeUpdate, true);
        handle.g.send(attributeUpdate);

        // Restore the player's real mining fatigue state on clients that got the fake effect
        if (dev.lone.itemsadder.Main.viaVersionPresent) {
            if (VersionChecker.isBelowProtocol1205(player)) {
                PotionEffect slowDigPotion = player.getPotionEffect(PotionEffectType.MINING_FATIGUE);
                // getPotionEffect returns null when no mining fatigue is active, and then the
                // effect is simply removed. Otherwise the actual effect is resent with its own
                // duration, amplifier, ambient, particle and icon settings.
                if (slowDigPotion == null) {
                    handle.g.send(new ClientboundRemoveMobEffectPacket(handle.ar(), MobEffects.DIG_SLOWDOWN));
                } else {
                    handle.g.send(new ClientboundUpdateMobEffectPacket(handle.ar(), new MobEffectInstance(MobEffects.DIG_SLOWDOWN, slowDigPotion.getDuration(), slowDigPotion.getAmplifier(), slowDigPotion.isAmbient(), slowDigPotion.hasParticles(), slowDigPotion.hasIcon()), true));
                }
            }
        }
    }

    @Override
    public boolean useItemOnBlock(Player player, org.bukkit.inventory.EquipmentSlot hand, org.bukkit.block.Block pointed, Location hitPosition, BlockFace hitBlockFace) {
        ServerPlayer serverPlayer = ((CraftPlayer) player).getHandle();
        // Every slot except HAND, armour slots included, is treated as OFF_HAND; craftHand repeats
        // this mapping.
        ItemStack item = serverPlayer.getItemInHand(hand == org.bukkit.inventory.EquipmentSlot.HAND ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
        net.minecraft.world.item.Item craftItem = item.h();
        InteractionHand craftHand = hand == org.bukkit.inventory.EquipmentSlot.HAND ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        Level nmsWorld = serverPlayer.y();
        Direction direction = org.bukkit.craftbukkit.v1_21_R5.block.CraftBlock.blockFaceToNotch(hitBlockFace);
        // The hit vector is the exact click point, and the block position is that of the
        // pointed block.
        UseOnContext useContext = new UseOnContext(nmsWorld, serverPlayer, craftHand, item, new BlockHitResult(
                new Vec3(hitPosition.getX(), hitPosition.getY(), hitPosition.getZ()),
                direction,
                new BlockPos(pointed.getX(), pointed.getY(), pointed.getZ()),
                false));
        InteractionResult result = craftItem.useOn(useContext);
        if (result instanceof InteractionResult.d) {
            if (!(craftItem instanceof BlockItem blockItem)) return false;
            // The follow-up steps work on the neighbour of the pointed block across the clicked
            // face. For example, pointed (3, 70, -8) with face NORTH gives (3, 70, -9).
            org.bukkit.block.Block relative = pointed.getRelative(hitBlockFace);
            BlockPos placedPos = new BlockPos(relative.getX(), relative.getY(), relative.getZ());

            if (blockItem instanceof SignItem) {
                net.minecraft.world.level.block.entity.BlockEntity tileEntity = nmsWorld.getBlockEntity(placedPos);

                // A sign item returns true only when a SignBlockEntity is found at that position.
                // serverPlayer.cK() is then made its allowed editor and the text editor is opened.
                if (!(tileEntity instanceof SignBlockEntity sign)) {
                    return false;
                }

                sign.setAllowedPlayerEditor(serverPlayer.cK());
                serverPlayer.openTextEdit(sign, true);
                return true;
            }

            if (blockItem.c() instanceof net.minecraft.world.level.block.TrapDoorBlock trapDoor) {
                // This runs only if a trapdoor now stands at the neighbour position and the
                // clicked face is on a horizontal axis (north, south, east or west). Clicks on a
                // top or bottom face reach false.
                if (nmsWorld.getBlockState(placedPos).getBlock() instanceof net.minecraft.world.level.block.TrapDoorBlock
                        && useContext.getClickedFace().getAxis().isHorizontal()) {
                    BlockPlaceContext blockActionContext = new BlockPlaceContext(useContext);
                    net.minecraft.world.level.block.state.BlockState placementState;

                    placementState = trapDoor.getStateForPlacement(blockActionContext);
                    assert placementState != null;
                    // The facing value given is the clicked face, and the half comes from click
                    // height within the clicked block. A hit at y 70.2 on a block at y 70 gives
                    // 0.2, which is not above 0.5, so BOTTOM; y 70.8 gives TOP.
                    placementState.trySetValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.f, blockActionContext.getClickedFace())
                            .trySetValue(TrapDoorBlock.HALF, blockActionContext.getClickLocation().y - blockActionContext.getClickedPos().getY() > 0.5D ? Half.TOP : Half.BOTTOM);
                    nmsWorld.A(placedPos).a(placedPos, placementState, 0);

                    return true;
                }
            }

            return false;
        } else if (result instanceof InteractionResult.c) {
            // Nothing happened on the block, so use the item itself
            InteractionResult actionResult = craftItem.a(nmsWorld, serverPlayer, craftHand);
            // When an InteractionResult.d comes back, the stack from its d() is put in the hand
            // used, unless that stack is null, and the method returns true. Other results return
            // false.
            if (actionResult instanceof InteractionResult.d ifSuccess) {
                ItemStack resultStack = ifSuccess.d();
                if (resultStack != null) {
                    serverPlayer.setItemInHand(craftHand, resultStack);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void setCooldown(Player player, org.bukkit.inventory.ItemStack item, int durationTick) {
        player.setCooldown(item, durationTick);
    }

    @Override
    public void swingHand(Player player, org.bukkit.inventory.EquipmentSlot hand) {
        ServerPlayer craftPlayer = ((CraftPlayer) player).getHandle();
        // The packet is built from the player's own handle and sent only through that handle's g,
        // with 0 for HAND and 3 for every other slot.
        ClientboundAnimatePacket animatePacket = new ClientboundAnimatePacket(craftPlayer, hand == org.bukkit.inventory.EquipmentSlot.HAND ? 0 : 3);
        craftPlayer.g.send(animatePacket);
    }
}
