/*
 * Wires font-image and text-effect replacement into chat, commands, signs, books, anvils,
 * broadcasts, window titles and scoreboard teams. The constructor registers this object's Bukkit
 * handlers and three chat packet adapters when either chat feature is on. It also always registers
 * the window adapter, an optional repeating team task and tab completions for online players;
 * unregister removes the packet listeners. Player-typed text first has images the sender may not
 * use neutralised, and is converted afterwards. Outgoing packets are handled by the adapters,
 * which share messageCache and the static hover text.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketListener;
import com.comphenix.protocol.injector.GamePhase;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.ChatColor;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerEditBookEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.BroadcastMessageEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permissible;
import org.bukkit.plugin.Plugin;

public class FontImageChatHandler implements ListenerModule {

    /**
     * Matches a colon-wrapped id of letters, digits, underscores and hyphens, ignoring case.
     * group() includes the colons, as in ":smile:", and that full token is what the registry
     * lookups receive.
     */
    public static final Pattern FONT_IMAGE_PATTERN = Pattern.compile(":([a-z_\\-0-9]+):", Pattern.CASE_INSENSITIVE);
    /**
     * Static so the adapters can read it; it is reassigned from the language file each time a
     * handler is built.
     */
    public static String fontImageHoverText;
    private final ItemRegistry registry;
    private PacketListener systemChatListener;
    private PacketListener disguisedChatListener;
    private PacketListener chatListener;
    private final PacketListener openWindowListener;

    /**
     * Keyed by the message hashes computed in DisguisedChatAdapter and SystemChatAdapter. Entries
     * expire 20 seconds after being written, and no size limit is set.
     */
    Cache<Integer, PacketContainer> messageCache = CacheBuilder
            .newBuilder()
            .expireAfterWrite(20, TimeUnit.SECONDS)
            .build();

    public FontImageChatHandler(Plugin plugin, ItemRegistry registry) {
        this.registry = registry;
        fontImageHoverText = Main.langFile.getString("font-image-chat-hover");
        EventRegistrar.register(this, plugin);
        // Removes the font image keys from every online player's completions before any new ones
        // are added further down.
        for (Player player : Bukkit.getOnlinePlayers()) {
            PlayerUtils2.getImpl().removeCompletions(player, ItemRegistry.getInstance().packGenerator.fontImageKeys);
        }

        // With both chat features off, these three adapters are never created and their fields
        // stay null.
        if (ItemsAdderSettings.fontImagesChatEnabled || ItemsAdderSettings.textEffectsChatEnabled) {
            disguisedChatListener = new DisguisedChatAdapter(
                    this,
                    PacketAdapter.params()
                            .plugin(plugin)
                            .types(PacketType.Play.Server.DISGUISED_CHAT)
                            .listenerPriority(ListenerPriority.NORMAL)
            );
            PacketManager.addListener(disguisedChatListener);

            systemChatListener = new SystemChatAdapter(
                    this,
                    PacketAdapter.params()
                            .plugin(plugin)
                            .types(PacketType.Play.Server.SYSTEM_CHAT)
                            .listenerPriority(ListenerPriority.NORMAL)
            );
            PacketManager.addListener(systemChatListener);

            chatListener = new ChatAdapter(
                    this,
                    PacketAdapter.params()
                            .plugin(plugin)
                            .types(PacketType.Play.Server.CHAT)
                            .listenerPriority(ListenerPriority.NORMAL)
            );
            PacketManager.addListener(chatListener);
        }

        // Registered regardless of chat settings; OpenWindowAdapter's own checks decide whether a
        // title is touched.
        openWindowListener = new OpenWindowAdapter(
                this,
                PacketAdapter.params()
                        .plugin(plugin)
                        .serverSide()
                        .optionAsync()
                        .gamePhase(GamePhase.PLAYING)
                        .types(PacketType.Play.Server.OPEN_WINDOW)
                        .listenerPriority(ListenerPriority.HIGH)
        );

        PacketManager.addListener(openWindowListener);

        // Each run rewrites the display name, prefix and suffix of every team on the main
        // scoreboard through the permission-free replaceFontImages.
        if (ItemsAdderSettings.fontImagesChatEnabled && ItemsAdderSettings.fontImagesScoreboardTeams) {
            // Convert font images in teams @every n ticks
            SchedulerUtils.runTimerConsumer(
                    runnable -> Bukkit.getScoreboardManager().getMainScoreboard().getTeams().forEach(team -> {
                        team.setDisplayName(replaceFontImages(team.getDisplayName()));
                        team.setPrefix(replaceFontImages(team.getPrefix()));
                        team.setSuffix(replaceFontImages(team.getSuffix()));
                    }),
                    20,
                    Main.configFile.getInt("font_images.scoreboard-teams.update-every-ticks")
            );
        }

        // Sends without the reset flag, since completions for online players were already removed
        // above.
        if (ItemsAdderSettings.fontImagesChatEnabled && ItemsAdderSettings.fontImagesTabAutocompletion) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                sendFontImageList(player, false);
            }
        }
    }

    @Override
    public void unregister() {
        // Removes the event handlers through the interface default, then every packet listener
        // field.
        ListenerModule.super.unregister();
        PacketManager.removeListener(disguisedChatListener);
        PacketManager.removeListener(systemChatListener);
        PacketManager.removeListener(chatListener);
        PacketManager.removeListener(openWindowListener);
    }

    /**
     * Permission-checked replacement that wraps each glyph in WHITE and RESET colour codes.
     */
    public static String replaceFontImages(Permissible permissible, String message) {
        return replaceFontImagesFor(permissible, message, true);
    }


    /**
     * Each :id: match is looked up as a font image; if there is none but an offset alias exists,
     * the alias text is substituted. Images the permissible may not use stay as typed. With
     * colorable true, ":smile:" becomes WHITE + glyph + RESET; otherwise it becomes only the
     * glyph. Every copy of an id is replaced at once, and the matcher keeps scanning the original
     * string, so a later match of the same id finds nothing left to replace.
     */
    public static String replaceFontImagesFor(Permissible permissible, String message, boolean colorable) {
        Matcher matcher = FONT_IMAGE_PATTERN.matcher(message);

        while (matcher.find()) {
            String id = matcher.group();
            FontImage fontImage = ItemRegistry.getInstance().packGenerator.getById(id);
            if (fontImage == null) {
                String alias = ItemRegistry.getInstance().packGenerator.getOffsetCharacter(id);
                if (alias != null) {
                    message = StringUtils.replace(message, id, alias);
                }
                continue;
            }

            if (!PermissionChecks.checkPermission(permissible, fontImage.getPermission())) {
                continue; // Permission denied, skip
            }
            if (colorable) {
                message = message.replace(id,
                        ChatColor.WHITE +
                                fontImage.getGlyph(false) +
                                ChatColor.RESET
                );
            } else {
                message = StringUtils.replace(message, id, fontImage.getGlyph(false));
            }
        }
        return message;
    }

    /**
     * Same lookup and colour wrapping as replaceFontImagesFor, but with no permission check.
     */
    public static String replaceFontImages(String string) {
        Matcher matcher = FONT_IMAGE_PATTERN.matcher(string);
        while (matcher.find()) {
            String placeholder = matcher.group();
            FontImage fontImage = ItemRegistry.getInstance().packGenerator.getById(placeholder);
            if (fontImage == null) {
                String alias = ItemRegistry.getInstance().packGenerator.getOffsetCharacter(placeholder);
                if (alias != null) {
                    string = StringUtils.replace(string, placeholder, alias);
                }
                continue;
            }
            string = StringUtils.replace(string, placeholder,
                    ChatColor.WHITE +
                            fontImage.getGlyph(false) +
                            ChatColor.RESET
            );
        }
        return string;
    }

    /**
     * Turns each token the player may not use into plain words by swapping colons for spaces, so
     * ":smile:" becomes " smile " and no longer matches the pattern. Unknown ids are kept as
     * typed.
     */
    public static String replaceUnpermittedFontImages(Player player, String string) {
        Matcher matcher = FONT_IMAGE_PATTERN.matcher(string);
        while (matcher.find()) {
            String placeholder = matcher.group();
            FontImage fontImage = ItemRegistry.getInstance().packGenerator.getById(placeholder);
            if (fontImage == null) {
                continue;
            }
            if (!PermissionChecks.checkPermission(player, fontImage.getPermission())) {
                string = StringUtils.replace(string, placeholder, StringUtils.replace(placeholder, ":", " "));
            }
        }
        return string;
    }

    /**
     * Walks the message one char at a time, asking the pack generator whether a font image sits at
     * each index. Permitted images become their symbol key, and denied ones their id. A permitted
     * image in the emoji range consumes two chars, so i advances once more. Other chars are copied
     * as they are.
     */
    public String replaceFontImageIds(Player player, String message) {
        StringBuilder builder = new StringBuilder();
        try {
            int len = message.length();
            for (int i = 0; i < len; i++) {
                FontImage fontImage = registry.packGenerator.getFontImageAt(message, i);
                if (fontImage != null) {
                    if (!PermissionChecks.checkPermission(player, fontImage.getPermission())) {
                        builder.append(fontImage.id);
                    } else {
                        builder.append(fontImage.getSymbolKey());
                        if (fontImage.isInEmojiRange()) {
                            i++;
                        }
                    }
                } else {
                    builder.append(message.charAt(i));
                }
            }
        } catch (Exception ignored) {}
        return builder.toString();
    }

    private void refreshFontImages(Player player) {
        sendFontImageList(player, true);
    }

    /**
     * With resetter true, previously added keys are removed first. Suggestions hold the symbol key
     * of each image marked for command suggestion that the player may use. An empty list sends
     * nothing.
     */
    private void sendFontImageList(Player player, boolean resetter) {
        if (resetter) {
            // Reset empty font images list
            PlayerUtils2.getImpl().removeCompletions(player, ItemRegistry.getInstance().packGenerator.fontImageKeys);
        }

        List suggestions = new ArrayList();

        for (Map.Entry<String, FontImage> entry : ItemRegistry.getInstance().packGenerator.fontImagesByNamespacedId.entrySet()) {
            FontImage fontImage = entry.getValue();
            if (fontImage.isSuggestInCommand() && PermissionChecks.checkPermission(player, fontImage.getPermission())) {
                suggestions.add(fontImage.getSymbolKey());
            }
        }

        if (!suggestions.isEmpty()) {
            PlayerUtils2.getImpl().addCompletions(player, suggestions);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    private void onPlayerJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        // Players carrying NPC metadata get no completions.
        if (player.hasMetadata("NPC")) {
            return;
        }
        if (ItemsAdderSettings.fontImagesTabAutocompletion) {
            refreshFontImages(player);
        }
    }

    /**
     * LOWEST priority makes this run before other chat listeners. Three steps run in order:
     * unpermitted tokens are neutralised, replaceFontImageIds rewrites what remains, and effects
     * the player may not use are stripped.
     */
    @EventHandler(
            priority = EventPriority.LOWEST,
            ignoreCancelled = true
    )
    private void onAsyncChat(AsyncPlayerChatEvent e) {
        if (ItemsAdderSettings.fontImagesChatEnabled) {
            String message = replaceUnpermittedFontImages(e.getPlayer(), e.getMessage());
            e.setMessage(message);
            e.setMessage(replaceFontImageIds(e.getPlayer(), e.getMessage()));
        }

        if (ItemsAdderSettings.textEffectsChatEnabled) {
            e.setMessage(TextEffectReplacer.stripUnpermittedEffects(e.getPlayer(), e.getMessage()));
        }
    }

    /**
     * Needs font_images.command.enabled and a leading slash. The same sanitising as chat then runs
     * for every sender. Only players with ia.user.image.command also get permission-checked glyph
     * replacement.
     */
    @EventHandler(
            priority = EventPriority.MONITOR,
            ignoreCancelled = true
    )
    private void onCommandPreprocess(PlayerCommandPreprocessEvent e) {
        if (!Main.configFile.getBoolean("font_images.command.enabled")) {
            return;
        }
        if (!e.getMessage().startsWith("/")) {
            return;
        }

        if (ItemsAdderSettings.fontImagesChatEnabled) {
            e.setMessage(replaceUnpermittedFontImages(e.getPlayer(), e.getMessage()));
            e.setMessage(replaceFontImageIds(e.getPlayer(), e.getMessage()));
        }

        if (ItemsAdderSettings.textEffectsChatEnabled) {
            e.setMessage(TextEffectReplacer.stripUnpermittedEffects(e.getPlayer(), e.getMessage()));
        }


        if (!e.getPlayer().hasPermission("ia.user.image.command")) {
            return;
        }

        if (ItemsAdderSettings.fontImagesChatEnabled) {
            List<String> excludedCommands = Main.configFile.getStringList("font_images.command.excluded");
            for (String exclude : excludedCommands) {
                // This is a prefix match: an excluded "msg" skips "/msg hi" and also "/msgall hi".
                if (e.getMessage().startsWith("/" + exclude)) {
                    return;
                }
            }
            e.setMessage(replaceFontImages(e.getPlayer(), e.getMessage()));
        }
    }

    /**
     * Console and command-block commands are converted with the sender's permissions, unless
     * command blocks are disabled in settings.
     */
    @EventHandler(
            priority = EventPriority.MONITOR,
            ignoreCancelled = true
    )
    private void onServerCommand(ServerCommandEvent e) {
        if (!ItemsAdderSettings.fontImagesCommandBlocks) {
            return;
        }

        List<String> excludedCommands = ItemsAdderSettings.fontImagesExcludedCommands;
        for (String exclude : excludedCommands) {
            // The raw command carries no slash, so entries compare directly, and "say" skips "say
            // :smile:" as well as "sayall".
            if (e.getCommand().startsWith(exclude)) {
                return;
            }
        }
        e.setCommand(replaceFontImages(e.getSender(), e.getCommand()));
    }


    @EventHandler(
            priority = EventPriority.MONITOR,
            ignoreCancelled = true
    )
    private void onBroadcast(BroadcastMessageEvent e) {
        // Converts the broadcast component, but only when ReflectionUtil reports loaded.
        if (ItemsAdderSettings.fontImagesChatEnabled && ReflectionUtil.loaded) {
            e.message(FontImageTextReplacer.replaceFontImages(e.message()));
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onSignChange(SignChangeEvent e) {
        // The sign, book and anvil handlers use Adventure component methods and return at once
        // unless PaperFlags.supported.
        if (!PaperFlags.supported) {
            return;
        }
        
        if (ItemsAdderSettings.fontImagesSignEnabled && e.getPlayer().hasPermission("ia.user.image.sign")) {
            // On signs, images are replaced before effects, and each list is changed in place with
            // replaceAll.
            e.lines().replaceAll(FontImageTextReplacer::replaceFontImages);
        }
        if (ItemsAdderSettings.textEffectsSignEnabled && e.getPlayer().hasPermission("ia.user.text_effect.sign")) {
            e.lines().replaceAll(PacketTextEffects::applyTextEffects);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onEditBook(PlayerEditBookEvent e) {
        if (!PaperFlags.supported) {
            return;
        }
        if (!ItemsAdderSettings.textEffectsBookEnabled && !ItemsAdderSettings.fontImagesBookEnabled) {
            return;
        }
        boolean effectsPermission = e.getPlayer().hasPermission("ia.user.text_effect.book");
        boolean imagesPermission = e.getPlayer().hasPermission("ia.user.image.book");
        BookMeta bookMeta = e.getNewBookMeta();
        // Pages are copied into a new list that is modified. Each page gets effects before images,
        // the reverse of the sign order.
        List<Component> pages = new ArrayList<>(bookMeta.pages());
        pages.replaceAll(oldPageContent -> {
            if (effectsPermission && ItemsAdderSettings.textEffectsBookEnabled) {
                oldPageContent = PacketTextEffects.applyTextEffects(e.getPlayer(), oldPageContent);
            }
            if (imagesPermission && ItemsAdderSettings.fontImagesBookEnabled) {
                oldPageContent = FontImageTextReplacer.replaceFontImages(e.getPlayer(), oldPageContent);
            }
            return oldPageContent;
        });

        // Title and author are converted only when both are present, and each enabled step
        // rebuilds the meta.
        if (bookMeta.title() != null) {
            if (bookMeta.author() != null) {
                if (effectsPermission && ItemsAdderSettings.textEffectsBookEnabled) {
                    bookMeta = bookMeta.toBuilder()
                            .title(PacketTextEffects.applyTextEffects(e.getPlayer(), bookMeta.title()))
                            .author(PacketTextEffects.applyTextEffects(e.getPlayer(), bookMeta.author()))
                            .build();
                }
                if (imagesPermission && ItemsAdderSettings.fontImagesBookEnabled) {
                    bookMeta = bookMeta.toBuilder()
                            .title(FontImageTextReplacer.replaceFontImages(e.getPlayer(), bookMeta.title()))
                            .author(FontImageTextReplacer.replaceFontImages(e.getPlayer(), bookMeta.author()))
                            .build();
                }
            }
        }

        // The final meta keeps the possibly converted title and author and takes the converted
        // pages.
        BookMeta.BookMetaBuilder replaced = bookMeta.toBuilder()
                .title(bookMeta.title())
                .author(bookMeta.author())
                .pages(pages);
        e.setNewBookMeta(replaced.build());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onPrepareAnvil(PrepareAnvilEvent e) {
        if (!PaperFlags.supported) {
            return;
        }

        // Nothing happens unless one anvil feature is on and the result has meta with a custom
        // display name.
        if (!ItemsAdderSettings.fontImagesAnvilEnabled && !ItemsAdderSettings.textEffectsAnvilEnabled) {
            return;
        }

        ItemStack result = e.getResult();
        if (result == null) {
            return;
        }
        ItemMeta meta = result.getItemMeta();
        if (meta == null) {
            return;
        }
        if (meta.hasDisplayName()) {
            // Effects run before images, each gated by its own permission. Changes reach the
            // result only through the setItemMeta call below.
            if (ItemsAdderSettings.textEffectsAnvilEnabled && e.getView().getPlayer().hasPermission("ia.user.text_effect.anvil")) {
                meta.displayName(PacketTextEffects.applyTextEffects(meta.displayName()));
            }
            if (ItemsAdderSettings.fontImagesAnvilEnabled && e.getView().getPlayer().hasPermission("ia.user.image.anvil")) {
                meta.displayName(FontImageTextReplacer.replaceFontImages(meta.displayName()));
            }
            result.setItemMeta(meta);
        }
    }
}
