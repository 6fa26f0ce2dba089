// Stand-in for the slime-world server API (com.infernalsuite.asp): a world kept in the slime format.
package com.infernalsuite.asp.api.world;

public class SlimeWorld {
    private final String name;

    public SlimeWorld(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
