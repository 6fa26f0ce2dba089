/*
 * Connects the Bukkit Player API to the server's internal player, entity and item classes for the
 * CraftBukkit v1_21_R3 build, implementing PlayerActionHandler. Each method casts the Bukkit
 * objects to their Craft types and takes the handle. It then either calls a server method directly
 * (attack, interaction, item use) or builds a clientbound packet and sends it with that player's
 * f.send. setBlockBreakSpeed and resetBlockBreakSpeed form a pair: the first shows the client a
 * break speed and possibly a fatigue effect that are never set on the server, and the second sends
 * back what the server holds. No per-player state is kept.
 */
package itemsadder.block;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_21_R3.block.CraftBlock;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R3.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.NotNull;

public class PlayerBridge121R3 implements PlayerActionHandler {
    /**
     * One stack built from Items.AIR, shared by every entry that the static block below puts into
     * slotPairs.
     */
    static ItemStack airStack = Items.AIR.n();
    static List slotPairs = new ArrayList();

    static {
        // Runs once when the class loads, adding one Pair per EquipmentSlot value, each pointing
        // at the same airStack instance.
        for (EquipmentSlot slot : EquipmentSlot.values())
            slotPairs.add(new Pair(slot, airStack));
    }

    @Override
    public int getContainerId(Player player) {
        ServerPlayer serverPlayer = ((CraftPlayer) player).getHandle();
        // Reads the l field of the player's containerMenu; a Player that is not a CraftPlayer
        // fails the cast with ClassCastException.
        return serverPlayer.containerMenu.l;
    }

    @Override
    public void addEquipmentEntry(PacketContainer e, EnumWrappers.ItemSlot slot, org.bukkit.inventory.ItemStack item) {
        // Reads the first List-typed field of the ProtocolLib packet and copies it, so the
        // packet's own list is never modified, even if it cannot be modified; the extended copy is
        // written back into that same field.
        List<Pair<EquipmentSlot, ItemStack>> equipmentList = (List<Pair<EquipmentSlot, ItemStack>>)
                e.getModifier().withType(List.class).read(0);
        List<Pair<EquipmentSlot, ItemStack>> newEquipmentList = new ArrayList<>(equipmentList);
        // The ProtocolLib slot name is lowercased to look up the server slot, e.g. ItemSlot.HEAD
        // becomes "head", and the Bukkit item is converted with asNMSCopy.
        newEquipmentList.add(new Pair(EquipmentSlot.byName(slot.name().toLowerCase()), CraftItemStack.asNMSCopy(item)));
        e.getModifier().withType(List.class).write(0, newEquipmentList);
    }

    @Override
    public void attackEntity(Player player, Entity entity) {
        ServerPlayer cserverPlayer = ((CraftPlayer) player).getHandle();
        net.minecraft.world.entity.Entity target = ((CraftEntity) entity).getHandle();
        // Runs the server-side attack of this player against the target's handle, as if the player
        // had struck it.
        cserverPlayer.attack(target);
    }

    /**
     * The interaction always uses the main hand; no off-hand variant is offered.
     */
    @Override
    public void interactEntity(Player player, Entity entity) {
        ((CraftPlayer) player).getHandle().interactOn(((CraftEntity) entity).getHandle(), InteractionHand.MAIN_HAND);
    }

    /**
     * The collection is copied into an ArrayList because the packet takes a List;
     * removeCompletions sends the same packet with REMOVE.
     */
    @Override
    public void addCompletions(Player p, @NotNull Collection<String> completions) {
        ((CraftPlayer) p).getHandle().f.send(new ClientboundCustomChatCompletionsPacket(ClientboundCustomChatCompletionsPacket.Action.ADD, new ArrayList<>(completions)));
    }

    @Override
    public void removeCompletions(Player p, @NotNull Collection<String> completions) {
        ((CraftPlayer) p).getHandle().f.send(new ClientboundCustomChatCompletionsPacket(ClientboundCustomChatCompletionsPacket.Action.REMOVE, new ArrayList<>(completions)));
    }

    @Override
    public void setBlockBreakSpeed(Player player, float speedMultiplier) {
        ServerPlayer serverPlayer = ((CraftPlayer) player).getHandle();

        // The new AttributeInstance, with an empty change callback, is never attached to the
        // player. The server's break speed therefore stays unchanged, and only the client sees the
        // base value, e.g. 0.5 sends 0.5 with no modifiers.
        AttributeInstance breakSpeedToSet = new AttributeInstance(Attributes.BLOCK_BREAK_SPEED, (attributeInstance) -> {
        });
        breakSpeedToSet.setBaseValue(speedMultiplier);
        ClientboundUpdateAttributesPacket packetToSend = new ClientboundUpdateAttributesPacket(serverPlayer.ar(), List.of(breakSpeedToSet));
        serverPlayer.f.send(packetToSend);
        // The fatigue packet follows only when ReflectionUtil.active is true and
        // VersionChecker.isBelowProtocol1205 is true for this player.
        if (!ReflectionUtil.active) return;

        if (!VersionChecker.isBelowProtocol1205(player)) return;

        // Sent with duration -1, amplifier -1 and the ambient, particle and icon flags all false;
        // resetBlockBreakSpeed replaces or removes it under the same two conditions.
        serverPlayer.f.send(new ClientboundUpdateMobEffectPacket(serverPlayer.ar(), new MobEffectInstance(MobEffects.DIG_SLOWDOWN, -1, -1, false, false, false), true));
    }

    @Override
    public void resetBlockBreakSpeed(Player player) {
        ServerPlayer serverPlayer = ((CraftPlayer) player).getHandle();
        // Sends the instance that serverPlayer.eY().getInstance returns for BLOCK_BREAK_SPEED
        // instead of a new one, undoing what setBlockBreakSpeed showed.
        ClientboundUpdateAttributesPacket attributesPacket = new ClientboundUpdateAttributesPacket(serverPlayer.ar(), List.of(serverPlayer.eY().getInstance(Attributes.BLOCK_BREAK_SPEED)));
        // Flagged through PacketManager.setCached before send, so the flag is set when the packet
        // is handed over.
        PacketManager.setCached(attributesPacket, true);
        serverPlayer.f.send(attributesPacket);
        if (!ReflectionUtil.active) return;

        if (!VersionChecker.isBelowProtocol1205(player)) return;

        // The player's real mining fatigue, which the client gets back here.
        PotionEffect existingFatigue = player.getPotionEffect(PotionEffectType.MINING_FATIGUE);
        // With no Bukkit mining fatigue the client's effect is removed. Otherwise it is rebuilt
        // from the Bukkit effect's duration, amplifier, ambient, particle and icon values,
        // overwriting the -1 effect.
        if (existingFatigue == null) {
            serverPlayer.f.send(new ClientboundRemoveMobEffectPacket(serverPlayer.ar(), MobEffects.DIG_SLOWDOWN));
        } else {
            serverPlayer.f.send(new ClientboundUpdateMobEffectPacket(serverPlayer.ar(), new MobEffectInstance(MobEffects.DIG_SLOWDOWN, existingFatigue.getDuration(), existingFatigue.getAmplifier(), existingFatigue.isAmbient(), existingFatigue.hasParticles(), existingFatigue.hasIcon()), true));
        }
    }

    @Override
    public boolean useItemOnBlock(Player player, org.bukkit.inventory.EquipmentSlot slot, Block block, Location clickedLoc, BlockFace clickedFace) {
        // Get objects references
        ServerPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        // HAND maps to MAIN_HAND and every other slot, not just OFF_HAND, maps to OFF_HAND; hand
        // below repeats this mapping.
        ItemStack itemInHand = nmsPlayer.getItemInHand(slot == org.bukkit.inventory.EquipmentSlot.HAND ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
        Item nmsItem = itemInHand.h();
        InteractionHand hand = slot == org.bukkit.inventory.EquipmentSlot.HAND ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        Level level = nmsPlayer.dV();
        // The hit result uses the exact clicked location, this converted face and the clicked
        // block's position, with the inside flag false.
        net.minecraft.core.Direction direction = CraftBlock.blockFaceToNotch(clickedFace);
        // Fake a BlockHitResult
        BlockHitResult hitResult = new BlockHitResult(
                new Vec3(clickedLoc.getX(), clickedLoc.getY(), clickedLoc.getZ()),
                direction,
                new BlockPos(block.getX(), block.getY(), block.getZ()),
                false
        );
        // Create place context
        UseOnContext context = new UseOnContext(level, nmsPlayer, hand, itemInHand, hitResult);
        InteractionResult placeResult = nmsItem.useOn(context);

        // Only an InteractionResult.d from useOn reaches the sign and trapdoor checks.
        if (placeResult instanceof InteractionResult.d) {
            // Place successful, update sign and trapdoor state
            if (nmsItem instanceof BlockItem blockItem) {
                // Checks the block next to the clicked one on the clicked face, e.g. clicking the
                // top of a block at y 64 checks y 65.
                Block relativeBlock = block.getRelative(clickedFace);
                BlockPos relativeBlockPos = new BlockPos(relativeBlock.getX(), relativeBlock.getY(), relativeBlock.getZ());
                // Needs both a SignItem in hand and a SignBlockEntity at that position;
                // nmsPlayer.cG() is then set as the allowed editor before the editor opens.
                if (blockItem instanceof SignItem && level.getBlockEntity(relativeBlockPos) instanceof SignBlockEntity signBlockEntity) {
                    // Open editor
                    signBlockEntity.setAllowedPlayerEditor(nmsPlayer.cG());
                    nmsPlayer.openTextEdit(signBlockEntity, true);
                    return true;
                } else if (blockItem.getBlock() instanceof TrapDoorBlock trapDoorBlock
                        && level.getBlockState(relativeBlockPos).getBlock() instanceof TrapDoorBlock) {
                    // Clicks on the top or bottom face skip the rewrite and return false.
                    if (context.getClickedFace().getAxis().isHorizontal()) {
                        BlockPlaceContext placeContext = new BlockPlaceContext(context);
                        BlockState state = trapDoorBlock.getStateForPlacement(placeContext);
                        assert state != null;
                        // The half argument is TOP when the click lies more than 0.5 above the
                        // clicked block's base, e.g. y 64.7 on a block at y 64 gives 0.7 and TOP,
                        // while 64.3 gives BOTTOM.
                        state.trySetValue(HorizontalDirectionalBlock.aF, placeContext.getClickedFace())
                                .trySetValue(TrapDoorBlock.HALF, placeContext.getClickLocation().y - (double) placeContext.getClickedPos().getY() > (double) 0.5F ? Half.TOP : Half.BOTTOM);
                        // Written straight into the chunk with the last argument false rather than
                        // through the Level.
                        level.getChunk(relativeBlockPos).setBlockState(relativeBlockPos, state, false);
                        return true;
                    }
                }
            }
            // Reached for non-block items and unhandled block items, so an InteractionResult.d
            // from useOn alone still yields false.
            return false;
        } else if (placeResult instanceof InteractionResult.c) {
            // Try to use with no direction
            InteractionResult result = nmsItem.a(level, nmsPlayer, hand);
            // Returns true for an InteractionResult.d even when its stack is null; any other
            // result gives false.
            if (result instanceof InteractionResult.d success) {
                // A returned stack replaces the item in hand
                ItemStack stack = success.d();
                if (stack != null) {
                    nmsPlayer.setItemInHand(hand, stack);
                }
                return true;
            } else {
                return false;
            }
        }
        // True is returned only when a sign editor opened, a trapdoor was written or the fallback
        // returned InteractionResult.d.
        return false;
    }

    @Override
    public void setCooldown(Player player, org.bukkit.inventory.ItemStack stack, int ticks) {
        // Delegates to Bukkit's per-item cooldown, passing ticks unchanged.
        player.setCooldown(stack, ticks);
    }

    @Override
    public void swingHand(Player player, org.bukkit.inventory.EquipmentSlot slot) {
        ServerPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        // HAND sends animation id 0 and every other slot, including OFF_HAND, sends 3; the packet
        // goes only through nmsPlayer.f.
        ClientboundAnimatePacket handSwing = new ClientboundAnimatePacket(nmsPlayer, slot == org.bukkit.inventory.EquipmentSlot.HAND ? 0 : 3);
        nmsPlayer.f.send(handSwing);
    }
}
