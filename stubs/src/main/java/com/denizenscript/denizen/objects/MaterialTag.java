// Stand-in for Denizen (com.denizenscript): a material value.
package com.denizenscript.denizen.objects;

import com.denizenscript.denizencore.objects.ObjectTag;

public class MaterialTag implements ObjectTag {
}
