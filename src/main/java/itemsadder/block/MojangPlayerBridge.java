/*
 * Performs player actions for the plugin by casting Bukkit players, entities and items to
 * CraftBukkit types and working directly on the server player behind them. Packet-based methods
 * send over the player's own connection, so their effects are client-side and visible only to that
 * player. attackEntity, interactEntity and useItemOnBlock drive real server logic. Block break
 * speed works as a pair: setBlockBreakSpeed shows a fake value to the client, and
 * resetBlockBreakSpeed restores the real attribute and mining fatigue state. useItemOnBlock judges
 * item results with consumesAction and the PASS constant.
 */
package itemsadder.block;

import com.comphenix.protocol.events.PacketContainer;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SignItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.block.CraftBlock;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.NotNull;

public class MojangPlayerBridge implements PlayerActionHandler{
    /**
     * Shared air stack paired with each slot in slotStacks.
     */
    static ItemStack emptyStack = Items.AIR.getDefaultInstance();
    /**
     * Raw list filled once at class load with one (EquipmentSlot, air stack) pair per
     * EquipmentSlot value, in enum order.
     */
    static List slotStacks = new ArrayList();

    static {
        for(EquipmentSlot slot : EquipmentSlot.values() ) slotStacks.add(new Pair(slot, emptyStack));
    }

    @Override
    public int getContainerId(Player player) {
        // Id of the menu the server player currently tracks as open.
        return ((CraftPlayer) player).getHandle().containerMenu.containerId;
    }

    @Override
    public void addEquipmentEntry(PacketContainer packet, EnumWrappers.ItemSlot slot, org.bukkit.inventory.ItemStack item) {
        // Reads the packet's first List-typed field and copies it, so the append goes to a new
        // ArrayList that is then written back in its place.
        List list = packet.getModifier().withType(List.class).read(0);
        List newList = new ArrayList(list);
        // The slot is found by the lowercased ProtocolLib slot name, so OFFHAND becomes "offhand",
        // and the item becomes a server copy via asNMSCopy.
        newList.add(new Pair<>(EquipmentSlot.byName(slot.name().toLowerCase()), CraftItemStack.asNMSCopy(item)));
        packet.getModifier().withType(List.class).write(0, newList);
    }

    /**
     * Runs the server attack routine for the player against the entity's handle.
     */
    @Override
    public void attackEntity(Player player, Entity entity) {
        ((CraftPlayer) player).getHandle().attack(((CraftEntity) entity).getHandle());
    }

    /**
     * Uses the main hand in every case and ignores the interaction result.
     */
    @Override
    public void interactEntity(Player player, Entity entity) {
        ((CraftPlayer) player).getHandle().interactOn(((CraftEntity) entity).getHandle(), InteractionHand.MAIN_HAND);
    }

    /**
     * Sends an ADD chat-completions packet to this player, built from a copy of the given
     * collection.
     */
    @Override
    public void addCompletions(Player player, @NotNull Collection completions) {
        ((CraftPlayer) player).getHandle().connection.send(new ClientboundCustomChatCompletionsPacket(ClientboundCustomChatCompletionsPacket.Action.ADD, new ArrayList(completions)));
    }

    /**
     * REMOVE takes the given entries back out of this client's completion list.
     */
    @Override
    public void removeCompletions(Player player, @NotNull Collection completions) {
        ((CraftPlayer) player).getHandle().connection.send(new ClientboundCustomChatCompletionsPacket(ClientboundCustomChatCompletionsPacket.Action.REMOVE, new ArrayList(completions)));
    }

    @Override
    public void setBlockBreakSpeed(Player bukkitPlayer, float speed) {
        ServerPlayer player = ((CraftPlayer) bukkitPlayer).getHandle();
        // This is a fresh instance with a no-op change callback, not the player's own, so the
        // server-side break speed is untouched and only the packet reports the new value.
        AttributeInstance harvestSpeedInstance = (new AttributeInstance(Attributes.BLOCK_BREAK_SPEED, (dirtyInstance) -> {
        }));
        harvestSpeedInstance.setBaseValue(speed);
        ClientboundUpdateAttributesPacket changeAttribute = new ClientboundUpdateAttributesPacket(player.getId(), List.of(harvestSpeedInstance));
        player.connection.send(changeAttribute);
        // Older clients, as reported by VersionChecker.isBelowProtocol1205 while
        // ReflectionUtil.active is set, also get a hidden mining fatigue effect with duration and
        // amplifier -1 that the server never applies.
        if (ReflectionUtil.active && VersionChecker.isBelowProtocol1205(bukkitPlayer)) {
            player.connection.send(new ClientboundUpdateMobEffectPacket(player.getId(), new MobEffectInstance(MobEffects.DIG_SLOWDOWN, -1, -1, false, false, false), true));
        }
    }

    @Override
    public void resetBlockBreakSpeed(Player bukkitPlayer) {
        ServerPlayer player = ((CraftPlayer) bukkitPlayer).getHandle();
        // Resends the player's actual BLOCK_BREAK_SPEED instance, replacing the value
        // setBlockBreakSpeed gave the client.
        ClientboundUpdateAttributesPacket changeAttribute = new ClientboundUpdateAttributesPacket(player.getId(), List.of(player.getAttributes().getInstance(Attributes.BLOCK_BREAK_SPEED)));
        // The packet is flagged with PacketManager.setCached before sending, so the flag holds at
        // send time.
        PacketManager.setCached(changeAttribute, true);
        player.connection.send(changeAttribute);
        if (ReflectionUtil.active && VersionChecker.isBelowProtocol1205(bukkitPlayer)) {
            // Undoes the fake fatigue: it is removed when the player has no real mining fatigue,
            // and otherwise replaced by the real effect's duration, amplifier, ambient, particle
            // and icon settings.
            PotionEffect effect = bukkitPlayer.getPotionEffect(PotionEffectType.MINING_FATIGUE);
            if (effect == null) {
                player.connection.send(new ClientboundRemoveMobEffectPacket(player.getId(), MobEffects.DIG_SLOWDOWN));
            } else {
                player.connection.send(new ClientboundUpdateMobEffectPacket(player.getId(), new MobEffectInstance(MobEffects.DIG_SLOWDOWN, effect.getDuration(), effect.getAmplifier(), effect.isAmbient(), effect.hasParticles(), effect.hasIcon()), true));
            }
        }

    }

    @Override
    public boolean useItemOnBlock(Player player, org.bukkit.inventory.EquipmentSlot equipmentSlot, Block block, Location interactionPointLoc, BlockFace blockFace) {
        ServerPlayer serverPlayer = ((CraftPlayer) player).getHandle();
        // HAND selects the main hand, and any other slot selects the off hand.
        ItemStack itemStack = serverPlayer.getItemInHand(equipmentSlot == org.bukkit.inventory.EquipmentSlot.HAND ? net.minecraft.world.InteractionHand.MAIN_HAND : net.minecraft.world.InteractionHand.OFF_HAND);
        Item item = itemStack.getItem();
        net.minecraft.world.InteractionHand hand = equipmentSlot == org.bukkit.inventory.EquipmentSlot.HAND ? net.minecraft.world.InteractionHand.MAIN_HAND : net.minecraft.world.InteractionHand.OFF_HAND;
        Level level = serverPlayer.level();
        Direction direction = CraftBlock.blockFaceToNotch(blockFace);
        // The hit position keeps the exact interaction point, while the block position is that of
        // the clicked block.
        UseOnContext useOnContext = new UseOnContext(level, serverPlayer, hand, itemStack, new BlockHitResult(new Vec3(interactionPointLoc.getX(), interactionPointLoc.getY(), interactionPointLoc.getZ()),
                direction,
                new BlockPos(block.getX(), block.getY(), block.getZ()), false));
        // useOn on the held item runs first; for a block item this is what places the block.
        InteractionResult actionResult = item.useOn(useOnContext);
        // Extra handling applies only when useOn consumed the action and the item is a block item.
        // The placed block is taken to be the neighbour of the clicked block on the clicked face,
        // so clicking 5,70,5 on face NORTH gives 5,70,4.
        if (actionResult.consumesAction() && item instanceof BlockItem) {
            BlockItem blockItem = (BlockItem) item;
            Block targetedBlock = block.getRelative(blockFace);
            BlockPos targetedPos = new BlockPos(targetedBlock.getX(), targetedBlock.getY(), targetedBlock.getZ());
            // A sign with a sign entity at that spot is opened for editing by this player, and the
            // call returns true. Otherwise control reaches the PASS check, which returns false
            // because a consumed result is not PASS.
            if (blockItem instanceof SignItem) {
                BlockEntity blockEntity = level.getBlockEntity(targetedPos);
                if (blockEntity instanceof SignBlockEntity) {
                    SignBlockEntity signBlockEntity = (SignBlockEntity) blockEntity;
                    signBlockEntity.setAllowedPlayerEditor(serverPlayer.getUUID());
                    serverPlayer.openTextEdit(signBlockEntity, true);
                    return true;
                }
            } else if (blockItem.getBlock() instanceof TrapDoorBlock) {
                TrapDoorBlock trapDoorBlock = (TrapDoorBlock) blockItem.getBlock();
                net.minecraft.world.level.block.Block clickedBlock = level.getBlockState(targetedPos).getBlock();
                // Requires a trapdoor at the target and a horizontal clicked face.
                if (clickedBlock instanceof TrapDoorBlock && useOnContext.getClickedFace().getAxis().isHorizontal()) {
                    BlockPlaceContext placeContext = new BlockPlaceContext(useOnContext);
                    BlockState newState = trapDoorBlock.getStateForPlacement(placeContext);
                    // The half is computed from the click height inside the placement position: at
                    // y 80, a click at 80.6 gives 0.6 and TOP, and one at 80.2 gives BOTTOM.
                    assert newState != null;
                    ((BlockState) newState.setValue(HorizontalDirectionalBlock.FACING, placeContext.getClickedFace())).setValue(TrapDoorBlock.HALF, (placeContext.getClickLocation().y - (double) placeContext.getClickedPos().getY()) > 0.5 ? Half.TOP : Half.BOTTOM);
                    LevelChunk nmsChunk = level.getChunk(targetedPos);
                    // The state goes straight into the chunk rather than through the level.
                    nmsChunk.setBlockState(targetedPos, newState, false);
                    return true;
                }
            }
        }
        // A PASS from useOn falls back to the item's use in the air, and the call reports whether
        // that use consumed the action.
        if (actionResult == InteractionResult.PASS) {
            return item.use(level, serverPlayer, hand).getResult().consumesAction();
        }
        // Every other case returns false, including block placements that were neither the sign
        // nor the trapdoor case.
        return false;
    }

    @Override
    public void setCooldown(Player player, org.bukkit.inventory.ItemStack itemStack, int ticks) {
        // The cooldown is set on the item's Material, so it covers every stack of that type, not
        // just this one.
        player.setCooldown(itemStack.getType(), ticks);
    }

    @Override
    public void swingHand(Player player, org.bukkit.inventory.EquipmentSlot equipmentSlot) {
        // Sent only on this player's connection, so other players don't see this swing.
        ServerPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        // Animation 0 swings the main hand, 3 the off hand
        ClientboundAnimatePacket animationPacket = new ClientboundAnimatePacket(nmsPlayer, equipmentSlot == org.bukkit.inventory.EquipmentSlot.HAND ? 0 : 3);
        nmsPlayer.connection.send(animationPacket);
    }
}
