// Stand-in for io.realm.DynamicRealmObject (Realm Java 3.x, not served here): a stored object read and written by field name.
package io.realm;

public class DynamicRealmObject extends RealmObject {

    final RealmModel row;

    DynamicRealmObject(RealmModel row) {
        this.row = row;
    }

    public int getInt(String fieldName) {
        return (Integer) RealmQuery.read(row, fieldName);
    }

    public String getString(String fieldName) {
        return (String) RealmQuery.read(row, fieldName);
    }

    public void setString(String fieldName, String value) {
        RealmQuery.write(row, fieldName, value);
    }
}
