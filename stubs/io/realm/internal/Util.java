// Stand-in for io.realm.internal.Util (Realm Java 3.x, not served here).
package io.realm.internal;

import io.realm.s;

public class Util {

    // getOriginalModelClass: the stand-in makes no proxy subclasses, so a model's class is its own.
    public static Class<? extends s> c(Class<? extends s> clazz) {
        return clazz;
    }
}
