// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item;

import java.util.UUID;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class Item {
    public static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    public static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");
    public static final UUID BASE_ATTACK_SPEED_UUID = UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");
    public static final UUID f = BASE_ATTACK_SPEED_UUID;
    public static final ResourceLocation h = BASE_ATTACK_SPEED_ID, i = BASE_ATTACK_SPEED_ID;

    private final DataComponentMap components = DataComponentMap.EMPTY;

    public Item() {
    }

    public static int getId(Item item) { return item == null ? 0 : BuiltInRegistries.ITEM.getId(item); }

    public DataComponentMap components() { return components; }
    public DataComponentMap f() { return components; }
    public DataComponentMap g() { return components; }

    @SuppressWarnings("unchecked")
    public net.minecraft.core.Holder.Reference<Item> builtInRegistryHolder() {
        return (net.minecraft.core.Holder.Reference<Item>) BuiltInRegistries.ITEM.wrapAsHolder(this);
    }

    public net.minecraft.core.Holder.Reference<Item> e() { return builtInRegistryHolder(); }

    public String getDescriptionId() {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(this);
        return key == null ? "item.unknown" : "item." + key.getNamespace() + "." + key.getPath();
    }

    public String j() { return getDescriptionId(); }
    public String l() { return getDescriptionId(); }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }
    public ItemStack m() { return getDefaultInstance(); }
    public ItemStack n() { return getDefaultInstance(); }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    public InteractionResult use(Level level, ServerPlayer player, InteractionHand hand) { return InteractionResult.PASS; }
    public InteractionResult a(Level level, ServerPlayer player, InteractionHand hand) { return use(level, player, hand); }

    @Override
    public String toString() {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(this);
        return key == null ? "item" : key.toString();
    }
}
