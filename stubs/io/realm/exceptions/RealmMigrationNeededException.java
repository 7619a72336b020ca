// Stand-in for io.realm.exceptions.RealmMigrationNeededException (Realm Java 3.x, not served here).
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String message) {
        super(message);
    }
}
