/*
 * Carries out player actions that Bukkit alone cannot do. It casts Bukkit players, entities and
 * items to the server's internal handles, then calls server methods or sends clientbound packets
 * directly. Each method stands alone. The only shared state is two static fields built once when
 * the class loads. Block break speed changes happen only on the client: setBlockBreakSpeed sends a
 * standalone attribute value, and resetBlockBreakSpeed sends the looked-up attribute instance back
 * so a reset undoes a set. useItemOnBlock runs the item's own use-on-block logic, then adds
 * handling for signs and trapdoors.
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
import net.minecraft.network.protocol.game.ClientboundCustomChatCompletionsPacket.Action;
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
import org.bukkit.craftbukkit.v1_20_R4.block.CraftBlock;
import org.bukkit.craftbukkit.v1_20_R4.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_20_R4.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R4.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.NotNull;

public class NmsPlayerActionHandler implements PlayerActionHandler {
    /**
     * The one air stack that every entry of slotPairs points to.
     */
    static ItemStack airStack = Items.AIR.getDefaultInstance();
    /**
     * Raw list of (EquipmentSlot, ItemStack) pairs, one per EquipmentSlot value, filled by the
     * static block at the end of the class.
     */
    static List slotPairs = new ArrayList();

    public NmsPlayerActionHandler() {
    }

    @Override
    public int getContainerId(Player player) {
        // The cast throws ClassCastException for any Player that is not a CraftPlayer, as in every
        // method here that casts.
        return ((CraftPlayer)player).getHandle().cb.containerId;
    }

    @Override
    public void addEquipmentEntry(PacketContainer container, EnumWrappers.ItemSlot slot, org.bukkit.inventory.ItemStack item) {
        // Reads the first List-typed field of the packet, which is handled as the list of (slot,
        // item) equipment pairs.
        List list = (List)container.getModifier().withType(List.class).read(0);
        // The new pair goes into a fresh copy, and that copy replaces the field, so the list
        // object the packet held before is never modified.
        List newList = new ArrayList(list);
        // The ProtocolLib slot name is lowercased to match the server's slot names, for example
        // MAINHAND becomes "mainhand". The item is converted with asNMSCopy.
        newList.add(new Pair(EquipmentSlot.byName(slot.name().toLowerCase()), CraftItemStack.asNMSCopy(item)));
        container.getModifier().withType(List.class).write(0, newList);
    }

    @Override
    public void attackEntity(Player player, Entity entity) {
        ServerPlayer p = ((CraftPlayer)player).getHandle();
        net.minecraft.world.entity.Entity e = ((CraftEntity)entity).getHandle();
        // Runs the server's own attack logic with the player as the attacker.
        p.attack(e);
    }

    @Override
    public void interactEntity(Player player, Entity entity) {
        ServerPlayer p = ((CraftPlayer)player).getHandle();
        net.minecraft.world.entity.Entity e = ((CraftEntity)entity).getHandle();
        // Always uses the main hand; no event is fired here.
        p.interactOn(e, InteractionHand.MAIN_HAND);
    }

    @Override
    public void addCompletions(Player player, @NotNull Collection<String> completions) {
        ServerPlayer p = ((CraftPlayer)player).getHandle();
        // Only the client's chat suggestions change. The collection is copied into a new list for
        // the packet.
        p.connection.send(new ClientboundCustomChatCompletionsPacket(Action.ADD, new ArrayList(completions)));
    }

    @Override
    public void removeCompletions(Player player, @NotNull Collection<String> completions) {
        ServerPlayer p = ((CraftPlayer)player).getHandle();
        // Counterpart of addCompletions, sent with the REMOVE action.
        p.connection.send(new ClientboundCustomChatCompletionsPacket(Action.REMOVE, new ArrayList(completions)));
    }

    @Override
    public void setBlockBreakSpeed(Player player, float extraMultiplier) {
        ServerPlayer serverPlayer = ((CraftPlayer)player).getHandle();
        // Standalone instance with a no-op change callback. It is never attached to the player, so
        // the server's attribute keeps its value and only the client sees the new one.
        AttributeInstance attributeInstance = new AttributeInstance(Attributes.BLOCK_BREAK_SPEED, (instance) -> {
        });
        // The multiplier becomes the base value the client sees; passing 0.5 gives the client a
        // base break speed of 0.5.
        attributeInstance.setBaseValue((double)extraMultiplier);
        // The packet lists only this one attribute.
        ClientboundUpdateAttributesPacket attributes = new ClientboundUpdateAttributesPacket(serverPlayer.al(), List.of(attributeInstance));
        serverPlayer.connection.send(attributes);
        // For old-protocol clients when viaVersionPresent is set, this also sends a mining-fatigue
        // effect with duration -1, amplifier -1 and every display flag off.
        if (dev.lone.itemsadder.Main.viaVersionPresent && VersionChecker.isBelowProtocol1205(player)) {
            serverPlayer.connection.send(new ClientboundUpdateMobEffectPacket(serverPlayer.al(), new MobEffectInstance(MobEffects.DIG_SLOWDOWN, -1, -1, false, false, false), true));
        }

    }

    @Override
    public void resetBlockBreakSpeed(Player player) {
        ServerPlayer serverPlayer = ((CraftPlayer)player).getHandle();
        // Sends the attribute instance looked up for BLOCK_BREAK_SPEED, which replaces the
        // standalone value setBlockBreakSpeed sent.
        ClientboundUpdateAttributesPacket attributes = new ClientboundUpdateAttributesPacket(serverPlayer.al(), List.of(serverPlayer.eW().getInstance(Attributes.BLOCK_BREAK_SPEED)));
        PacketManager.setCached(attributes, true);
        serverPlayer.connection.send(attributes);
        if (dev.lone.itemsadder.Main.viaVersionPresent && VersionChecker.isBelowProtocol1205(player)) {
            // Undoes the extra effect from setBlockBreakSpeed. With no real mining fatigue the
            // effect is removed. Otherwise the player's real effect is resent with its duration,
            // amplifier and flags, so the client keeps it.
            PotionEffect miningFatigue = player.getPotionEffect(PotionEffectType.MINING_FATIGUE);
            if (miningFatigue == null) {
                serverPlayer.connection.send(new ClientboundRemoveMobEffectPacket(serverPlayer.al(), MobEffects.DIG_SLOWDOWN));
            } else {
                serverPlayer.connection.send(new ClientboundUpdateMobEffectPacket(serverPlayer.al(), new MobEffectInstance(MobEffects.DIG_SLOWDOWN, miningFatigue.getDuration(), miningFatigue.getAmplifier(), miningFatigue.isAmbient(), miningFatigue.hasParticles(), miningFatigue.hasIcon()), true));
            }
        }

    }

    @Override
    public boolean useItemOnBlock(Player player, org.bukkit.inventory.EquipmentSlot equipmentSlot, Block block, Location hitLocation, BlockFace facing) {
        ServerPlayer p = ((CraftPlayer)player).getHandle();
        // Any slot other than HAND maps to OFF_HAND here and on the next lines.
        ItemStack itemStack = p.getItemInHand(equipmentSlot == org.bukkit.inventory.EquipmentSlot.HAND ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
        Item item = itemStack.getItem();
        InteractionHand interactionHand = equipmentSlot == org.bukkit.inventory.EquipmentSlot.HAND ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        Level world = p.level();
        // Converts the Bukkit face to the server Direction used in the hit result.
        Direction direction = CraftBlock.blockFaceToNotch(facing);
        // The hit result takes the exact hit point, the clicked face and the clicked block's
        // position, with the inside flag false.
        UseOnContext useContext = new UseOnContext(world, p, interactionHand, itemStack, new BlockHitResult(new Vec3(hitLocation.getX(), hitLocation.getY(), hitLocation.getZ()), direction, new BlockPos(block.getX(), block.getY(), block.getZ()), false));
        // The item's own use-on-block logic, which may place a block or change the world.
        InteractionResult result = item.useOn(useContext);
        // The sign and trapdoor cases apply only when useOn consumed the action.
        if (result.consumesAction()) {
            BlockItem blockItem;
            if ((blockItem = item instanceof BlockItem ? (BlockItem)item : null) != null) {
                // The placed block is taken to be the neighbour on the clicked face; clicking the
                // top of a block at y=64 checks y=65.
                Block placed = block.getRelative(facing);
                BlockPos pos = new BlockPos(placed.getX(), placed.getY(), placed.getZ());
                SignItem sign;
                if ((sign = blockItem instanceof SignItem ? (SignItem)blockItem : null) != null) {
                    SignBlockEntity signEntity;
                    // If a sign block entity now stands there, the player becomes its allowed
                    // editor and the editor opens with true as the second argument, then the
                    // method returns true.
                    if ((signEntity = world.getBlockEntity(pos) instanceof SignBlockEntity ? (SignBlockEntity)world.getBlockEntity(pos) : null) != null) {
                        signEntity.setAllowedPlayerEditor(p.getUUID());
                        p.openTextEdit(signEntity, true);
                        return true;
                    }
                }

                TrapDoorBlock trapdoor = blockItem.getBlock() instanceof TrapDoorBlock ? (TrapDoorBlock)blockItem.getBlock() : null;
                // Needs both a trapdoor item and a trapdoor block now at the neighbour position.
                if (trapdoor != null && world.getBlockState(pos).getBlock() instanceof TrapDoorBlock) {
                    // Only side clicks are handled; clicks on a top or bottom face fall through.
                    if (useContext.getClickedFace().getAxis().isHorizontal()) {
                        BlockPlaceContext placeContext = new BlockPlaceContext(useContext);
                        BlockState state = trapdoor.getStateForPlacement(placeContext);
                        assert state != null;

                        // The half comes from the hit height inside the clicked block: a hit at
                        // y=64.7 on a block at y=64 gives 0.7, which is over 0.5, so TOP; a hit at
                        // 64.3 gives BOTTOM.
                        state.setValue(HorizontalDirectionalBlock.FACING, placeContext.getClickedFace()).setValue(TrapDoorBlock.HALF, (double)placeContext.getClickLocation().y - (double)placeContext.getClickedPos().getY() > 0.5D ? Half.TOP : Half.BOTTOM);
                        // Writes the state on the chunk directly, not through the level.
                        world.getChunk(pos).setBlockState(pos, state, false);
                        return true;
                    }
                }
            }
        }

        // When useOn passed, falls back to the item's use-in-air logic and reports whether that
        // consumed the action. Every other path that gets here returns false.
        return result == InteractionResult.PASS ? item.use(world, p, interactionHand).getResult().consumesAction() : false;
    }

    @Override
    public void setCooldown(Player player, org.bukkit.inventory.ItemStack item, int duration) {
        // The cooldown is keyed by material, so it covers every stack of that type.
        player.setCooldown(item.getType(), duration);
    }

    @Override
    public void swingHand(Player player, org.bukkit.inventory.EquipmentSlot hand) {
        ServerPlayer p = ((CraftPlayer)player).getHandle();
        // Animation 0 swings the main arm and 3 swings the off-hand arm; the packet goes only to
        // this player.
        ClientboundAnimatePacket packet = new ClientboundAnimatePacket(p, hand == org.bukkit.inventory.EquipmentSlot.HAND ? 0 : 3);
        p.connection.send(packet);
    }

    static {
        // Static initializers run in textual order, so airStack is already set when this loop adds
        // one pair per slot in enum order.
        EquipmentSlot[] slots = EquipmentSlot.values();
        int count = slots.length;

        for(int i = 0; i < count; ++i) {
            EquipmentSlot slot = slots[i];
            NmsPlayerActionHandler.slotPairs.add(new Pair(slot, airStack));
        }

    }
}
