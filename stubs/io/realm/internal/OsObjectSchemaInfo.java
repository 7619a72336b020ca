// Stand-in for io.realm.internal.OsObjectSchemaInfo (Realm Java 3.x, not served here): a model class's primary key.
package io.realm.internal;

public class OsObjectSchemaInfo {

    private final String primaryKey;

    public OsObjectSchemaInfo(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }
}
