// Stand-in for io.realm.DynamicRealm (Realm Java 3.x, not served here): a Realm file's objects by class and field name, as a migration sees them.
package io.realm;

import io.realm.internal.SharedRealm;

import java.util.ArrayList;
import java.util.List;

public class DynamicRealm {

    private final SharedRealm sharedRealm;

    DynamicRealm(SharedRealm sharedRealm) {
        this.sharedRealm = sharedRealm;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(sharedRealm);
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        List<RealmModel> table = sharedRealm.getTable(className);
        if (table == null) {
            throw new IllegalArgumentException("Class does not exist in the Realm and cannot be queried: " + className);
        }
        List<DynamicRealmObject> rows = new ArrayList<DynamicRealmObject>();
        for (RealmModel row : table) {
            rows.add(new DynamicRealmObject(row));
        }
        return new RealmQuery<DynamicRealmObject>(table, rows);
    }
}
