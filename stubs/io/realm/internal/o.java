// Stand-in for io.realm.internal.Row (Realm Java 3.x, not served here; named o).
package io.realm.internal;

public interface o {
}
