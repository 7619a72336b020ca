// Stand-in for io.realm.Realm (Realm Java 3.x, not served here): opens a Realm file kept in memory, migrating it to the configuration's schema version.
package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.SharedRealm;

import java.util.Collections;
import java.util.List;

public class Realm {

    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final SharedRealm sharedRealm;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration, SharedRealm sharedRealm) {
        this.configuration = configuration;
        this.sharedRealm = sharedRealm;
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        SharedRealm sharedRealm = SharedRealm.getInstance(configuration.path);
        synchronized (sharedRealm) {
            if (sharedRealm.version < 0) {
                for (Class<? extends RealmModel> clazz : configuration.mediator.getModelClasses()) {
                    sharedRealm.createTable(configuration.mediator.getTableName(clazz));
                }
                sharedRealm.version = configuration.schemaVersion;
            } else if (sharedRealm.version < configuration.schemaVersion) {
                if (configuration.migration == null) {
                    throw new RealmMigrationNeededException("Realm on disk need to migrate from v"
                            + sharedRealm.version + " to v" + configuration.schemaVersion);
                }
                configuration.migration.migrate(new DynamicRealm(sharedRealm), sharedRealm.version,
                        configuration.schemaVersion);
                sharedRealm.version = configuration.schemaVersion;
            }
        }
        // Returns a new instance on every call; the real Realm caches one per thread and
        // configuration.
        return new Realm(configuration, sharedRealm);
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        return SharedRealm.delete(configuration.path);
    }

    public void executeTransaction(Transaction transaction) {
        checkIfValid();
        // Runs the body directly; the real method wraps it in a write transaction and cancels that
        // transaction if the body throws.
        transaction.execute(this);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        List<RealmModel> table = table(clazz);
        return new RealmQuery<E>(table, RealmQuery.<E>rows(table));
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        List<RealmModel> table = table(clazz);
        String primaryKey = configuration.mediator.getExpectedObjectSchemaInfoMap().get(clazz).getPrimaryKey();
        if (primaryKey == null) {
            throw new IllegalStateException("'" + clazz.getSimpleName() + "' does not have a primary key defined");
        }
        E object = configuration.mediator.newInstance(clazz, this, null, null, false, Collections.<String>emptyList());
        RealmQuery.write(object, primaryKey, primaryKeyValue);
        // No duplicate-key or in-transaction check is made here; the real method throws in both
        // cases.
        table.add(object);
        return object;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        // Only flags this instance; the real close also counts down the shared instance it belongs
        // to.
        closed = true;
    }

    // The configuration's mediator refuses a class outside its schema.
    private List<RealmModel> table(Class<? extends RealmModel> clazz) {
        checkIfValid();
        return sharedRealm.getTable(configuration.mediator.getTableName(clazz));
    }

    private void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}
