// Stand-in for Denizen (com.denizenscript): bad arguments found while a script command runs.
package com.denizenscript.denizencore.exceptions;

public class InvalidArgumentsRuntimeException extends RuntimeException {
    public InvalidArgumentsRuntimeException(String message) {
        super(message);
    }
}
