// Stand-in for Denizen (com.denizenscript): bad arguments to a script command.
package com.denizenscript.denizencore.exceptions;

public class InvalidArgumentsException extends Exception {
    public InvalidArgumentsException(String message) {
        super(message);
    }
}
