// Stand-in for io.realm.RealmModel (Realm Java 3.x, not served here; the mediators name it s).
package io.realm;

public interface s {
}
