// Stand-in for the sibling module's SingletonBean, written from this project's calls: marks a class whose
// one instance WTCAppContextHelper hands out.
package kd.wtc.wtbs.common.bean.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SingletonBean {
}
