// Stand-in helper for the game server: the permission checks of a player or the console (Permissible).
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.permissions.Permissible;
import org.bukkit.permissions.Permission;

/**
 * Operator flag plus explicitly set nodes. A node nobody set takes the default of its registered
 * Permission (plugin.yml or addPermission), else it is granted to operators only.
 */
public class PermissionHolder implements Permissible {
    private final Map<String, Boolean> nodes = new ConcurrentHashMap<>();
    private volatile boolean op;

    public PermissionHolder(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String name) {
        String node = name.toLowerCase(java.util.Locale.ROOT);
        Boolean set = nodes.get(node);
        if (set != null) return set;
        Permission perm = Bukkit.getPluginManager().getPermission(node);
        return perm != null ? perm.getDefault().getValue(op) : op;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        op = value;
    }

    /** Sets a node explicitly (true or false); null removes it. */
    public void setPermission(String name, Boolean value) {
        String node = name.toLowerCase(java.util.Locale.ROOT);
        if (value == null) nodes.remove(node);
        else nodes.put(node, value);
    }
}
