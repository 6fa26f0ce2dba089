/*
 * Source-retained annotation carrying one text value, empty unless set.
 */
package itemsadder.block;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Label {
	String text() default "";
}
