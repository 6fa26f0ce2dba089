// Stand-in for Denizen (com.denizenscript): one argument of a script command.
package com.denizenscript.denizencore.objects;

import com.denizenscript.denizen.objects.LocationTag;
import com.denizenscript.denizencore.objects.core.ElementTag;
import com.denizenscript.denizencore.objects.core.ListTag;

public class Argument {
    private final String raw;

    public Argument(String raw) {
        this.raw = raw;
    }

    public String getRawValue() {
        return raw;
    }

    /** Whether every "|"-separated element reads as the given type (only locations are told apart). */
    public boolean matchesArgumentList(Class<? extends ObjectTag> type) {
        for (String value : raw.split("\\|")) {
            if (type == LocationTag.class && LocationTag.valueOf(value) == null) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T extends ObjectTag> T asType(Class<T> type) {
        if (type == ListTag.class) {
            return (T) new ListTag(raw);
        }
        if (type == LocationTag.class) {
            return (T) LocationTag.valueOf(raw);
        }
        return (T) new ElementTag(raw);
    }

    public void reportUnhandled() {
        System.out.println("[Denizen] Unhandled argument: " + raw);
    }
}
