/*
 * Defines the Denizen set_custom_block command, which turns one or more blocks into a custom
 * block. parseArgs sorts script arguments into a location list and a namespaced ID and requires
 * both; execute reads them back, resolves the ID to a placeable block once, and places its default
 * state at each location. For example, a list of two locations followed by myns:ruby_block places
 * that block at both spots.
 */
package dev.lone.itemsadder.Core.OtherPlugins.Denizen;

import com.denizenscript.denizen.objects.LocationTag;
import com.denizenscript.denizen.objects.MaterialTag;
import com.denizenscript.denizencore.exceptions.InvalidArgumentsException;
import com.denizenscript.denizencore.exceptions.InvalidArgumentsRuntimeException;
import com.denizenscript.denizencore.objects.Argument;
import com.denizenscript.denizencore.objects.core.ElementTag;
import com.denizenscript.denizencore.objects.core.ListTag;
import com.denizenscript.denizencore.objects.properties.PropertyParser;
import com.denizenscript.denizencore.scripts.ScriptEntry;
import com.denizenscript.denizencore.scripts.commands.AbstractCommand;
import com.denizenscript.denizencore.utilities.debugging.Debug;

import itemsadder.block.ItemRegistry;
import itemsadder.block.PlacedCustomBlock;

import java.util.List;

public class SetCustomBlock extends AbstractCommand {

    // <--[command]
    // @Name set_custom_block
    // @Syntax set_custom_block [<location>|...] [<namespaced_id>]
    // @Required 1
    // @Short Change blocks to an ItemAdder custom block.
    // @Group block
    //
    // @Description
    // Set one or multiple blocks to an ItemAdder custom block.
    //
    // @Tags
    // <LocationTag.is_ia_block>
    // <LocationTag.ia_namespaced_id>
    // -->

    public SetCustomBlock() {
        setName("set_custom_block");
        setSyntax("set_custom_block [<location>|...] [<namespaced_id>]");
        // Denizen's own count check allows one or two arguments, but parseArgs then rejects any
        // call lacking either value.
        setRequiredArguments(1, 2);
        isProcedural = false;
        this.allowedDynamicPrefixes = true;
    }

    public void addCustomTabCompletions(TabCompletionsBuilder tab) {
        // Tab completion offers the mechanism names of MaterialTag properties.
        tab.add(PropertyParser.propertiesByClass.get(MaterialTag.class).propertiesByMechanism.keySet());
    }

    @Override
    public void parseArgs(ScriptEntry scriptEntry) throws InvalidArgumentsException {
        for (Argument arg : scriptEntry) {
            // The first argument that parses as a location list fills locations; non-location
            // entries are filtered out of it.
            if (!scriptEntry.hasObject("locations") && arg.matchesArgumentList(LocationTag.class)) {
                scriptEntry.addObject("locations", arg.asType(ListTag.class).filter(LocationTag.class, scriptEntry));
            } else if (!scriptEntry.hasObject("namespaced_id")) {
                scriptEntry.addObject("namespaced_id", new ElementTag(arg.getRawValue()));
            } else {
                // Arguments beyond one list and one ID are reported as unhandled rather than
                // failing.
                arg.reportUnhandled();
            }
        }
        if (!scriptEntry.hasObject("locations")) {
            throw new InvalidArgumentsException("You must specify a location!");
        }
        if (!scriptEntry.hasObject("namespaced_id")) {
            throw new InvalidArgumentsException("You must specify a namespaced_id!");
        }
    }

    @Override
    public void execute(ScriptEntry scriptEntry) {
        ElementTag namespacedID = scriptEntry.getElement("namespaced_id");
        @SuppressWarnings("unchecked")
        List<LocationTag> locations = (List<LocationTag>) scriptEntry.getObject("locations");
        if (scriptEntry.dbCallShouldDebug()) {
            Debug.report(scriptEntry, getName(), db("locations", locations), namespacedID);
        }
        // Resolving the ID before the loop means an unknown ID throws before any block changes.
        PlacedCustomBlock block = ItemRegistry.getInstance().getBlockItemById(namespacedID.asString());
        if (block == null) {
            throw new InvalidArgumentsRuntimeException("Not a custom ItemAdder block: " + namespacedID.asString());
        }
        for (LocationTag location : locations) {
            // Each location is placed independently; an empty list changes nothing.
            block.placeDefault(location.getBlock());
        }
    }
}
