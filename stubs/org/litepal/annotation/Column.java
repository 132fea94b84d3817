// Stand-in for LitePal (org.litepal), written for this project: column options read by org.litepal.crud.Mapper.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /** UNIQUE column. */
    boolean unique() default false;

    /** The column's DEFAULT (empty: none). */
    String defaultValue() default "";

    /** Not a column at all. */
    boolean ignore() default false;

    /** false: NOT NULL column. */
    boolean nullable() default true;
}
