// Stand-in for MythicMobs (io.lumine.mythic): a drop that gives an item.
package io.lumine.mythic.api.drops;

import io.lumine.mythic.api.adapters.AbstractItemStack;

public interface IItemDrop {
    AbstractItemStack getDrop(DropMetadata data, double amount);
}
