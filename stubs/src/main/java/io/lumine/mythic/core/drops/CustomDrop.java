// Stand-in for MythicMobs (io.lumine.mythic): the holder of a drop another plug-in provides.
package io.lumine.mythic.core.drops;

public class CustomDrop {
    private final String line;

    public CustomDrop(String line) {
        this.line = line;
    }

    public String getLine() {
        return line;
    }
}
