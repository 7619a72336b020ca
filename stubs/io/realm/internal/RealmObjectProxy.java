// Stand-in for io.realm.internal.RealmObjectProxy (Realm Java 3.x, not served here).
package io.realm.internal;

public interface RealmObjectProxy {
}
