/*
 * Carries out player actions for the rest of the plugin by casting Bukkit players, entities and
 * items to their CraftBukkit types and working on the server objects behind them. Most methods
 * send a packet straight down the player's own connection, so only that client sees the change.
 * attackEntity, interactEntity and useItemOnBlock instead run the server player's own logic.
 * setBlockBreakSpeed and resetBlockBreakSpeed form a pair: the first shows the client a made-up
 * break speed, and the second resends the real one, so each set should be followed by a reset.
 * addEquipmentEntry edits a ProtocolLib packet in place before it goes out.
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
import org.bukkit.craftbukkit.v1_21_R2.block.CraftBlock;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R2.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.NotNull;

public class CraftPlayerBridge implements PlayerActionHandler{
    /**
     * Shared air stack used as the item half of every pair in slotStacks.
     */
    static ItemStack emptyStack = Items.AIR.getDefaultInstance();
    /**
     * Raw list of (EquipmentSlot, air stack) pairs, filled once by the static block below with one
     * entry per EquipmentSlot value, in enum order.
     */
    static List slotStacks = new ArrayList();

    static {
        for(EquipmentSlot slot : EquipmentSlot.values() ) slotStacks.add(new Pair(slot, emptyStack));
    }

    @Override
    public int getContainerId(Player player) {
        // Reads the id of the menu the server player currently tracks as open.
        return ((CraftPlayer) player).getHandle().containerMenu.containerId;
    }

    @Override
    public void addEquipmentEntry(PacketContainer packet, EnumWrappers.ItemSlot slot, org.bukkit.inventory.ItemStack item) {
        // Takes the packet's first List-typed field and copies it, so the new entry is appended to
        // a fresh ArrayList rather than to the list the packet holds.
        List list = packet.getModifier().withType(List.class).read(0);
        List newList = new ArrayList(list);
        // The ProtocolLib slot name is lowercased to find the server slot, so HEAD looks up
        // "head", and the Bukkit item is turned into a server stack with asNMSCopy.
        newList.add(new Pair<>(EquipmentSlot.byName(slot.name().toLowerCase()), CraftItemStack.asNMSCopy(item)));
        // Only writing the copy back makes the added entry part of the packet.
        packet.getModifier().withType(List.class).write(0, newList);
    }

    /**
     * Runs the server's own attack logic for the player against the entity's handle, as if the
     * player had hit it.
     */
    @Override
    public void attackEntity(Player player, org.bukkit.entity.Entity entity) {
        ((CraftPlayer) player).getHandle().attack(((CraftEntity) entity).getHandle());
    }

    /**
     * Always interacts with the main hand, and the result of interactOn is discarded.
     */
    @Override
    public void interactEntity(Player player, org.bukkit.entity.Entity entity) {
        ((CraftPlayer) player).getHandle().interactOn(((CraftEntity) entity).getHandle(), InteractionHand.MAIN_HAND);
    }

    /**
     * Sends an ADD chat-completions packet to this player only; the collection is copied into a
     * new list, so later changes to it don't reach the packet.
     */
    @Override
    public void addCompletions(Player player, @NotNull Collection completions) {
        ((CraftPlayer) player).getHandle().connection.send(new ClientboundCustomChatCompletionsPacket(ClientboundCustomChatCompletionsPacket.Action.ADD, new ArrayList(completions)));
    }

    /**
     * The same packet with REMOVE takes the given entries back out of this client's suggestions.
     */
    @Override
    public void removeCompletions(Player player, @NotNull Collection completions) {
        ((CraftPlayer) player).getHandle().connection.send(new ClientboundCustomChatCompletionsPacket(ClientboundCustomChatCompletionsPacket.Action.REMOVE, new ArrayList(completions)));
    }

    @Override
    public void setBlockBreakSpeed(Player bukkitPlayer, float speed) {
        ServerPlayer player = ((CraftPlayer) bukkitPlayer).getHandle();
        // A stand-alone AttributeInstance with a no-op change callback is not attached to the
        // player, so setting its base value changes nothing on the server and only the packet
        // below carries the speed.
        AttributeInstance harvestSpeedInstance = (new AttributeInstance(Attributes.BLOCK_BREAK_SPEED, (dirtyInstance) -> {
        }));
        harvestSpeedInstance.setBaseValue(speed);
        ClientboundUpdateAttributesPacket changeAttribute = new ClientboundUpdateAttributesPacket(player.getId(), List.of(harvestSpeedInstance));
        player.connection.send(changeAttribute);
        // For clients that VersionChecker reports as below protocol 1205, and only while
        // ReflectionUtil.active is set, a mining fatigue effect is sent as well. It has duration
        // and amplifier -1 and no ambient flag, particles or icon, and like the attribute it
        // exists only on the client.
        if (ReflectionUtil.active && VersionChecker.isBelowProtocol1205(bukkitPlayer)) {
            player.connection.send(new ClientboundUpdateMobEffectPacket(player.getId(), new MobEffectInstance(MobEffects.DIG_SLOWDOWN, -1, -1, false, false, false), true));
        }
    }

    @Override
    public void resetBlockBreakSpeed(Player bukkitPlayer) {
        ServerPlayer player = ((CraftPlayer) bukkitPlayer).getHandle();
        // Sends the player's real BLOCK_BREAK_SPEED instance, which overwrites on the client
        // whatever setBlockBreakSpeed sent.
        ClientboundUpdateAttributesPacket changeAttribute = new ClientboundUpdateAttributesPacket(player.getId(), List.of(player.getAttributes().getInstance(Attributes.BLOCK_BREAK_SPEED)));
        // The packet is flagged through PacketManager.setCached before it is sent, so the flag is
        // already in place when the send happens.
        PacketManager.setCached(changeAttribute, true);
        player.connection.send(changeAttribute);
        if (ReflectionUtil.active && VersionChecker.isBelowProtocol1205(bukkitPlayer)) {
            // The fake mining fatigue from setBlockBreakSpeed is undone on old clients. With no
            // real effect it is removed; otherwise the player's real effect is resent with its
            // duration, amplifier and display flags.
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
        // EquipmentSlot.HAND maps to the main hand and every other slot to the off hand.
        ItemStack itemStack = serverPlayer.getItemInHand(equipmentSlot == org.bukkit.inventory.EquipmentSlot.HAND ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
        Item item = itemStack.getItem();
        InteractionHand hand = equipmentSlot == org.bukkit.inventory.EquipmentSlot.HAND ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        Level level = serverPlayer.level();
        Direction direction = CraftBlock.blockFaceToNotch(blockFace);
        // The exact click point is kept for the hit, and the block position is that of the clicked
        // block.
        UseOnContext useOnContext = new UseOnContext(level, serverPlayer, hand, itemStack, new BlockHitResult(new Vec3(interactionPointLoc.getX(), interactionPointLoc.getY(), interactionPointLoc.getZ()), direction,
                new BlockPos(block.getX(), block.getY(), block.getZ()), false));

        // The held item's own useOn runs first, which for a block item places the block; the
        // branches below depend on its result.
        InteractionResult actionResult = item.useOn(useOnContext);
        // On an InteractionResult.d result, only block items get extra handling. Their block is
        // looked for next to the clicked block on the clicked face, so with the clicked block at
        // 10,64,10 and face UP the code looks at 10,65,10.
        if (actionResult instanceof InteractionResult.d) {
            if (item instanceof BlockItem) {
                BlockItem blockItem = (BlockItem) item;
                Block targetedBlock = block.getRelative(blockFace);
                BlockPos targetedPos = new BlockPos(targetedBlock.getX(), targetedBlock.getY(), targetedBlock.getZ());
                // For a sign, if a sign block entity now exists at that position, this player is
                // allowed to edit it, the text editor is opened, and the call returns true.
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
                    // Only applies when the target position now holds a trapdoor and the clicked
                    // face is horizontal; clicks on a top or bottom face fall through to false.
                    if (clickedBlock instanceof TrapDoorBlock && useOnContext.getClickedFace().getAxis().isHorizontal()) {
                        BlockPlaceContext placeContext = new BlockPlaceContext(useOnContext);
                        BlockState newState = trapDoorBlock.getStateForPlacement(placeContext);
                        assert newState != null;
                        // The half comes from the click height within the placement position: at y
                        // 64, a click at y 64.7 gives 0.7, above 0.5, so TOP, while a click at
                        // 64.3 gives BOTTOM.
                        newState.trySetValue(HorizontalDirectionalBlock.FACING, placeContext.getClickedFace()).trySetValue(TrapDoorBlock.HALF, (placeContext.getClickLocation().y - (double) placeContext.getClickedPos().getY()) > 0.5 ? Half.TOP : Half.BOTTOM);
                        // The placement state is written straight into the chunk at the target
                        // position instead of through the level.
                        LevelChunk nmsChunk = level.getChunk(targetedPos);
                        nmsChunk.setBlockState(targetedPos, newState, false);
                        return true;
                    }
                }
            }
        } else if (actionResult instanceof InteractionResult.c) {
            var newActionResult = item.use(level, serverPlayer, hand);
            if (newActionResult instanceof InteractionResult.d) {
                net.minecraft.world.InteractionResult.d successResult = (net.minecraft.world.InteractionResult.d) newActionResult;
                // When that use returns InteractionResult.d, the stack from its d(), if not null,
                // is put into the used hand, and the call returns true.
                ItemStack resultItem = successResult.d();
                if (resultItem != null) {
                    serverPlayer.setItemInHand(hand, resultItem);
                }
                return true;
            }
        }
        // Reached for any other result, and for placed block items that are neither a sign with a
        // sign entity nor the trapdoor case.
        return false;
    }

    @Override
    public void setCooldown(Player player, org.bukkit.inventory.ItemStack itemStack, int ticks) {
        // Bukkit's cooldown call is given the ItemStack itself.
        player.setCooldown(itemStack, ticks);
    }

    @Override
    public void swingHand(Player player, org.bukkit.inventory.EquipmentSlot equipmentSlot) {
        // The animation packet goes only to this player's own connection, so other players don't
        // see the swing from this call.
        ServerPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        // Animation 0 swings the main hand, 3 the off hand
        ClientboundAnimatePacket animationPacket = new ClientboundAnimatePacket(nmsPlayer, equipmentSlot == org.bukkit.inventory.EquipmentSlot.HAND ? 0 : 3);
        nmsPlayer.connection.send(animationPacket);
    }
}
