// Stand-in for io.realm.internal.Util (Realm Java 3.x, not served here).
package io.realm.internal;

import io.realm.RealmModel;

public class Util {

    // The stand-in makes no proxy subclasses, so a model's class is its own.
    public static Class<? extends RealmModel> getOriginalModelClass(Class<? extends RealmModel> clazz) {
        return clazz;
    }
}
