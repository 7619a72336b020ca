// Stand-in for io.realm.RealmModel (Realm Java 3.x, not served here).
package io.realm;

public interface RealmModel {
}
