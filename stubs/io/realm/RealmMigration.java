// Stand-in for io.realm.RealmMigration (Realm Java 3.x, not served here).
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
