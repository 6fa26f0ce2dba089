/*
 * Holds one raw HashMap field, created empty; the class has no methods.
 */
package itemsadder.block;

import java.util.HashMap;
import java.util.Map;

public class NameCache {
    Map cache = new HashMap();

    public NameCache() {
    }
}
