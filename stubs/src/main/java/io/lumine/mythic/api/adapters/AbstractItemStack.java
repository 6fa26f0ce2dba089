// Stand-in for MythicMobs (io.lumine.mythic): an item stack as MythicMobs names it.
package io.lumine.mythic.api.adapters;

public interface AbstractItemStack {
}
