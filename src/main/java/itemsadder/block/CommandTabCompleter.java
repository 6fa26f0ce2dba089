/*
 * Supplies tab-completion suggestions for the plugin's command family. The constructor registers
 * one shared instance as the completer of every command. onTabComplete picks a branch by command
 * name, then by args.length, where the last element is the word being typed. Candidates come from
 * the item registry, the entity manager, online players, worlds and font images, partly through
 * the static helpers at the bottom. Until the registry reports loading finished, every command
 * only gets the blank fallback, and many branches answer an empty match with one placeholder word
 * such as ItemNotFound rather than an empty list.
 */
package itemsadder.block;

import dev.lone.itemsadder.Core.OtherPlugins.Citizens.CitizensHook;
import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class CommandTabCompleter implements ListenerModule, TabCompleter {
    /**
     * Shared fallback holding one empty string rather than null or an empty list. A null result
     * would make Bukkit fall back to its default player-name completion, so this keeps the list
     * explicit.
     */
    private static final List EMPTY_COMPLETIONS = Collections.singletonList("");

    /**
     * Every command named here is completed by the same dispatch in onTabComplete. That method
     * matches on command.getName() ignoring case, so a command registered here without its own
     * branch ends at the final EMPTY_COMPLETIONS.
     */
    public CommandTabCompleter() {
        Main.getPluginCommand("ia").setTabCompleter(this);
        Main.getPluginCommand("iaget").setTabCompleter(this);
        Main.getPluginCommand("iagive").setTabCompleter(this);
        Main.getPluginCommand("iaremove").setTabCompleter(this);
        Main.getPluginCommand("iadrop").setTabCompleter(this);
        Main.getPluginCommand("iarecipe").setTabCompleter(this);
        Main.getPluginCommand("iareload").setTabCompleter(this);
        Main.getPluginCommand("iazip").setTabCompleter(this);
        Main.getPluginCommand("iatexture").setTabCompleter(this);
        Main.getPluginCommand("iaspawntree").setTabCompleter(this);
        Main.getPluginCommand("iaplaytotemanimation").setTabCompleter(this);
        Main.getPluginCommand("iaplayerstat").setTabCompleter(this);
        Main.getPluginCommand("iasha1").setTabCompleter(this);
        Main.getPluginCommand("iacleancache").setTabCompleter(this);
        Main.getPluginCommand("iacustommodeldata").setTabCompleter(this);
        Main.getPluginCommand("iaconfig").setTabCompleter(this);
        Main.getPluginCommand("iaentity").setTabCompleter(this);
        Main.getPluginCommand("iaemote").setTabCompleter(this);
        Main.getPluginCommand("iaplaysound").setTabCompleter(this);
        Main.getPluginCommand("iacolor").setTabCompleter(this);
        Main.getPluginCommand("iadebug").setTabCompleter(this);
        Main.getPluginCommand("iatag").setTabCompleter(this);
        Main.getPluginCommand("iaimage").setTabCompleter(this);
        Main.getPluginCommand("iadisguise").setTabCompleter(this);
        Main.getPluginCommand("iaundisguise").setTabCompleter(this);
    }

    @Override
    public List onTabComplete(@NotNull final CommandSender sender, @NotNull final org.bukkit.command.Command command, @NotNull final String alias, @NotNull final String[] args) {
        // Item, category and entity lookups below read registry data, so nothing is suggested
        // while loading is still in progress.
        if (!ItemRegistry.getInstance().isLoadFinished()) return EMPTY_COMPLETIONS;
        // ia: the first argument offers all category names, unfiltered. The second offers online
        // player names filtered by the typed text.
        if (command.getName().equalsIgnoreCase("ia")) {
            if (args.length == 1) {
                List categories = ItemRegistry.getInstance().itemsAdderData.categories.getCategoryNames();
                if (categories.isEmpty()) return Collections.singletonList("CategoryNotFound");
                return categories;
            } else if (args.length == 2) {
                return playerNameCompletions(args[1], false, sender);
            } else {
                return EMPTY_COMPLETIONS;
            }
        } else if (command.getName().equalsIgnoreCase("iaget")) {
            if (args.length == 1) {
                // The partially typed word is handed to the registry for matching. An empty result
                // becomes the ItemNotFound hint so the player sees why nothing matched.
                List matchedNames = ItemRegistry.getInstance().getItemIds(args[0]);
                if (matchedNames.isEmpty()) return Collections.singletonList("ItemNotFound");
                return matchedNames;
            } else if (args.length == 2) {
                // Fixed stack-size hints; the typed text is ignored and any number can still be
                // entered.
                return Arrays.asList("5", "16", "32", "64");
            } else {
                return EMPTY_COMPLETIONS;
            }
        } else if (command.getName().equalsIgnoreCase("iagive") || command.getName().equalsIgnoreCase("iaremove")) {
            if (args.length == 1) {
                return playerNameCompletions(args[0], false, sender);
            } else if (args.length == 2) {
                List list = ItemRegistry.getInstance().getItemIds(args[1]);
                if (!list.isEmpty()) {
                    return list;
                }
                return Collections.singletonList("ItemNotFound");
            } else if (args.length == 3) {
                return Arrays.asList("5", "16", "32", "64");
            } else if (args.length == 4) {
                return Collections.singletonList("silent");
            } else {
                return EMPTY_COMPLETIONS;
            }
        } else if (command.getName().equalsIgnoreCase("iadrop")) {
            // iadrop takes the item first and the player second, the reverse of iagive.
            if (args.length == 1) {
                List list = ItemRegistry.getInstance().getItemIds(args[0]);
                if (!list.isEmpty()) {
                    return list;
                }
                return Collections.singletonList("ItemNotFound");
            } else if (args.length == 2) {
                return playerNameCompletions(args[1], false, sender);
            } else if (args.length == 3) {
                return Arrays.asList("5", "16", "32", "64");
            } else if (args.length == 4) {
                return Collections.singletonList("silent");
            } else {
                return EMPTY_COMPLETIONS;
            }
        } else if (command.getName().equalsIgnoreCase("iacustommodeldata")) {
            if (args.length == 1) {
                List list = ItemRegistry.getInstance().getItemIds(args[0]);
                if (!list.isEmpty()) {
                    return list;
                }
                return Collections.singletonList("ItemNotFound");
            } else {
                return EMPTY_COMPLETIONS;
            }
        } else if (command.getName().equalsIgnoreCase("iarecipe")) {
            if (args.length == 1) {
                List list = ItemRegistry.getInstance().getItemIds(args[0]);
                if (!list.isEmpty()) {
                    return list;
                }
                return Collections.singletonList("ItemNotFound");
            }
            // The player argument is only completed for senders holding the permission to target
            // others; everyone else gets the blank fallback.
            if (args.length == 2 && PermissionChecks.checkPermission(sender, "ia.user.iarecipe.others")) {
                return playerNameCompletions(args[1], false, sender);
            } else {
                return EMPTY_COMPLETIONS;
            }
        } else if (command.getName().equalsIgnoreCase("iatexture")) {
            if (args.length == 1) {
                // putAll is true here, so "all" is offered ahead of the matching player names.
                return playerNameCompletions(args[0], true, sender);
            } else {
                return EMPTY_COMPLETIONS;
            }
        } else if (command.getName().equalsIgnoreCase("iareload")) {
            if (args.length == 1) {
                return List.of("--scripts-only", "--skip-recipes");
            }
            return EMPTY_COMPLETIONS;
        } else if (command.getName().equalsIgnoreCase("iazip")) {
            // iazip completes an unordered set of flags plus the value after --apply-to. For
            // ["--apply-to", ""] the loop below finds --apply-to just before the current word and
            // returns all/self/none. For ["--uncompressed", "--"] the used set is
            // {--uncompressed}, so only --apply-to and --skip-recipes are offered, in HashSet
            // order.
            List suggestions = new ArrayList();
            // Takes the word being typed; the length check keeps an empty array from throwing.
            String currentArgument = args.length > 0 ? args[args.length - 1] : "";
            Set<String> allOptions = new HashSet<>(Arrays.asList("--uncompressed", "--apply-to", "--skip-recipes"));
            // Exact, case-sensitive membership test that also counts the current word. A fully
            // typed "--skip-recipes" therefore counts as used and is not suggested again.
            Set optionsAlreadyUsed = Arrays.stream(args).filter(allOptions::contains).collect(Collectors.toSet());
            if (currentArgument.startsWith("--")) {
                for (String option : allOptions) {
                    if (option.startsWith(currentArgument) && !optionsAlreadyUsed.contains(option)) {
                        suggestions.add(option);
                    }
                }
                return suggestions;
            }

            // Stops before the last index and only returns when --apply-to sits directly before
            // the current word (index + 1 == args.length - 1).
            for (int index = 0; index < args.length - 1; index++) {
                if (args[index].equalsIgnoreCase("--apply-to") && (index + 1) == (args.length - 1)) {
                    return Arrays.asList("all", "self", "none");
                }
            }
            // The current word does not start with "--", so every flag not yet used is offered
            // regardless of what was typed.
            for (String option : allOptions) {
                if (!optionsAlreadyUsed.contains(option)) {
                    suggestions.add(option);
                }
            }
            return suggestions;
        } else if (command.getName().equalsIgnoreCase("iaspawntree")) {
            if (args.length == 1) {
                List list = ItemRegistry.getInstance().getTreeIds(args[0]);
                if (!list.isEmpty()) {
                    return list;
                }
                return Collections.singletonList("TreeNotFound");
            }
        } else if (command.getName().equalsIgnoreCase("iaplaytotemanimation")) {
            if (args.length == 1) {
                // Sub-ids are drawn only from items based on the totem material, filtered by the
                // typed text.
                List list = ItemRegistry.getInstance().getMaterialSubIds(Material.TOTEM_OF_UNDYING, args[0]);
                if (!list.isEmpty()) {
                    return list;
                }
                return Collections.singletonList("TotemNotFound");
            } else if (args.length == 2) {
                return playerNameCompletions(args[1], false, sender);
            } else if (args.length == 3) {
                return Collections.singletonList("silent");
            } else {
                return EMPTY_COMPLETIONS;
            }
        } else if (command.getName().equalsIgnoreCase("iaplayerstat")) {
            // iaplayerstat layout: action, player, stat name, value.
            if (args.length == 1) {
                return Arrays.asList("read", "write", "increment", "decrement");
            } else if (args.length == 2) {
                return playerNameCompletions(args[1], false, sender);
            } else if (args.length == 3) {
                return ItemRegistry.getInstance().getStatNames(args[2]);
            } else if (args.length == 4) {
                // The action word is compared case-sensitively, so "Write" gets no value hints.
                // read gets a blank entry, the same content as EMPTY_COMPLETIONS.
                if (args[0].equals("write") || args[0].equals("decrement") || args[0].equals("increment")) {
                    return Arrays.asList("0", "5", "10");
                } else if (args[0].equals("read")) {
                    return List.of("");
                } else {
                    return EMPTY_COMPLETIONS;
                }
            } else {
                return EMPTY_COMPLETIONS;
            }
        } else if (command.getName().equalsIgnoreCase("iasha1")) {
            if (args.length == 1) {
                return Arrays.asList("local", "online");
            }
            return EMPTY_COMPLETIONS;
        } else if (command.getName().equalsIgnoreCase("iacleancache")) {
            if (args.length == 1) {
                return Arrays.asList("items", "blocks");
            }
            return EMPTY_COMPLETIONS;
        } else if (command.getName().equalsIgnoreCase("iaconfig")) {
            if (args.length == 1) {
                return Arrays.asList("item", "namespace", "recipes");
            } else if (args.length == 2) {
                // A first word outside these three cases matches no case and drops through to the
                // length-3 check and then to the fallback.
                switch (args[0]) {
                    case "item":
                    case "namespace":
                        return Arrays.asList("delete", "disable");
                    case "recipes":
                        return Arrays.asList("deleteofitem", "disableofitem");
                }
            }
            // The third argument is completed from item ids for item and recipes, and from blocked
            // namespace keys for namespace.
            if (args.length == 3) {
                switch (args[0]) {
                    case "item":
                    case "recipes":
                        List matchedNames = ItemRegistry.getInstance().getItemIds(args[2]);
                        if (!matchedNames.isEmpty()) {
                            return matchedNames;
                        }
                        return Collections.singletonList("ItemNotFound");
                    case "namespace":
                        List suggestions = new LinkedList();
                        // blockedKeys is cast to a string set and matched by substring. For
                        // example, "core" matches any key that contains it anywhere, not only at
                        // the start.
                        for (String namespace : (Set<String>) ItemRegistry.getInstance().blockedKeys) {
                            if (namespace.contains(args[2])) {
                                suggestions.add(namespace);}
                        }
                        if (!suggestions.isEmpty()) {
                            // The linked matches are copied into an ArrayList before being
                            // returned.
                            return new ArrayList(suggestions);}
                        return Collections.singletonList("NamespaceNotFound");
                }
            }
            return EMPTY_COMPLETIONS;
        } else if (command.getName().equalsIgnoreCase("iarename")) {
            return EMPTY_COMPLETIONS;
        } else if (command.getName().equalsIgnoreCase("iaentity") && ItemsAdderSettings.customEntitiesEnabled) {
            if (args.length == 1) {
                // Subcommand names for the first argument; each later argument is handled per
                // subcommand below.
                return Arrays.asList("summon", "anim", "kill", "count", "inspect", "citizens", "summonplayer", "playerskin", "disguise");
            } else if (args.length >= 2) {
                switch (args[0]) {
                    case "disguise":
                        // disguise: entity id, then target player; further arguments break out to
                        // the fallback.
                        if (args.length == 2)
                            return EntityManager.getInstance().findEntityIds(args[1], false);
                        else if (args.length == 3)
                            return playerNameCompletions(args[2], false, sender);
                        break;
                    case "summon":
                        // Suggestions for world and coordinates default to the sender's own
                        // position. A non-player sender gets the origin of the first loaded world
                        // instead. The location is built for every summon completion, including
                        // the entity-id step.
                        Location location;
                        if (sender instanceof Player)
                            location = ((Player) sender).getLocation().clone();
                        else
                            location = new Location(Bukkit.getWorlds().get(0), 0, 0, 0);
                        // Each position in turn suggests one value: argument 3 is the world name,
                        // 4–6 are x, y and z, and 7–8 are yaw and pitch, each formatted by
                        // PathUtils.
                        if (args.length == 2) return EntityManager.getInstance().findEntityIds(args[1], false);
                        else if (args.length == 3)
                            return List.of(location.getWorld().getName());
                        else if (args.length == 4)
                            return List.of(PathUtils.formatNumber(location.getX()));
                        else if (args.length == 5)
                            return List.of(PathUtils.formatNumber(location.getY()));
                        else if (args.length == 6)
                            return List.of(PathUtils.formatNumber(location.getZ()));
                        else if (args.length == 7)
                            return List.of(PathUtils.formatNumber(location.getYaw()));
                        else if (args.length == 8)
                            return List.of(PathUtils.formatNumber(location.getPitch()));
                        break;
                    case "kill":
                        // kill: "all" is always listed first, followed by entity ids matched
                        // against args[1] with the true flag, whatever the argument count.
                        List completions = new ArrayList();
                        completions.add("all");
                        completions.addAll(EntityManager.getInstance().findEntityIds(args[1], true));
                        return completions;
                    case "anim":
                        if (args.length == 2) {
                            return Arrays.asList("play", "pause");
                        } else if (args.length == 3) {
                            if (sender instanceof Player) {
                                // The animation list comes from the renderer nearest the player.
                                // Models in player mode use the shared animation list instead of
                                // their own. Console senders get no list, because the case breaks
                                // out to the fallback.
                                ModeledEntity ModeledEntity = EntityManager.getInstance().getNearestRenderer(((Player) sender).getLocation());
                                if (ModeledEntity == null) return Collections.singletonList("");
                                if (ModeledEntity.getModelData().playerMode) {
                                    return EntityManager.getInstance().getAnimationNames();
                                }
                                return ModeledEntity.getAnimationsNames();
                            }
                        } else if (args.length == 6) {
                            // Fixed hint values for the sixth argument; positions 4 and 5 get
                            // none.
                            return Arrays.asList("0", "1", "2", "3", "4", "5", "6");
                        }
                        break;
                    case "citizens":
                        // citizens <get>
                        if (args.length == 2) {
                            // The NPC list is only read when Citizens is present. "selected" is
                            // offered ahead of the numeric NPC ids.
                            if (Main.citizensPresent) {
                                List<String> out = new ArrayList<>();
                                out.add("selected");
                                out.addAll(CitizensHook.getNpcsIds());
                                return out;
                            } else {
                                return Collections.singletonList("");
                            }
                        }
                        // citizens <get> ?
                        else if (args.length == 3) {
                            return Arrays.asList("model", "clean", "anim", "playerskin");
                        } else {
                            // From the fourth argument on, completion depends on the action word
                            // at args[2], compared case-sensitively.
                            switch (args[2]) {
                                case "model":
                                    // model matches entity ids against args[3] at every later
                                    // position, not only the fourth.
                                    return EntityManager.getInstance().findEntityIds(args[3], true);
                                case "clean":
                                    return EMPTY_COMPLETIONS;
                                case "playerskin":
                                    return Arrays.asList("CITIZENS_SKIN", "https://minesk.in/5f1e7ff6409e428bb500cc9315bf7ffb", "PlayerName");
                                case "anim":
                                    if (args.length == 4) {
                                        return Arrays.asList("play", "pause");
                                    } else if (args.length == 5) {
                                        if (Main.citizensPresent) {
                                            // Animations come from the renderer of the NPC that
                                            // the sender has selected. No renderer yields a blank
                                            // entry; player-mode models use the shared animation
                                            // list.
                                            ModeledEntity ModeledEntity = CitizensHook.getSelectedNpcEntityRenderer(sender);
                                            if (ModeledEntity == null)
                                                return Collections.singletonList("");
                                            if (ModeledEntity.getModelData().playerMode) {
                                                return EntityManager.getInstance().getAnimationNames();
                                            }
                                            return ModeledEntity.getAnimationsNames();
                                        }
                                    } else if (args.length == 6) {
                                        return Arrays.asList("0", "1", "2", "3", "4", "5", "6");
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    // Reuses the location variable declared in the summon case, since both cases
                    // share the switch's scope. The world and coordinate sequence matches summon,
                    // but the second argument offers skin-source hints instead of entity ids.
                    case "summonplayer":
                        if (sender instanceof Player) {
                            location = ((Player) sender).getLocation().clone();
                        } else {
                            location = new Location(Bukkit.getWorlds().get(0), 0, 0, 0);
                        }
                        if (args.length == 2) {
                            return Arrays.asList("https://minesk.in/5f1e7ff6409e428bb500cc9315bf7ffb", "PlayerName");
                        } else if (args.length == 3) {
                            return List.of(location.getWorld().getName());
                        } else if (args.length == 4) {
                            return List.of(PathUtils.formatNumber(location.getX()));
                        } else if (args.length == 5) {
                            return List.of(PathUtils.formatNumber(location.getY()));
                        } else if (args.length == 6) {
                            return List.of(PathUtils.formatNumber(location.getZ()));
                        } else if (args.length == 7) {
                            return List.of(PathUtils.formatNumber(location.getYaw()));
                        } else if (args.length == 8) {
                            return List.of(PathUtils.formatNumber(location.getPitch()));
                        }
                        break;
                    case "playerskin":
                        if (args.length == 2) {
                            return Arrays.asList("https://minesk.in/5f1e7ff6409e428bb500cc9315bf7ffb", "PlayerName");
                        }
                        break;
                }
                // Every subcommand case that breaks instead of returning ends here with the blank
                // fallback.
                return EMPTY_COMPLETIONS;
            }
        } else if (command.getName().equalsIgnoreCase("iaemote") && ItemsAdderSettings.customEntityEmotes) {
            if (!EntityManager.getInstance().hasPlayerModel()) {
                return EMPTY_COMPLETIONS;
            }
            if (args.length == 1) {
                // Animation names are only offered to players; console senders fall through to the
                // fallback.
                if(sender instanceof Player) {
                    return EntityManager.getInstance().getAnimationNames();
                }
            } else if (args.length == 2){
                // Checks the permission directly on the sender instead of through
                // PermissionChecks; without it the player argument gets nothing.
                if (sender.hasPermission("ia.user.iaemote.others"))
                    return playerNameCompletions(args[1], false, sender);
            }
            return EMPTY_COMPLETIONS;
        } else if (command.getName().equalsIgnoreCase("iadisguise") && ItemsAdderSettings.customEntityEmotes) {
            if (args.length == 1) {
                return EntityManager.getInstance().findEntityIds(args[0], false);
            }
        } else if (command.getName().equalsIgnoreCase("iaundisguise")) {
            return EMPTY_COMPLETIONS;
        } else if (command.getName().equalsIgnoreCase("iaplaysound")) {
            // iaplaysound: sound name placeholder, player, then fixed numeric hints for the third
            // and fourth arguments. Only the fourth list includes 0.5.
            if (args.length == 1) {
                return Collections.singletonList("custom_sound_name");
            } else if (args.length == 2) {
                return playerNameCompletions(args[1], false, sender);
            } else if (args.length == 3) {
                return List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
            } else if (args.length == 4) {
                return List.of("0.5", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
            }
        } else if (command.getName().equalsIgnoreCase("iacolor")) {
            if (args.length == 1) {
                // Colour hints in three accepted styles: hex codes, a comma-separated RGB triple
                // and colour names.
                return List.of("#ffffff", "#000000", "#4287f5", "#692fba", "#ba2f41", "#ba802f", "255,0,0", "WHITE", "SILVER", "GRAY", "BLACK", "RED", "MAROON", "YELLOW", "OLIVE", "LIME", "GREEN", "AQUA", "TEAL", "BLUE", "NAVY", "FUCHSIA", "PURPLE", "ORANGE");
            } else if (args.length == 2) {
                return playerNameCompletions(args[1], false, sender);
            }
        } else if (command.getName().equalsIgnoreCase("iadebug")) {
            // iadebug: region, then a world name, then small offsets from -2 to 2 for the third
            // and fourth arguments.
            if (args.length == 1) {
                return Collections.singletonList("region");
            } else if (args.length == 2) {
                return worldNameCompletions();
            } else if (args.length == 3 || args.length == 4) {
                return Arrays.asList("-2", "-1", "0", "1", "2");
            }
            return EMPTY_COMPLETIONS;
        } else if (command.getName().equalsIgnoreCase("iatag")) {
            if (args.length >= 1) {
                // The same three flags are offered at every position, whether or not they were
                // already typed.
                return List.of("show-in-chat", "show-in-console", "pretty-print");
            }
        } else if (command.getName().equalsIgnoreCase("iaimage")) {
            // Image glyph hints require this permission. Without it the branch falls through to
            // the final fallback.
            if (PermissionChecks.checkPermission(sender, "ia.user.image.hints")) {
                return customItemCompletions(sender, args);
            }
        }
        // Shared fallback for unknown commands, gated branches whose setting is off, and argument
        // counts that no branch handles.
        return EMPTY_COMPLETIONS;
    }

    /**
     * Collects online player names that contain startWith, matched case-sensitively by substring.
     * For example, "ste" matches "Forester" but not "Steve"; an empty prefix matches everyone.
     * When putAll is true, "all" is prepended.
     */
    public static List playerNameCompletions(@NotNull String startWith, boolean putAll, CommandSender sender) {
        List found = new ArrayList();
        if (putAll) {
            found.add("all");
        }
        // A player sender only gets names of players they can see, so hidden players are not
        // revealed. Console and other senders get every online player.
        if (sender instanceof Player) {
            Player player = (Player) sender;
            for (Player online : Bukkit.getOnlinePlayers()) {
                if (!player.canSee(online)) continue;
                if (startWith.isEmpty() || online.getName().contains(startWith)) {
                    found.add(online.getName());
                }
            }
        } else {
            for (Player online : Bukkit.getOnlinePlayers()) {
                if (startWith.isEmpty() || online.getName().contains(startWith)) {
                    found.add(online.getName());
                }
            }
        }
        return found;
    }

    /**
     * Lists every loaded world name in Bukkit's order. The typed text is not used for filtering.
     */
    public static List worldNameCompletions() {
        List found = new ArrayList();
        for (World world : Bukkit.getWorlds()) {
            found.add(world.getName());
        }
        return found;
    }

    /**
     * Suggests font-image glyphs, not their ids, for images flagged to appear in commands and
     * allowed by each image's own permission. It reads the last argument as the filter text. An
     * empty word lists every allowed image; otherwise the image id must contain the typed text.
     */
    public static List customItemCompletions(CommandSender sender, String[] args) {
        Collection values = ItemRegistry.getInstance().packGenerator.fontImagesByNamespacedId.values();
        ArrayList fontImages = new ArrayList();
        if (args[args.length - 1].isEmpty()) {
            for (FontImage fontImage : (Collection<FontImage>) values) {
                if (fontImage.isSuggestInCommand() && PermissionChecks.checkPermission(sender, fontImage.getPermission())) {
                    // getGlyph(false) is the text inserted into the chat line when the suggestion
                    // is chosen.
                    fontImages.add(fontImage.getGlyph(false));
                }
            }
        } else {
            for (FontImage fontImage : (Collection<FontImage>) values) {
                if (fontImage.isSuggestInCommand() && fontImage.id.contains(args[args.length - 1])
                        && PermissionChecks.checkPermission(sender, fontImage.getPermission())) {
                    fontImages.add(fontImage.getGlyph(false));
                }
            }
        }
        return fontImages;
    }

}
