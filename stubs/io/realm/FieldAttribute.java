// Stand-in for io.realm.FieldAttribute (Realm Java 3.x, not served here).
package io.realm;

public enum FieldAttribute {
    /**
     * Lacks the real INDEXED and REQUIRED.
     */
    PRIMARY_KEY
}
