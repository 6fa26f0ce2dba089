// Stand-in for Denizen (com.denizenscript): a value in a script.
package com.denizenscript.denizencore.objects;

public interface ObjectTag {
}
