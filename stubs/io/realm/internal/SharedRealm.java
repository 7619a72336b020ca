// Stand-in for io.realm.internal.SharedRealm (Realm Java 3.x, not served here): one Realm file, kept in memory for the life of the process.
package io.realm.internal;

import io.realm.RealmModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SharedRealm {

    private static final Map<String, SharedRealm> FILES = new HashMap<>();

    // Schema version of the file; -1 while the file has not been created.
    public long version = -1;

    // Rows by class name, in insertion order.
    private final Map<String, List<RealmModel>> tables = new HashMap<>();

    public static synchronized SharedRealm getInstance(String path) {
        SharedRealm sharedRealm = FILES.get(path);
        if (sharedRealm == null) {
            sharedRealm = new SharedRealm();
            FILES.put(path, sharedRealm);
        }
        return sharedRealm;
    }

    public static synchronized boolean delete(String path) {
        return FILES.remove(path) != null;
    }

    // Null when the file has no such class.
    public List<RealmModel> getTable(String className) {
        return tables.get(className);
    }

    public List<RealmModel> createTable(String className) {
        List<RealmModel> table = tables.get(className);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(className, table);
        }
        return table;
    }
}
