// Stand-in for io.realm.RealmSchema (Realm Java 3.x, not served here): the classes of a Realm file.
package io.realm;

import io.realm.internal.SharedRealm;

public class RealmSchema {

    private final SharedRealm sharedRealm;

    RealmSchema(SharedRealm sharedRealm) {
        this.sharedRealm = sharedRealm;
    }

    public RealmObjectSchema create(String className) {
        sharedRealm.createTable(className);
        return new RealmObjectSchema();
    }
}
