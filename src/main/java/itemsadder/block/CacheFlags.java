/*
 * Source-retained annotation with flush, compress and validate switches, each true by default.
 */
package itemsadder.block;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CacheFlags {

    boolean flush() default true;

    boolean compress() default true;

    boolean validate() default true;
}
