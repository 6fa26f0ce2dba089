package itemsadder.block;

import beer.devs.fastnbt.nms.nbt.NCompound;
import beer.devs.fastnbt.nms.nbt.NItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.enchantments.Enchantment;
import org.jetbrains.annotations.Nullable;

/**
 * A custom item loaded from a content file. It is itself the item stack that is handed out (clones
 * of it), and it keeps the settings, events and behaviours read from its config. Stacks made from
 * it carry the "itemsadder" compound (namespace, id and the custom durability and usages).
 */
public class CustomItem extends ItemStack implements ItemResource {

    static final String TAG = "itemsadder";

    public final String namespace;
    public final String id;
    public final String namespacedId;
    /** Key of the item in the registry maps, "namespace:id". */
    public final String registryKey;
    public final String namespaceKey;
    public final ConfigFile configFile;
    /** The item's events and actions (the events section). */
    public final Config config;
    public final ItemBehaviours behaviours;
    @Nullable public CustomItem sourceItem;
    @Nullable public ItemTextureBase graphics;
    @Nullable public String permission;
    @Nullable public FlagSet flags;
    public int numericId;
    public boolean recolorableInCraftingTable;
    public boolean dyeable;
    public Material materialGroup;

    ConfigSection section;
    boolean generate;
    List<String> textures;
    @Nullable String parent;
    @Nullable String modelPath;
    @Nullable String icon;
    @Nullable String iconModel;
    @Nullable String itemModel;
    @Nullable NamespacedKey jukeboxSong;
    int customModelData;
    int eventsCooldown = -1;
    @Nullable DisplayConfig cooldownDisplay;
    @Nullable String allActionsPermission;
    final Map<String, String> neededPlayerStats = new HashMap<>();
    @Nullable String dropGlowColor;
    boolean dropShowName;
    ArrayList<Enchantment> blockedEnchants = new ArrayList<>();
    boolean allEnchantsBlocked;
    Map<Enchantment, Integer> configEnchantments = new HashMap<>();
    @Nullable ItemUpdateRules updateRules;
    @Nullable Integer maxUsages;
    @Nullable Integer maxDurability;
    boolean disappearWhenBroken = true;
    boolean isUnbreakable;
    boolean loaded;
    boolean consumable;
    @Nullable NItem nbt;
    final List<Function<Component, ComponentWrapper>> textFilters = new ArrayList<>();

    public CustomItem(ConfigFile configFile, String namespace, String id, Material material) {
        super(material);
        this.configFile = configFile;
        this.namespace = namespace;
        this.id = id;
        this.namespacedId = namespace + ":" + id;
        this.registryKey = this.namespacedId;
        this.namespaceKey = this.namespacedId;
        this.config = new Config(this);
        this.behaviours = new ItemBehaviours(this);
        this.materialGroup = material;
        this.numericId = this.namespacedId.hashCode();
        applyId(this, namespace, id);
    }

    // ---- identity ------------------------------------------------------------------------------

    public String getNamespace() {
        return this.namespace;
    }

    public String getId() {
        return this.id;
    }

    public String getNamespacedID() {
        return this.namespacedId;
    }

    public String buildKey(boolean withExtension, boolean namespaced) {
        String key = namespaced ? this.namespace + ":" + this.id : this.id;
        return withExtension ? key + ".json" : key;
    }

    public ConfigFile getConfigFile() {
        return this.configFile;
    }

    public String getFilePath() {
        return this.configFile.getPath();
    }

    public String getFileName() {
        return this.configFile.getPath();
    }

    public void setConfig(ConfigSection section) {
        this.section = section;
    }

    public ConfigSection getConfig() {
        return this.section;
    }

    public ConfigSection getConfigSection() {
        return this.section;
    }

    public ConfigSection getItemConfig() {
        return this.section;
    }

    /** Changes when the item's section changes, so stacks made by an older config can be told apart. */
    public Long getItemConfigHash() {
        return this.section == null ? 0L : (long) String.valueOf(this.section.getValues(true)).hashCode();
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    /** Marks the item as fully loaded; lore, enchantments and durability are written to the stack. */
    public static void finishLoading(CustomItem item) {
        item.refreshEnchantments();
        item.refreshLore();
        item.refreshDurability();
        item.loaded = true;
    }

    // ---- stacks -----------------------------------------------------------------------------------

    /** A fresh stack of this item, amount 1. */
    public ItemStack getItemStack() {
        ItemStack stack = new ItemStack(this);
        stack.setAmount(1);
        return stack;
    }

    public ItemStack toItemStack() {
        return this.getItemStack();
    }

    public ItemStack getItemStackImpl() {
        return this.getItemStack();
    }

    public ItemStack copyStack() {
        return this.getItemStack();
    }

    public ItemStack createItemStack() {
        return this.getItemStack();
    }

    public ItemStack getItem() {
        return this.getItemStack();
    }

    /** The item shown in the GUIs. */
    public CustomItem getGuiItem() {
        return this;
    }

    public void setItemStack(ItemStack stack) {
        if (stack == null) return;
        this.setType(stack.getType());
        this.setItemMeta(stack.getItemMeta());
        applyId(this, this.namespace, this.id);
    }

    /** The item's NBT, kept until saveNbt writes it back. */
    public NItem getNItem() {
        return this.nbt == null ? this.nbt = new NItem(this) : this.nbt;
    }

    public NItem getNbtHandle() {
        return this.getNItem();
    }

    public void saveNbt() {
        this.getNItem().save();
        this.nbt = null;
    }

    public void save() {
    }

    public void refresh() {
    }

    /** Applies raw NBT (SNBT or JSON text) to the stack. */
    public void injectNbt(String nbt) {
        NItem nItem = new NItem(this);
        ItemAdapterHolder.getAdapter().setNbtString(nItem, nbt);
        nItem.save();
        applyId(this, this.namespace, this.id);
    }

    public boolean matches(@Nullable ItemStack stack) {
        return idOf(stack) != null && this.namespacedId.equals(idOf(stack));
    }

    public boolean matchesItem(@Nullable ItemStack stack) {
        return this.matches(stack);
    }

    public boolean isSame(@Nullable CustomItem other) {
        return other != null && this.namespacedId.equals(other.namespacedId);
    }

    public boolean isSameAs(@Nullable CustomItem other) {
        return this.isSame(other);
    }

    public static boolean areEqual(@Nullable CustomItem a, @Nullable CustomItem b) {
        return a == b || a != null && a.isSame(b);
    }

    // ---- look -------------------------------------------------------------------------------------

    public void applyDisplayName(Component name) {
        ItemMeta meta = this.getItemMeta();
        if (meta == null) return;
        meta.displayName(name);
        this.setItemMeta(meta);
    }

    public void applyItemName(Component name) {
        ItemMeta meta = this.getItemMeta();
        if (meta == null) return;
        meta.itemName(name);
        this.setItemMeta(meta);
    }

    public void setDisplayName(String name) {
        ItemMeta meta = this.getItemMeta();
        if (meta == null) return;
        meta.setDisplayName(name);
        this.setItemMeta(meta);
    }

    public String getDisplayName() {
        ItemMeta meta = this.getItemMeta();
        return meta != null && meta.hasDisplayName() ? meta.getDisplayName() : this.id;
    }

    public void setItemFlags(java.util.Collection<ItemFlag> itemFlags) {
        ItemMeta meta = this.getItemMeta();
        if (meta == null) return;
        meta.addItemFlags(itemFlags.toArray(new ItemFlag[0]));
        this.setItemMeta(meta);
    }

    public boolean hasItemFlag(ItemFlag flag) {
        ItemMeta meta = this.getItemMeta();
        return meta != null && meta.hasItemFlag(flag);
    }

    /** Null keeps the material's stack size. */
    public void setMaxStackSize(@Nullable Integer size) {
        ItemMeta meta = this.getItemMeta();
        if (meta == null || size == null) return;
        meta.setMaxStackSize(size);
        this.setItemMeta(meta);
    }

    public void setFireResistant(boolean fireResistant) {
        ItemMeta meta = this.getItemMeta();
        if (meta == null) return;
        meta.setFireResistant(fireResistant);
        this.setItemMeta(meta);
    }

    public void setHideTooltip(boolean hide) {
        ItemMeta meta = this.getItemMeta();
        if (meta == null) return;
        meta.setHideTooltip(hide);
        this.setItemMeta(meta);
    }

    public void setGlintOverride(boolean glint) {
        ItemMeta meta = this.getItemMeta();
        if (meta == null) return;
        meta.setEnchantmentGlintOverride(glint);
        this.setItemMeta(meta);
    }

    public void setRepairCost(int cost) {
        ItemMeta meta = this.getItemMeta();
        if (meta instanceof org.bukkit.inventory.meta.Repairable repairable) {
            repairable.setRepairCost(cost);
            this.setItemMeta(meta);
        }
    }

    public void setTooltipStyle(NamespacedKey style) {
        ItemMeta meta = this.getItemMeta();
        if (meta == null) return;
        meta.setTooltipStyle(style);
        this.setItemMeta(meta);
    }

    public void setJukeboxSong(NamespacedKey song) {
        this.jukeboxSong = song;
    }

    public void setCustomModelData(int customModelData) {
        this.customModelData = customModelData;
        ItemMeta meta = this.getItemMeta();
        if (meta == null) return;
        meta.setCustomModelData(customModelData);
        this.setItemMeta(meta);
    }

    public int getCustomModelData() {
        return this.customModelData;
    }

    public boolean hasCustomModelData() {
        return this.customModelData != 0;
    }

    public void setItemModel(String itemModel) {
        this.itemModel = itemModel;
        ItemAdapterHolder.getAdapter().setItemKey(this, NamespacedKey.fromString(itemModel));
    }

    public boolean hasItemModel() {
        return this.itemModel != null;
    }

    public void setGraphics(ItemTextureBase graphics) {
        this.graphics = graphics;
    }

    public void setGenerate(boolean generate) {
        this.generate = generate;
    }

    public boolean isGenerate() {
        return this.generate;
    }

    public void setTextures(List<String> textures) {
        this.textures = textures;
    }

    public List<String> getTextures() {
        return this.textures;
    }

    public void setParent(@Nullable String parent) {
        this.parent = parent;
    }

    @Nullable
    public String getParentModel() {
        return this.parent;
    }

    public void setModelPath(String modelPath) {
        this.modelPath = modelPath;
    }

    @Nullable
    public String getModelPath() {
        return this.modelPath != null ? this.modelPath : this.parent;
    }

    /** The item's model path, e.g. "ns:item/chair" or the generated "ns:item/ia_auto/<id>". */
    public String getPath(boolean withExtension, boolean withNamespace) {
        String path = this.modelPath != null ? this.modelPath : "item/ia_auto/" + this.id;
        String ns = this.namespace;
        int colon = path.indexOf(':');
        if (colon >= 0) {
            ns = path.substring(0, colon);
            path = path.substring(colon + 1);
        }
        return (withNamespace ? ns + ":" : "") + path + (withExtension ? ".json" : "");
    }

    /** True when the plug-in generates the item's model from its textures (resource.generate). */
    public boolean hasCustomModel() {
        return this.generate;
    }

    /** True when the item has a model: generated from its textures or given by model_path. */
    public boolean isResource() {
        return this.generate || this.modelPath != null;
    }

    /** The model the item's overrides point at when it is not generated (resource.model_path). */
    public String getTexture() {
        return this.modelPath != null ? this.modelPath : this.getPath(false, false);
    }

    public boolean shouldSkipModel() {
        return this.itemModel != null || this.graphics != null;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Nullable
    public String getIcon() {
        return this.icon;
    }

    /** The texture of the GUI icon, when the item has one apart from its model. */
    @Nullable
    public String getIconTexture() {
        return this.icon;
    }

    public void setIconModel(String iconModel) {
        this.iconModel = iconModel;
    }

    // ---- lore, enchantments, attributes -------------------------------------------------------------

    public void setConfigEnchantments(Map<Enchantment, Integer> enchantments) {
        this.configEnchantments = enchantments;
    }

    public Map<Enchantment, Integer> getEnchants() {
        return this.configEnchantments;
    }

    public void refreshEnchantments() {
        if (!this.configEnchantments.isEmpty()) this.addUnsafeEnchantments(this.configEnchantments);
    }

    /** Runs the name and lore filters registered for the item (font images, text effects). */
    public void refreshLore() {
        if (this.textFilters.isEmpty()) return;
        ItemMeta meta = this.getItemMeta();
        if (meta == null) return;
        if (meta.hasDisplayName()) meta.displayName(applyFilters(meta.displayName()));
        if (meta.hasItemName()) meta.itemName(applyFilters(meta.itemName()));
        List<Component> lore = meta.lore();
        if (lore != null) {
            List<Component> filtered = new ArrayList<>();
            for (Component line : lore) filtered.add(applyFilters(line));
            meta.lore(filtered);
        }
        this.setItemMeta(meta);
    }

    private Component applyFilters(Component component) {
        for (Function<Component, ComponentWrapper> filter : this.textFilters) component = filter.apply(component).component;
        return component;
    }

    public static void registerFilter(CustomItem item, Function<Component, ComponentWrapper> filter) {
        item.textFilters.add(filter);
    }

    /**
     * Adds an attribute modifier read from the config: attribute is a vanilla attribute name
     * ("attack_damage", "generic.attack_damage" or "attackDamage"), slot an EquipSlot name and
     * operation add, multiply_base or multiply.
     */
    public void addAttributeModifier(String attribute, String slot, double value, String operation) {
        Attribute found = findAttribute(attribute);
        EquipSlot equipSlot = EquipSlot.fromName(slot);
        if (found == null || equipSlot == null) {
            PluginLogger.error("[Items] '" + this.namespacedId + "'. Unknown attribute '" + attribute + "' or slot '" + slot + "'. File: " + this.getFilePath());
            return;
        }
        AttributeModifier.Operation op = switch (operation.toLowerCase(Locale.ROOT)) {
            case "multiply_base", "add_scalar" -> AttributeModifier.Operation.ADD_SCALAR;
            case "multiply", "multiply_total", "multiply_scalar_1" -> AttributeModifier.Operation.MULTIPLY_SCALAR_1;
            default -> AttributeModifier.Operation.ADD_NUMBER;
        };
        ItemMeta meta = this.getItemMeta();
        if (meta == null) return;
        meta.addAttributeModifier(found, new AttributeModifier(UUID.randomUUID(), found.getKey().getKey(), value, op, equipSlot.bukkitSlot));
        this.setItemMeta(meta);
    }

    @Nullable
    static Attribute findAttribute(String name) {
        String key = name.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
        if (key.startsWith("minecraft:")) key = key.substring("minecraft:".length());
        if (key.startsWith("generic.") || key.startsWith("player.")) key = key.substring(key.indexOf('.') + 1);
        for (Attribute attribute : Attribute.values()) {
            if (attribute.getKey().getKey().equals(key) || attribute.getKey().getKey().endsWith("." + key)) return attribute;
        }
        return null;
    }

    /**
     * Gives the item the material's own attack damage again, for items whose attributes are hidden
     * and shown as lore instead.
     */
    public static void applyDefaultAttributes(CustomItem item, EquipSlot slot) {
        Attribute attackDamage = findAttribute("attack_damage");
        ItemMeta meta = item.getItemMeta();
        if (attackDamage == null || meta == null || meta.hasAttributeModifiers() && meta.getAttributeModifiers(attackDamage) != null) return;
        double damage = ItemUtils.getAttackDamage(item.getType());
        if (damage <= 0) return;
        meta.addAttributeModifier(attackDamage, new AttributeModifier(UUID.randomUUID(), attackDamage.getKey().getKey(), damage, AttributeModifier.Operation.ADD_NUMBER, slot.bukkitSlot));
        item.setItemMeta(meta);
    }

    /** The attribute lore of a changed stack is written again from its item when it is refreshed. */
    public static void updateAttributeLore(ItemStack stack, EquipSlot slot) {
        refreshItemStack(itemOf(stack), stack);
    }

    public ArrayList<Enchantment> getBlockedEnchants() {
        return this.blockedEnchants;
    }

    public void setBlockedEnchants(ArrayList<Enchantment> blockedEnchants) {
        this.blockedEnchants = blockedEnchants;
    }

    public void setAllEnchantsBlocked(boolean blocked) {
        this.allEnchantsBlocked = blocked;
    }

    public boolean isBlockAllEnchants() {
        return this.allEnchantsBlocked;
    }

    // ---- settings -----------------------------------------------------------------------------------

    public void setPermissionSuffix(@Nullable String suffix) {
        this.permission = suffix == null ? null : "ia.user.item." + suffix;
    }

    @Nullable
    public String getPermission() {
        return this.permission;
    }

    public boolean requiresPermission() {
        return this.permission != null;
    }

    /** The all-actions permission must pass. */
    public boolean canUse(Player player) {
        return this.allActionsPermission == null || player.hasPermission(this.allActionsPermission);
    }

    public void setFlags(FlagSet flags) {
        this.flags = flags;
    }

    public void setAllActionsPermission(@Nullable String permission) {
        this.allActionsPermission = permission;
    }

    public void addNeededPlayerStat(String stat, String condition) {
        this.neededPlayerStats.put(stat, condition);
    }

    public void setDropGlowColor(String color) {
        this.dropGlowColor = color;
    }

    @Nullable
    public String getGlowColor() {
        return this.dropGlowColor;
    }

    public void setDropShowName(boolean show) {
        this.dropShowName = show;
    }

    public boolean isNameVisibleOnDrop() {
        return this.dropShowName;
    }

    public void setUpdateRules(ItemUpdateRules rules) {
        this.updateRules = rules;
    }

    @Nullable
    public ItemUpdateRules getUpdateRules() {
        return this.updateRules;
    }

    /** The item becomes the ExecutableItems item (its type and meta), keeping its own id; a missing one (null) throws NullPointerException. */
    public void setExecutableItem(ItemStack executableItem) {
        this.setItemStack(executableItem.clone());
    }

    public void setEquippable(@Nullable NamespacedKey model, org.bukkit.inventory.EquipmentSlot slot, @Nullable String equipSound, @Nullable NamespacedKey cameraOverlay, @Nullable List allowedEntities, @Nullable Boolean dispensable, @Nullable Boolean swappable, @Nullable Boolean damageOnHurt, @Nullable Boolean glider) {
        ItemAdapterHolder.getAdapter().setEquipmentData(this, slot, model, equipSound, cameraOverlay, allowedEntities, dispensable, swappable, damageOnHurt, glider);
    }

    /** True once food or consumable settings were applied to the item. */
    public boolean hasConsumable() {
        return this.consumable;
    }

    public void setConsumable(ItemStack stack, int nutrition, float saturation, boolean canAlwaysEat, int consumeSeconds, @Nullable String animation, @Nullable String sound, @Nullable Boolean particles, @Nullable List effects) {
        this.consumable = true;
        ItemAdapterHolder.getAdapter().setCustomItemData(stack, nutrition, saturation, canAlwaysEat, consumeSeconds, animation, sound, particles, effects);
    }

    // ---- cooldown -------------------------------------------------------------------------------

    public void setEventsCooldown(int ticks) {
        this.eventsCooldown = ticks;
    }

    public boolean hasCooldown() {
        return this.eventsCooldown > 0;
    }

    public long getCooldownMillis() {
        return this.eventsCooldown * 50L;
    }

    public void setCooldownDisplay(DisplayConfig display) {
        this.cooldownDisplay = display;
    }

    @Nullable
    public DisplayConfig getDisplayConfig() {
        return this.cooldownDisplay;
    }

    public DisplayMode getDisplayMode() {
        return this.cooldownDisplay == null ? DisplayMode.HIDDEN : this.cooldownDisplay.mode;
    }

    public long getDisplayDuration() {
        return this.getCooldownMillis();
    }

    // ---- events -----------------------------------------------------------------------------------

    public void runTrigger(LivingEntity entity, EquipState state, ResultCallback callback) {
        this.config.runActions(entity, state, callback);
    }

    public void runAction(LivingEntity entity, EquipState state, ResultCallback callback) {
        this.config.runActions(entity, state, callback);
    }

    public void fireActions(LivingEntity entity, EquipState state, ResultCallback callback) {
        this.config.runActions(entity, state, callback);
    }

    public void triggerActions(LivingEntity entity, EquipState state, ResultCallback callback) {
        this.config.runActions(entity, state, callback);
    }

    public void runInteractTrigger(EquipState state, PlayerInteractEvent event, ItemStack stack) {
        this.config.runActions(event.getPlayer(), state, action -> action.handle(event, this, stack));
    }

    // ---- durability and usages ------------------------------------------------------------------

    /** Null values keep the material's own durability; the flags are stored in any case. */
    public void setDurability(@Nullable Integer durability, @Nullable Integer maxDurability, boolean disappearWhenBroken, boolean unbreakable) {
        this.disappearWhenBroken = disappearWhenBroken;
        this.isUnbreakable = unbreakable;
        this.maxDurability = maxDurability;
        if (unbreakable) ItemUtils.setUnbreakable(this, true);
        if (maxDurability != null) {
            NItem nItem = new NItem(this);
            NCompound data = nItem.addCompound(TAG);
            data.setInt("max_custom_durability", maxDurability);
            data.setInt("custom_durability", durability == null ? maxDurability : durability);
            nItem.save();
        }
    }

    public boolean hasCustomDurability() {
        return this.maxDurability != null;
    }

    public boolean canBreak() {
        return !this.isUnbreakable;
    }

    public boolean shouldRemove() {
        return this.disappearWhenBroken;
    }

    public void setMaxUsages(int maxUsages) {
        this.maxUsages = maxUsages;
    }

    public void setUsages(int usages) {
        NItem nItem = new NItem(this);
        NCompound data = nItem.addCompound(TAG);
        data.setInt("usages", usages);
        if (this.maxUsages != null) data.setInt("max_usages", this.maxUsages);
        nItem.save();
    }

    /** Writes the custom durability into the vanilla damage bar. */
    public void refreshDurability() {
        refreshItem(this);
    }

    // ---- statics on any stack ---------------------------------------------------------------------

    @Nullable
    static NCompound data(@Nullable ItemStack stack) {
        if (stack == null || stack.getType() == Material.AIR || !NItem.hasNBT(stack)) return null;
        return new NItem(stack).getCompound(TAG);
    }

    public static boolean isCustomItem(@Nullable ItemStack stack) {
        NCompound data = data(stack);
        return data != null && data.hasKey("id");
    }

    public static boolean isCustom(@Nullable ItemStack stack) {
        return isCustomItem(stack);
    }

    public static boolean hasCustomData(@Nullable ItemStack stack) {
        return data(stack) != null;
    }

    /** "namespace:id" of the stack, or null for a stack that is not a custom item. */
    @Nullable
    public static String idOf(@Nullable ItemStack stack) {
        NCompound data = data(stack);
        if (data == null || !data.hasKey("id")) return null;
        return data.getString("namespace") + ":" + data.getString("id");
    }

    @Nullable
    public static String getItemId(@Nullable ItemStack stack) {
        return idOf(stack);
    }

    @Nullable
    public static String getNamespacedId(@Nullable ItemStack stack) {
        return idOf(stack);
    }

    @Nullable
    public static String fromStack(@Nullable ItemStack stack) {
        return idOf(stack);
    }

    /** The bare id (no namespace) of the stack. */
    @Nullable
    public static String getIdOf(@Nullable ItemStack stack) {
        NCompound data = data(stack);
        return data == null ? null : data.getString("id");
    }

    public static int getNumericId(ItemStack stack) {
        String id = idOf(stack);
        return id == null ? 0 : id.hashCode();
    }

    public static boolean matchesId(String namespacedId, @Nullable ItemStack stack) {
        return namespacedId != null && namespacedId.equals(idOf(stack));
    }

    /** Matches by the numeric id of getNumericId. */
    public static boolean matchesId(int numericId, @Nullable ItemStack stack) {
        return isCustomItem(stack) && getNumericId(stack) == numericId;
    }

    public static boolean matchesId(@Nullable ItemStack stack, String namespacedId) {
        return matchesId(namespacedId, stack);
    }

    public static void applyId(ItemStack stack, String namespace, String id) {
        NItem nItem = new NItem(stack);
        NCompound data = nItem.addCompound(TAG);
        data.setString("namespace", namespace);
        data.setString("id", id);
        nItem.save();
    }

    /** Turns the stack into another item of the same namespace. */
    public static void setId(ItemStack stack, String id) {
        NCompound data = data(stack);
        applyId(stack, data == null ? "" : data.getString("namespace"), id);
    }

    public static boolean matches(@Nullable ItemStack a, @Nullable ItemStack b) {
        String idA = idOf(a);
        return idA != null && idA.equals(idOf(b));
    }

    public static boolean isSameItem(@Nullable ItemStack a, @Nullable ItemStack b) {
        return matches(a, b);
    }

    public static boolean isSameCustomItem(@Nullable ItemStack a, @Nullable ItemStack b) {
        return matches(a, b);
    }

    public static boolean isSimilarCustom(@Nullable ItemStack a, @Nullable ItemStack b) {
        return matches(a, b);
    }

    public static boolean matchesItem(@Nullable ItemStack a, @Nullable ItemStack b) {
        return matches(a, b);
    }

    @Nullable
    static CustomItem itemOf(@Nullable ItemStack stack) {
        String id = idOf(stack);
        return id == null ? null : ItemRegistry.getInstance().getItem(id);
    }

    public static boolean isDyeable(ItemStack stack) {
        CustomItem item = itemOf(stack);
        return item != null && item.dyeable;
    }

    public static boolean isRepairable(ItemStack stack) {
        return hasDurability(stack) || ItemUtils.isDamageable(stack);
    }

    public static boolean isBreakable(ItemStack stack) {
        CustomItem item = itemOf(stack);
        return item == null || item.canBreak();
    }

    public static boolean hasDurability(ItemStack stack) {
        NCompound data = data(stack);
        return data != null && data.hasKey("max_custom_durability");
    }

    /** The custom durability, or the vanilla remaining durability of other stacks. */
    public static int getDurability(ItemStack stack) {
        if (!hasDurability(stack)) return ItemUtils.getRemainingDurability(stack);
        return data(stack).getInt("custom_durability");
    }

    /** The custom maximum durability, or the material's own maximum. */
    public static int getMaxDurability(ItemStack stack) {
        if (!hasDurability(stack)) return stack.getType().getMaxDurability();
        return data(stack).getInt("max_custom_durability");
    }

    public static void setMaxDurability(ItemStack stack, int maxDurability) {
        NItem nItem = new NItem(stack);
        NCompound data = nItem.addCompound(TAG);
        data.setInt("max_custom_durability", maxDurability);
        if (!data.hasKey("custom_durability") || data.getInt("custom_durability") > maxDurability) data.setInt("custom_durability", maxDurability);
        nItem.save();
        refreshItem(stack);
    }

    /** Sets the custom durability (kept within 0 and the maximum), or the vanilla one of other stacks. */
    public static void setDurability(ItemStack stack, int durability) {
        if (!hasDurability(stack)) {
            ItemUtils.setRemainingDurability(stack, durability);
            return;
        }
        NItem nItem = new NItem(stack);
        NCompound data = nItem.addCompound(TAG);
        data.setInt("custom_durability", Math.max(0, Math.min(durability, data.getInt("max_custom_durability"))));
        nItem.save();
        refreshItem(stack);
    }

    public static boolean isBroken(ItemStack stack) {
        return hasDurability(stack) && getDurability(stack) <= 0;
    }

    /** Usage-limited items at 0 usages and broken unbreakable-when-broken items are blocked. */
    public static boolean isUsageBlocked(ItemStack stack) {
        if (isBroken(stack)) return true;
        Integer uses = getUsesLeft(stack);
        return uses != null && uses <= 0;
    }

    public static void repair(ItemStack stack) {
        if (hasDurability(stack)) {
            setDurability(stack, getMaxDurability(stack));
        } else {
            ItemUtils.repair(stack);
        }
    }

    /**
     * Lowers the custom durability by amount (or the vanilla one for other items). Returns the
     * stack, or null when it broke and must disappear.
     */
    @Nullable
    public static ItemStack applyDamage(ItemStack stack, int amount, boolean allowBreak) {
        if (!hasDurability(stack)) {
            ItemUtils.damage(stack, amount);
            return stack;
        }
        int left = getDurability(stack) - amount;
        if (left <= 0 && allowBreak) {
            CustomItem item = itemOf(stack);
            if (item == null || item.shouldRemove()) return null;
        }
        setDurability(stack, Math.max(left, 0));
        return stack;
    }

    public static void applyDamage(ItemStack stack, int amount, LivingEntity entity) {
        if (stack == null || stack.getType() == Material.AIR) return;
        if (applyDamage(stack, amount, true) == null) {
            stack.setAmount(0);
        }
    }

    public static void damage(ItemStack stack, int amount, Player player) {
        applyDamage(stack, amount, player);
    }

    public static void damageItemInHand(int amount, Player player) {
        applyDamage(player.getInventory().getItemInMainHand(), amount, player);
    }

    @Nullable
    public static Integer getUsesLeft(ItemStack stack) {
        NCompound data = data(stack);
        return data == null || !data.hasKey("usages") ? null : data.getInt("usages");
    }

    public static void consumeUses(ItemStack stack, int amount) {
        Integer uses = getUsesLeft(stack);
        if (uses == null) return;
        NItem nItem = new NItem(stack);
        nItem.addCompound(TAG).setInt("usages", uses - amount);
        nItem.save();
    }

    public static void resetUses(ItemStack stack) {
        NCompound data = data(stack);
        if (data == null || !data.hasKey("max_usages")) return;
        NItem nItem = new NItem(stack);
        NCompound d = nItem.addCompound(TAG);
        d.setInt("usages", d.getInt("max_usages"));
        nItem.save();
    }

    /** Changes the amount; a stack that reaches 0 is emptied. */
    public static void applyAmount(ItemStack stack, int amount, Player player, boolean allowOverMax, boolean removeWhenZero) {
        int newAmount = stack.getAmount() + amount;
        if (!allowOverMax) newAmount = Math.min(newAmount, stack.getMaxStackSize());
        if (newAmount <= 0 && removeWhenZero) newAmount = 0;
        stack.setAmount(Math.max(newAmount, 0));
    }

    /** Shows the custom durability in the vanilla damage bar. */
    public static void refreshItem(ItemStack stack) {
        if (!hasDurability(stack)) return;
        ItemMeta meta = stack.getItemMeta();
        if (!(meta instanceof Damageable damageable)) return;
        int max = stack.getType().getMaxDurability();
        if (max <= 0) return;
        int maxCustom = Math.max(1, getMaxDurability(stack));
        damageable.setDamage(max - (int) Math.round((double) getDurability(stack) * max / maxCustom));
        stack.setItemMeta(meta);
    }

    /** Brings an old stack of the item up to date with the item's current look. */
    public static void refreshItemStack(CustomItem item, ItemStack stack) {
        if (item == null || stack == null) return;
        ItemMeta meta = stack.getItemMeta();
        ItemMeta fresh = item.getItemMeta();
        if (meta != null && fresh != null) {
            if (fresh.hasDisplayName()) meta.displayName(fresh.displayName());
            if (fresh.hasLore()) meta.lore(fresh.lore());
            stack.setItemMeta(meta);
        }
        refreshItem(stack);
    }

    public static void updateItem(ItemStack stack) {
        refreshItemStack(itemOf(stack), stack);
    }

    public static void setOwnerTag(ItemStack stack, String owner) {
        NItem nItem = new NItem(stack);
        nItem.addCompound(TAG).setString("owner", owner);
        nItem.save();
    }

    @Nullable
    public static String getOwnerId(ItemStack stack) {
        NCompound data = data(stack);
        return data == null || !data.hasKey("owner") ? null : data.getString("owner");
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CustomItem other ? this.namespacedId.equals(other.namespacedId) : super.equals(obj);
    }

    @Override
    public int hashCode() {
        return this.namespacedId.hashCode();
    }
}
