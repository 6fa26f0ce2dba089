// Stand-in for MMOItems (net.Indyuce.mmoitems): an item type, e.g. SWORD.
package net.Indyuce.mmoitems.api;

public class Type {
    private final String id;

    public Type(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
