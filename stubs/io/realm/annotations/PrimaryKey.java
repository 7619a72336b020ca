// Stand-in for io.realm.annotations.PrimaryKey (Realm Java 3.x, not served here); kept at run time so
// the stand-in mediator reads each model's key from it, as the generated one does at build time.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
