// Stand-in for the afinal library's @ViewInject: marks a field that FinalActivity fills with findViewById(id).
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    /**
     * Only id here, while afinal's ViewInject also names click, long-click, item-click,
     * item-long-click and select handler methods.
     */
    int id();
}
