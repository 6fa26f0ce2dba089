// Stand-in for Skript (ch.njol.skript): documentation annotation.
package ch.njol.skript.doc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Examples {
    String[] value();
}
