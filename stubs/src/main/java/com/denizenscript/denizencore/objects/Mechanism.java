// Stand-in for Denizen (com.denizenscript): a mechanism being applied to an object.
package com.denizenscript.denizencore.objects;

public class Mechanism {
    private final String name;

    public Mechanism(String name) {
        this.name = name;
    }

    public void echoError(String message) {
        System.out.println("[Denizen] Error in mechanism " + name + ": " + message);
    }
}
