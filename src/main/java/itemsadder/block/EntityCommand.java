/*
 * Dispatches the entity subcommands on the first argument. These cover Citizens NPC model,
 * animation and skin control; summoning modeled and player-shaped entities; killing, counting and
 * paged inspection of live renderers; animation and skin changes on the nearest renderer; and
 * disguise through EntityManager's emote calls. The Citizens branch runs first and returns on each
 * action it recognises. Anything else falls through to the generic chain, and unmatched input ends
 * in sendUsage. Inspect state lives in two per-sender maps that a repeating timer clears, so each
 * inspect call rebuilds a missing session before reading it.
 */
package itemsadder.block;

import com.google.common.collect.ImmutableList;

import dev.lone.itemsadder.Core.OtherPlugins.Citizens.CitizensHook;
import dev.lone.itemsadder.Core.OtherPlugins.Citizens.CustomEntityTrait;
import dev.lone.itemsadder.Main;

import java.util.HashMap;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class EntityCommand implements CommandExecutor
{
    /**
     * Per-sender renderer list stored when an inspect session starts; later pages are read from
     * this stored list. It is keyed by the sender object, so each player and the console have
     * separate sessions.
     */
    HashMap<CommandSender, ImmutableList<ModeledEntity>> inspectLists = new HashMap<>();
    /**
     * Zero-based page index per sender, kept in step with inspectLists; the timer clears both maps
     * together.
     */
    HashMap<CommandSender, Integer> inspectPages = new HashMap<>();

    public EntityCommand()
    {
        // Drops all inspect sessions every 5 minutes
        SchedulerUtils.runTimerConsumer((c) ->
        {
            inspectLists.clear();
            inspectPages.clear();
        }, 0, 20 * 60 * 5);

        Main.getPluginCommand("iaentity").setExecutor(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] args)
    {
        if (!ItemsAdderSettings.customEntitiesEnabled)
        {
            PluginLogger.sendLocalized(sender, "custom-entities-disabled");
            return true;
        }

        CustomEntityTrait citizenTrait = null;

        // Citizens handling needs an NPC selector and an action. When hasNonEmptyArgs rejects 3 or
        // the first word differs, control drops to the generic subcommands below.
        if (BaseCommand.hasNonEmptyArgs(3, args) && args[0].equals("citizens"))
        {
            String citizenArg = args[1];
            NPC npc = null;
            // "selected" uses the sender's current Citizens selection and a numeric argument is
            // looked up by id. Any other text leaves npc null and is reported as no NPC selected.
            if (citizenArg.equals("selected"))
            {
                npc = CitizensAPI.getDefaultNPCSelector().getSelected(sender);
            }
            else if (PathUtils.isInteger(citizenArg))
            {
                npc = CitizensAPI.getNPCRegistry().getById(PathUtils.parseIntOr(citizenArg, 0));
            }

            if (npc == null)
            {
                PluginLogger.sendLocalized(sender, "no-npc-selected");
                return true;
            }

            if (args[2].equals("model"))
            {
                if (args.length < 4)
                {
                    sendUsage(sender);
                    return true;
                }
                // An unknown model id ends the command without a message.
                if (!hasEntity(args[3]))
                    return true;

                // An NPC without the trait gets a freshly injected one and the model is applied
                // with true. An NPC that already has the trait gets the model applied with false.
                // Either way saveAll(true) then persists the change.
                citizenTrait = npc.getTraitNullable(CustomEntityTrait.class);
                if (citizenTrait == null)
                {
                    citizenTrait = CustomEntityTrait.inject(npc);

                    citizenTrait.applyModel(args[3], true);
                }
                else
                {
                    citizenTrait.applyModel(args[3], false);
                }

                CitizensHook.saveAll(true);
                return true;

            }
            else if (args[2].equals("clean"))
            {
                // Without the trait there is nothing to detach and the command ends quietly.
                // Otherwise the renderer is stopped before the trait is removed, then the NPC is
                // respawned and Citizens reloaded.
                citizenTrait = npc.getTraitNullable(CustomEntityTrait.class);
                if (citizenTrait != null)
                {
                    EntityManager.getInstance().stopRenderer(citizenTrait.getRenderer(), false, false);

                    npc.removeTrait(CustomEntityTrait.class);
                    CitizensHook.respawn(npc);
                    CitizensHook.reload();
                }
                return true;

            }
            else
            {
                citizenTrait = npc.getTraitNullable(CustomEntityTrait.class);
                // renderDontSet is true when the NPC has no trait yet. The anim action needs an
                // existing trait, while playerskin can create one.
                boolean renderDontSet = citizenTrait == null;

                if (args[2].equals("anim"))
                {
                    if (renderDontSet)
                    {
                        PluginLogger.sendLocalized(sender, "no-npc-selected");
                        return true;
                    }

                    // Usage is shown for "anim" alone, or for "anim play" without an animation
                    // name. Any fourth word other than play pauses, e.g. "citizens 3 anim stop"
                    // pauses the NPC.
                    if (args.length < 4 || (args[3].equals("play") && args.length < 5))
                    {
                        sendUsage(sender);
                        return true;
                    }

                    if (args[3].equals("play"))
                    {
                        int repeatCount = 0;
                        // The repeat count is read only when exactly six arguments are given. An
                        // absent or non-numeric value gives 0.
                        if (args.length == 6)
                        {
                            repeatCount = PathUtils.parseIntOr(args[5], 0);
                        }
                        citizenTrait.playAnim(args[4], repeatCount);
                    }
                    else
                        citizenTrait.pauseAnim();

                    CitizensHook.saveAll(true);
                    return true;
                }

                if (args[2].equals("playerskin"))
                {
                    if (args.length < 4)
                    {
                        sendUsage(sender);
                        return true;
                    }
                    // An NPC without the trait gets one injected and set up as a player model with
                    // the given skin; an existing trait only swaps the skin.
                    if (citizenTrait == null)
                    {
                        citizenTrait = CustomEntityTrait.inject(npc);
                        citizenTrait.initPlayerModel(args[3]);
                    }
                    else
                        citizenTrait.changePlayerSkin(args[3]);

                    CitizensHook.saveAll(true);
                    return true;
                }
            }

        }

        // Also reached by a Citizens command with an unrecognised action. args[0] is then
        // "citizens", matches nothing below and ends in sendUsage.
        if (args.length > 0)
        {
            if (args[0].equals("summon"))
            {
                if (args.length == 1)
                {
                    sendUsage(sender);
                }
                else
                {
                    String entity = args[1];
                    if (!hasEntity(entity))
                    {
                        PluginLogger.sendLocalizedWith(sender, "unknown-entity", s -> s.replace("{entity}", entity));
                        return true;
                    }

                    // With six or more arguments the world and x, y, z must all be valid, or usage
                    // is shown and nothing spawns. Example: "summon ns:mob world 10 64 -5" spawns
                    // at (10, 64, -5) with yaw and pitch 0.
                    if (args.length >= 6)
                    {
                        if (!PathUtils.isFloat(args, 3) || !PathUtils.isFloat(args, 4) || !PathUtils.isFloat(args, 5))
                        {
                            sendUsage(sender);
                            return true;
                        }

                        World world = Bukkit.getWorld(args[2]);
                        if (world == null)
                        {
                            sendUsage(sender);
                            return true;
                        }
                        Location loc = new Location(world, Float.parseFloat(args[3]), Float.parseFloat(args[4]), Float.parseFloat(args[5]));
                        // Yaw and pitch are applied only when both parse. Otherwise usage is
                        // shown, but the entity is still spawned at x, y, z.
                        if (args.length >= 7)
                        {
                            if (PathUtils.isFloat(args, 6) && PathUtils.isFloat(args, 7))
                            {
                                loc.setYaw(Float.parseFloat(args[6]));
                                loc.setPitch(Float.parseFloat(args[7]));
                            }
                            else
                                sendUsage(sender);
                        }
                        EntityManager.getInstance().spawnAtLocation(entity, loc, true);
                        return true;
                    }

                    // With fewer than six arguments the entity spawns at the player's position.
                    // Cloning lets yaw and pitch be zeroed without touching the player's Location,
                    // so the entity faces a fixed direction. A console sender in this case gets
                    // neither a spawn nor a message.
                    if (sender instanceof Player)
                    {
                        Location loc = ((Player) sender).getLocation().clone();
                        loc.setYaw(0);
                        loc.setPitch(0);
                        EntityManager.getInstance().spawnAtLocation(entity, loc, true);
                    }

                }
                return true;
            }

            if (args[0].equals("summonplayer"))
            {
                // The optional second argument is passed to spawnWithSkinAt as the name; without
                // it the name is null.
                String name = args.length >= 2 ? args[1] : null;

                // Uses the same location parsing as summon: world in the third argument, then x,
                // y, z, with optional yaw and pitch last.
                if (args.length >= 5)
                {
                    if (!PathUtils.isFloat(args, 3) || !PathUtils.isFloat(args, 4) || !PathUtils.isFloat(args, 5))
                    {
                        sendUsage(sender);
                        return true;
                    }

                    World world = Bukkit.getWorld(args[2]);
                    if (world == null)
                    {
                        sendUsage(sender);
                        return true;
                    }
                    Location loc = new Location(world, Float.parseFloat(args[3]), Float.parseFloat(args[4]), Float.parseFloat(args[5]));
                    if (args.length >= 7)
                    {
                        if (PathUtils.isFloat(args, 6) && PathUtils.isFloat(args, 7))
                        {
                            loc.setYaw(Float.parseFloat(args[6]));
                            loc.setPitch(Float.parseFloat(args[7]));
                        }
                        else
                            sendUsage(sender);
                    }
                    // Always spawns the fixed "_iainternal:player" entity. A console sender
                    // without coordinates gets usage instead.
                    EntityManager.getInstance().spawnWithSkinAt("_iainternal:player", name, loc, true, false, false);
                }
                else if (sender instanceof Player)
                {
                    Location loc = ((Player) sender).getLocation().clone();
                    loc.setYaw(0);
                    loc.setPitch(0);
                    EntityManager.getInstance().spawnWithSkinAt("_iainternal:player", name, loc, true, false, false);
                }
                else
                {
                    sendUsage(sender);
                }

                return true;
            }

            if (args[0].equals("kill"))
            {
                if (args.length > 1)
                {
                    // amount counts only renderers actually stopped, so NPC-owned renderers are
                    // left out of the reported total.
                    int amount = 0;
                    if (args[1].equals("all"))
                    {
                        for (ModeledEntity renderer : EntityManager.getInstance().getRenderers())
                        {
                            // citizensPresent is tested first, so CitizensHook is consulted only
                            // when Citizens is loaded. Renderers belonging to NPCs survive a kill.
                            if (Main.citizensPresent && CitizensHook.isNPC(renderer.getNullableEntity()))
                                continue;

                            EntityManager.getInstance().stopRenderer(renderer, true, false);
                            amount++;
                        }

                        PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("custom-entity-kill-all").replace("{amount}", amount + ""));
                        return true;
                    }

                    // An unknown id ends the command without a message.
                    if (!hasEntity(args[1]))
                        return true;

                    for (ModeledEntity renderer : EntityManager.getInstance().getRenderers())
                    {
                        // Matching is by exact namespaced id, so "kill ns:mob" stops every non-NPC
                        // renderer with that id.
                        if (renderer.getNamespacedId().equals(args[1]))
                        {
                            if (Main.citizensPresent && CitizensHook.isNPC(renderer.getNullableEntity()))
                                continue;

                            EntityManager.getInstance().stopRenderer(renderer, true, false);
                            amount++;
                        }
                    }

                    PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("custom-entity-kill").replace("{mob}", args[1]).replace("{amount}", amount + ""));
                    return true;
                }
            }
            else if (args[0].equals("count"))
            {
                // Three maps keyed by namespaced id hold the instance count, the summed bone count
                // and the bone count of the first renderer seen. Example: two "ns:golem" renderers
                // with 12 bones each print "ns:golem x2 (x12 bones | total x24 bones)".
                HashMap<String, Integer> result = new HashMap<>();
                HashMap<String, Integer> totalBones = new HashMap<>();
                HashMap<String, Integer> firstBones = new HashMap<>();

                ModeledEntity renderer;
                for (ModeledEntity modeledEntity : EntityManager.getInstance().getRenderers())
                {
                    renderer = modeledEntity;
                    result.merge(renderer.getNamespacedId(), 1, Integer::sum);
                    totalBones.merge(renderer.getNamespacedId(), renderer.bonesByName.size(), Integer::sum);
                    if (!firstBones.containsKey(renderer.getNamespacedId()))
                        firstBones.put(renderer.getNamespacedId(), renderer.bonesByName.size());
                }

                // HashMap iteration has no fixed order, so the lines may come out in a different
                // order between calls.
                result.forEach((k, v) -> sender.sendMessage(ChatColor.YELLOW + k + ChatColor.GRAY + " x" + v + " (x" + firstBones.get(k) + " bones | total x" + totalBones.get(k) + " bones)"));
                return true;

            }
            else if (args[0].equals("inspect"))
            {
                if (args.length > 1)
                {
                    // next and prev only move an existing page. With no session the maps stay
                    // unchanged and the block below starts a fresh one at page 0. Any other second
                    // word redisplays the current page.
                    if (args[1].equals("next"))
                    {
                        if (inspectPages.containsKey(sender))
                        {
                            inspectPages.merge(sender, 1, Integer::sum);
                        }
                    }
                    else if (args[1].equals("prev"))
                    {
                        if (inspectPages.containsKey(sender))
                        {
                            // The merge function clamps at zero, so prev on page 0 stays on page
                            // 0.
                            inspectPages.merge(sender, -1, (oldValue, newValue) -> Math.max((oldValue + newValue), 0));
                        }
                    }
                }
                else
                {
                    // A bare inspect always starts over at page 0 with a newly fetched renderer
                    // list.
                    inspectLists.put(sender, EntityManager.getInstance().getRenderers());
                    inspectPages.put(sender, 0);
                }

                // The session may have been dropped by the periodic cleanup: start a new one
                if (!inspectPages.containsKey(sender) || !inspectLists.containsKey(sender))
                {
                    inspectLists.put(sender, EntityManager.getInstance().getRenderers());
                    inspectPages.put(sender, 0);
                }

                int limitPerPage = 5;
                Integer page = inspectPages.get(sender);
                ImmutableList<ModeledEntity> entityRenderers = inspectLists.get(sender);
                // Example: page 2 with 5 per page shows indices 10 to 14, or fewer when the list
                // is shorter.
                int firstIndex = page * limitPerPage;

                for (int i = firstIndex; i < firstIndex + limitPerPage && i < entityRenderers.size(); ++i)
                {
                    ModeledEntity renderer = entityRenderers.get(i);
                    // Each line shows the id. Hovering reveals the id, coordinates and current
                    // animation name, and clicking runs a vanilla tp to the renderer's block
                    // coordinates.
                    sender.spigot().sendMessage(ComponentConverter.toBungee(
                      ComponentConverter.fromLegacy(ChatColor.YELLOW + renderer.getNamespacedId())
                        .hoverEvent(HoverEvent.showText(ComponentConverter.fromLegacy(renderer.getNamespacedId() + "\n" + "Loc: " + LocationFormatter.formatCoords(renderer.getLocation()) + "\n" + "Anim: " + renderer.getAnimator().getNameOrDefault("none") + "\n" + ChatColor.GRAY + "Click to teleport")))
                        .clickEvent(ClickEvent.clickEvent(ClickEvent.Action.RUN_COMMAND, "/minecraft:tp " +
                          renderer.getLocation().getBlockX() + " " + renderer.getLocation().getBlockY() + " " + renderer.getLocation().getBlockZ() + " ")))
                    );
                }

                // At most one navigation link is shown. next appears whenever more entries follow;
                // prev appears only when none follow and the page is not the first. Example: with
                // 12 renderers, page 1 (indices 5-9) offers next and page 2 offers prev.
                if (firstIndex + limitPerPage < entityRenderers.size())
                {
                    sender.spigot().sendMessage(ComponentConverter.toBungee(
                     ComponentConverter.fromLegacy("Next page ->")
                        .clickEvent(ClickEvent.clickEvent(ClickEvent.Action.RUN_COMMAND, "/iaentity inspect next"))));
                }
                else if (page > 0)
                {
                    sender.spigot().sendMessage(ComponentConverter.toBungee(
                      ComponentConverter.fromLegacy("<- Prev page")
                        .clickEvent(ClickEvent.clickEvent(ClickEvent.Action.RUN_COMMAND, "/iaentity inspect prev"))));
                }

                return true;
            }

            if (args[0].equals("anim"))
            {
                if (sender instanceof Player)
                {
                    Location loc = ((Player) sender).getLocation();
                    ModeledEntity renderer;
                    // "anim" alone or "anim play" without a name shows usage; pause and stop need
                    // only two arguments.
                    if (args.length < 2 || (args[1].equals("play") && args.length < 3))
                    {
                        sendUsage(sender);
                        return true;
                    }
                    switch (args[1])
                    {
                        case "play":
                            // Acts on the renderer nearest the player. Player models change
                            // animation through EntityManager.switchAnimation, while others call
                            // playAnimation directly.
                            renderer = EntityManager.getInstance().getNearestRenderer(loc);
                            if (renderer != null)
                            {
                                String anim = args[2];
                                if (renderer.isPlayer)
                                    EntityManager.switchAnimation(renderer, anim);
                                else
                                    renderer.playAnimation(anim);
                            }
                            else
                                PluginLogger.sendLocalized(sender, "no-near-entity-found");

                            break;
                        case "pause":
                        // pause and stop share one path that pauses the nearest renderer's
                        // animator. Any other action word does nothing.
                        case "stop":
                        {
                            renderer = EntityManager.getInstance().getNearestRenderer(loc);
                            if (renderer != null)
                            {
                                renderer.getAnimator().pause();
                            }
                            else
                                PluginLogger.sendLocalized(sender, "no-near-entity-found");

                            break;
                        }
                        default:
                    }
                }
                else
                {
                    // warnLocalized takes no sender argument, so the sender is not passed the
                    // warning by this call.
                    PluginLogger.warnLocalized("command-ingame-only");
                }

                return true;
            }

            if (args[0].equals("playerskin"))
            {
                if (args.length < 2)
                {
                    sendUsage(sender);
                    return true;
                }
                if (sender instanceof Player)
                {
                    Location loc = ((Player) sender).getLocation();
                    ModeledEntity renderer = EntityManager.getInstance().getNearestRenderer(loc);
                    if (renderer != null)
                    {
                        // Changes the skin of the nearest renderer of any kind, passing the
                        // argument through unchanged.
                        renderer.changePlayerSkin(args[1]);
                        PluginLogger.sendLocalized(sender, "skin-changed");
                    }
                    else
                        PluginLogger.sendLocalized(sender, "no-near-entity-found");
                }
                else
                    PluginLogger.warnLocalized("command-ingame-only");

                return true;
            }

            if (args[0].equals("disguise"))
            {
                if (args.length == 1)
                {
                    sendUsage(sender);
                    return true;
                }
                else
                {
                    String entityId = args[1];
                    if (!hasEntity(entityId))
                    {
                        PluginLogger.sendLocalizedWith(sender, "unknown-entity", s -> s.replace("{entity}", entityId));
                        return true;
                    }

                    // The target is the named player when a third argument is given, otherwise the
                    // sender. A console sender without a name reaches the null check and gets the
                    // in-game-only message.
                    Player bukkitPlayer = null;
                    if (args.length >= 3)
                    {
                        bukkitPlayer = Bukkit.getPlayer(args[2]);
                        if (bukkitPlayer == null)
                        {
                            PluginLogger.sendLocalizedWith(sender, "player-not-found", s -> s.replace("{player}", args[2]));
                            return true;
                        }
                    }
                    else if (sender instanceof Player)
                    {
                        bukkitPlayer = (Player) sender;
                    }
                    if (bukkitPlayer == null)
                    {
                        PluginLogger.sendPrefixed(sender, Main.langFile.getMessage("command-ingame-only"));
                        return true;
                    }
                    // Disguising plays the entity as a forced emote on the player, and a false
                    // result is reported as disguise-failed.
                    if (!EntityManager.getInstance().playEmoteForced(bukkitPlayer, entityId))
                    {
                        PluginLogger.sendLocalizedWith(sender, "disguise-failed", s -> s.replace("{entity}", entityId));
                        return true;
                    }
                    return true;
                }
            }
            else if (args[0].equals("undisguise"))
            {
                if (args.length == 1)
                {
                    sendUsage(sender);
                    return true;
                }
                // A player name is always required here; a bare undisguise shows usage.
                Player player = Bukkit.getPlayer(args[1]);
                if (player == null)
                {
                    PluginLogger.sendLocalizedWith(sender, "player-not-found", s -> s.replace("{player}", args[1]));
                    return true;
                } else
                {
                    // A false result from stopEmote is reported with the not-disguised message.
                    if (!EntityManager.getInstance().stopEmote(player))
                    {
                        PluginLogger.sendLocalizedWith(sender, "undisguise-failed-player-not-digsuised", s -> s.replace("{player}", player.getName()));
                        return true;
                    }
                    return true;
                }
            }
        }

        // Reached by empty arguments, by "kill" with no target and by any unknown subcommand.
        sendUsage(sender);
        return true;
    }

    /**
     * Exact membership test against listEntityIds(false), shared by summon, kill, disguise and the
     * Citizens model action.
     */
    public static boolean hasEntity(String id)
    {
        return EntityManager.getInstance().listEntityIds(false).contains(id);
    }

    /**
     * Prints the full help list to the sender. Callers return true afterwards, so Bukkit's own
     * usage text is never shown.
     */
    private void sendUsage(CommandSender sender)
    {
        sender.sendMessage(ChatColor.YELLOW + "Command usage:");
        sender.sendMessage(ChatColor.YELLOW + "   /iaentity disguise <name> [player] - Disguise as an entity");
        sender.sendMessage(ChatColor.YELLOW + "   /iaentity undisguise [player] - Undisguise yourself or another player");
        sender.sendMessage(ChatColor.YELLOW + "   /iaentity summon <name> - Spawns a new entity");
        sender.sendMessage(ChatColor.YELLOW + "   /iaentity summon <name> [world] [x] [y] [z] [yaw] [pitch] - Spawns a new entity at specific location");
        sender.sendMessage(ChatColor.YELLOW + "   /iaentity summonplayer <name> - Spawns a new player entity");
        sender.sendMessage(ChatColor.YELLOW + "   /iaentity summonplayer <name> [world] [x] [y] [z] [yaw] [pitch] - Spawns a new player entity at specific location");
        sender.sendMessage(ChatColor.YELLOW + "   /iaentity playerskin <name|url|skin id> - Change skin of the nearest player entity");
        sender.sendMessage(ChatColor.YELLOW + "   /iaentity anim <play|pause> <animation> [repeatCount] - Change/pause nearest entity animation");
        sender.sendMessage(ChatColor.YELLOW + "   /iaentity kill <name|all> - Kills all entities or all entities of a type");
        sender.sendMessage(ChatColor.YELLOW + "   /iaentity count - Counts all entities");
        sender.sendMessage(ChatColor.YELLOW + "   /iaentity inspect [prev|next] - Get paged info about spawned custom entities");
        sender.sendMessage(ChatColor.YELLOW + "   /iaentity citizens <id|selected> model <model> - Change model of a Citizens NPC");
        sender.sendMessage(ChatColor.YELLOW + "   /iaentity citizens <id|selected> clean - Detach ItemsAdder from a Citizens NPC");
        sender.sendMessage(ChatColor.YELLOW + "   /iaentity citizens <id|selected> playerskin <name|url|skin id> - Change player skin of a Citizen NPC");
    }
}
