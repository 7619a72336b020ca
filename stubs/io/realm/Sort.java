// Stand-in for io.realm.Sort (Realm Java 3.x, not served here).
package io.realm;

public enum Sort {
    DESCENDING
}
