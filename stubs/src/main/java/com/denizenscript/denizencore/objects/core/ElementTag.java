// Stand-in for Denizen (com.denizenscript): a plain text or number value.
package com.denizenscript.denizencore.objects.core;

import com.denizenscript.denizencore.objects.ObjectTag;

public class ElementTag implements ObjectTag {
    private final String value;

    public ElementTag(String value) {
        this.value = value;
    }

    public ElementTag(boolean value) {
        this(String.valueOf(value));
    }

    public String asString() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
