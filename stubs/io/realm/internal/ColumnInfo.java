// Stand-in for io.realm.internal.ColumnInfo (Realm Java 3.x, not served here).
package io.realm.internal;

public abstract class ColumnInfo {
}
