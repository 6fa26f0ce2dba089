// Stand-in for MythicMobs (io.lumine.mythic): what a drop is generated for.
package io.lumine.mythic.api.drops;

public class DropMetadata {
}
