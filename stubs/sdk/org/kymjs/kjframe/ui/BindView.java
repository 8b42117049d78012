// Stand-in for KJFrame's view binding annotation: KJActivity finds the view with this id for the
// field, and sends its clicks to widgetClick when click is true.
package org.kymjs.kjframe.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {

	int id();

	boolean click() default false;
}
