// Stand-in for Denizen (com.denizenscript): a list value, written "a|b|c".
package com.denizenscript.denizencore.objects.core;

import com.denizenscript.denizencore.objects.Argument;
import com.denizenscript.denizencore.objects.ObjectTag;
import com.denizenscript.denizencore.scripts.ScriptEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListTag extends ArrayList<String> implements ObjectTag {
    public ListTag(String raw) {
        super(Arrays.asList(raw.split("\\|")));
    }

    public <T extends ObjectTag> List<T> filter(Class<T> type, ScriptEntry entry) {
        List<T> result = new ArrayList<>();
        for (String value : this) {
            result.add(new Argument(value).asType(type));
        }
        return result;
    }
}
