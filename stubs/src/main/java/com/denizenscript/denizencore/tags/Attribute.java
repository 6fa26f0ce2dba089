// Stand-in for Denizen (com.denizenscript): the tag being read.
package com.denizenscript.denizencore.tags;

public class Attribute {
    private final String name;

    public Attribute(String name) {
        this.name = name;
    }

    public void echoError(String message) {
        System.out.println("[Denizen] Error in tag " + name + ": " + message);
    }
}
