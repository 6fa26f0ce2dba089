/*
 * Central permission checks for players. They build permission nodes from fixed prefixes plus
 * item, block, furniture, HUD, image, emote or recipe IDs and test them on Bukkit permissibles.
 * Public constants name fixed nodes, while the prefix constants are private and reached only
 * through the helper methods. Some helpers also accept a second node alongside the main one, and
 * the message-sending variants tell a refused player why through localized messages. Non-player
 * senders are handled per method: checkPermission always lets them through, while the other checks
 * ask the sender's own permissions.
 */
package dev.lone.itemsadder;

import itemsadder.block.PluginLogger;
import itemsadder.block.HudElement;
import itemsadder.block.CustomRecipe;

import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permissible;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.jetbrains.annotations.Nullable;

public class PermissionChecks {

    /**
     * Not final, so other code can reassign it; the same holds for userIaCraft, playerStat and
     * editPermission.
     */
    public static String nonce = "%%__NONCE__%%";
    public static final String userIa = "ia.user.ia";
    public static final String userIaCategories = "ia.user.ia.categories";
    public static final String userIaCategoriesOthers = "ia.user.ia.categories.others";

    public static String userIaCraft = "ia.user.iacraft";
    public static final String userIaRecipe = "ia.user.iarecipe";
    public static final String userIaRecipeOthers = "ia.user.iarecipe.others";
    private static final String userRecipePrefix = "ia.user.recipe.";

    private static final String userIaSeeItemPrefix = "ia.user.ia.seeitem.";
    private static final String userIaSeeItemAll = "ia.user.ia.seeitem.*";

    private static final String blockBreakPrefix = "ia.user.block.break.";
    private static final String blockPlacePrefix = "ia.user.block.place.";

    private static final String furnitureBreakPrefix = "ia.user.furniture.break.";
    private static final String furniturePlacePrefix = "ia.user.furniture.place.";

    private static final String complexFurnitureBreakPrefix = "ia.user.complex_furniture.break.";
    private static final String complexFurniturePlacePrefix = "ia.user.complex_furniture.place.";

    public static final String imageChat = "ia.user.image.chat";
    public static final String imageCommand = "ia.user.image.command";
    public static final String imageSign = "ia.user.image.sign";
    public static final String imageBook = "ia.user.image.book";
    public static final String imageAnvil = "ia.user.image.anvil";
    public static final String imageGui = "ia.user.image.gui";
    public static final String imageHints = "ia.user.image.hints";
    private static final String imageUsePrefix = "ia.user.image.use.";

    public static final String iaTexture = "ia.user.iatexture";
    public static final String iaTextureAll = "ia.user.iatexture.all";

    public static final String iaSearch = "ia.user.ia.search";

    public static final String textEffectUsePrefix = "ia.user.text_effect.use.";
    public static final String textEffectChat = "ia.user.text_effect.chat";
    public static final String textEffectCommand = "ia.user.text_effect.command";
    public static final String textEffectSign = "ia.user.text_effect.sign";
    public static final String textEffectBook = "ia.user.text_effect.book";
    public static final String textEffectAnvil = "ia.user.text_effect.anvil";

    public static final String iaAdminGet = "ia.admin.iaget";
    public static final String iaAdminGive = "ia.admin.iagive";
    public static final String iaAdminRemove = "ia.admin.iaremove";

    public static final String iaAdminTag = "ia.admin.iatag";
    public static final String iaAdminTagShowInConsole = "ia.admin.iatag.show-in-console";

    public static final String iaAdminRepair = "ia.admin.iarepair";
    public static final String iaAdminDurability = "ia.admin.iadurability";
    public static final String iaAdminBlock = "ia.admin.iablock";
    public static final String iaAdminLiquid = "ia.admin.ialiquid";
    public static final String iaAdminReload = "ia.admin.iareload";
    public static final String iaAdminZip = "ia.admin.iazip";

    public static String playerStat = "ia.admin.playerstat";
    public static final String iaPlayerStatRead = "ia.admin.iaplayerstat.read";
    public static final String iaPlayerStatWrite = "ia.admin.iaplayerstat.write";
    public static final String iaAdminInfo = "ia.admin.iainfo";
    public static final String iaAdminSpawnTree = "ia.admin.iaspawntree";
    public static final String iaAdminColorOthers = "ia.admin.iacolor.others";

    public static String editPermission = "ia.admin.edit";

    public static final String resourcePackBypassKick = "ia.resourcepack.bypasskick";

    public static final String bypassBlockPlaceLoot = "ia.admin.bypassblockplaceloot";

    public static final String iaEmoteOthers = "ia.user.iaemote.others";
    private static final String iaEmoteUsePrefix = "ia.user.iaemote.use.";

    private static final String hudShowPrefix =  "ia.user.hud.show.";
    private static final String hudBypassTriggersPrefix =  "ia.user.hud.bypass.triggers.";
    private static final String hudBypassCommandsPrefix =  "ia.user.hud.bypass.commands.";
    private static final String hudBypassApiPrefix =  "ia.user.hud.bypass.api.";

    /**
     * Either the wildcard show node or the node built from the HUD's namespaced ID grants
     * visibility.
     */
    public static boolean canSeeHud(HumanEntity p, HudElement hud) {
        return p.hasPermission(hudShowPrefix + "*") ||
                p.hasPermission(hudShowPrefix + hud.getNamespacedID());
    }

    /**
     * Uses the strict variant, so only the HUD-specific bypass node counts and the wildcard is
     * ignored.
     */
    public static boolean canBypassHud(HumanEntity p, HudElement hud, BypassType type) {
        return canBypassHudWithDetail(p, hud, type, false);
    }

    /**
     * With debugPermission true, the type's wildcard node also counts; with it false, only the
     * node for this HUD's namespaced ID is tested. Every BypassType value is covered, so the
     * switch needs no default.
     */
    public static boolean canBypassHudWithDetail(HumanEntity p, HudElement hud, BypassType type, boolean debugPermission) {
        if (debugPermission) {
            return switch (type) {
                case TRIGGERS ->
                        p.hasPermission(hudBypassTriggersPrefix + "*") || p.hasPermission(hudBypassTriggersPrefix + hud.getNamespacedID());
                case COMMANDS ->
                        p.hasPermission(hudBypassCommandsPrefix + "*") || p.hasPermission(hudBypassCommandsPrefix + hud.getNamespacedID());
                case API ->
                        p.hasPermission(hudBypassApiPrefix + "*") || p.hasPermission(hudBypassApiPrefix + hud.getNamespacedID());
            };
        } else {
            return switch (type) {
                case TRIGGERS -> p.hasPermission(hudBypassTriggersPrefix + hud.getNamespacedID());
                case COMMANDS -> p.hasPermission(hudBypassCommandsPrefix + hud.getNamespacedID());
                case API -> p.hasPermission(hudBypassApiPrefix + hud.getNamespacedID());
            };
        }
    }

    /**
     * Counterpart that tests only the wildcard node of the given type, with no specific HUD
     * involved.
     */
    public static boolean hasHudBypass(HumanEntity p, BypassType type) {
        return switch (type) {
            case TRIGGERS -> p.hasPermission(PermissionChecks.hudBypassTriggersPrefix + "*");
            case COMMANDS -> p.hasPermission(PermissionChecks.hudBypassCommandsPrefix + "*");
            case API -> p.hasPermission(PermissionChecks.hudBypassApiPrefix + "*");
        };
    }

    /**
     * Registers the HUD's show node with default TRUE, so players see the HUD unless denied. A
     * permission already registered under that name is left untouched, so calling this again for
     * the same ID does nothing.
     */
    public static void registerHudPermission(String id) {
        String desc = "Allow the player to see the hud. True by default.";
        String permission = hudShowPrefix + id;
        if (Bukkit.getPluginManager().getPermission(permission) == null)
            Bukkit.getPluginManager().addPermission(new Permission(permission, desc, PermissionDefault.TRUE));
    }

    /**
     * Accepts either the recipe node or the craft node, both built from the recipe's permission
     * name.
     */
    public static boolean canUseRecipe(HumanEntity p, CustomRecipe recipe) {
        return p.hasPermission(userRecipePrefix + recipe.getPermission()) ||
                p.hasPermission("ia.user.craft." + recipe.getPermission());
    }

    /**
     * Accepts the seeitem node or the shorter node formed directly under the ia.user.ia prefix for
     * the same namespaced ID.
     */
    public static boolean canSeeItem(HumanEntity p, String namespacedID) {
        return p.hasPermission(userIaSeeItemPrefix + namespacedID) ||
                p.hasPermission("ia.user.ia." + namespacedID);
    }

    /**
     * Either the search node or the separate search GUI node allows the search.
     */
    public static boolean canUseSearch(Player p) {
        return p.hasPermission(iaSearch) ||
                p.hasPermission("ia.user.iasearchgui");
    }

    /**
     * A null ID means no custom block is involved, so the action is allowed without any check;
     * otherwise a refused player gets the short no-permission message.
     */
    public static boolean canBreakBlock(HumanEntity p, @Nullable String blockID) {
        if (blockID == null) return true;
        return checkPermissionShort(p, blockBreakPrefix + blockID);
    }

    public static boolean canPlaceBlock(HumanEntity p, @Nullable String blockID) {
        if (blockID == null) return true;
        return checkPermissionShort(p, blockPlacePrefix + blockID);
    }

    public static boolean canBreakFurniture(HumanEntity p, @Nullable String namespacedID) {
        if (namespacedID == null) return true;
        return checkPermissionShort(p, furnitureBreakPrefix + namespacedID);
    }

    public static boolean canPlaceFurniture(HumanEntity p, @Nullable String namespacedID) {
        if (namespacedID == null) return true;
        return checkPermissionShort(p, furniturePlacePrefix + namespacedID);
    }

    /**
     * Complex furniture has its own break and place node families, separate from plain furniture,
     * with the same null rule.
     */
    public static boolean canBreakComplexFurniture(HumanEntity p, @Nullable String namespacedID) {
        if (namespacedID == null) return true;
        return checkPermissionShort(p, complexFurnitureBreakPrefix + namespacedID);
    }

    public static boolean canPlaceComplexFurniture(HumanEntity p, @Nullable String namespacedID) {
        if (namespacedID == null) return true;
        return checkPermissionShort(p, complexFurniturePlacePrefix + namespacedID);
    }

    /**
     * Either wildcard node shows every item.
     */
    public static boolean canSeeAllItems(Player p) {
        return p.hasPermission(userIaSeeItemAll) ||
                p.hasPermission("ia.user.ia.*");
    }

    /**
     * Returns the node name only; no check is made here.
     */
    public static String imageUsePermission(String namespacedImage) {
        return imageUsePrefix + namespacedImage;
    }

    /**
     * Colons become dots so the ID fits the dotted node format, e.g. pack:wave gives
     * ia.user.iaemote.use.pack.wave.
     */
    public static String emotePermission(String animationNamespacedID) {
        return iaEmoteUsePrefix + animationNamespacedID.replace(":", ".");
    }

    /**
     * A null permission means no restriction. Only players are tested; any other permissible, such
     * as the console, always passes.
     */
    public static boolean checkPermission(Permissible p, String permission) {
        if (permission == null) return true;
        if (p instanceof Player) {
            return p.hasPermission(permission);
        } else {
            return true;
        }
    }

    /**
     * Shares the null-permission shortcut with checkPermission, but a non-player is tested against
     * its own permissions. A refused player is told the missing node when printNode is set, or
     * gets the generic message otherwise.
     */
    public static boolean checkPermissionWithDetail(Permissible p, String permission, boolean printNode) {
        if (permission == null) return true;
        if (p instanceof Player player) {
            if (p.hasPermission(permission)) {
                return true;
            } else {
                if (printNode) {
                    PluginLogger.sendLocalizedWith(player, "no-permission-detail", (s) -> s.replace("{permission}", permission));
                } else {
                    PluginLogger.sendLocalized(player, "no-permission");
                }
                return false;
            }
        } else {
            return p.hasPermission(permission);
        }
    }

    /**
     * Passes printNode false, so a refused player still receives the generic no-permission
     * message, just without the node name.
     */
    public static boolean checkPermissionQuiet(Permissible p, String permission) {
        return checkPermissionWithDetail(p, permission, false);
    }

    /**
     * Has no null-permission shortcut; the node goes straight to hasPermission. A refused player
     * gets the short message, which is the form the block and furniture checks use.
     */
    public static boolean checkPermissionShort(Permissible p, String permission) {
        if (p instanceof Player player) {
            if (p.hasPermission(permission)) {
                return p.hasPermission(permission);
            } else {
                PluginLogger.sendLocalized(player, "no-permission-short");
                return false;
            }
        } else {
            return p.hasPermission(permission);
        }
    }
}
