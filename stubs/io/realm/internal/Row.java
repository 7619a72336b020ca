// Stand-in for io.realm.internal.Row (Realm Java 3.x, not served here).
package io.realm.internal;

public interface Row {
}
