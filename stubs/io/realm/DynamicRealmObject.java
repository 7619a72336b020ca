// Stand-in for io.realm.DynamicRealmObject (Realm Java 3.x, not served here): a stored object read and written by field name.
package io.realm;

public class DynamicRealmObject extends RealmObject {

    final s row;

    DynamicRealmObject(s row) {
        this.row = row;
    }

    // getInt
    public int P(String fieldName) {
        return (Integer) RealmQuery.read(row, fieldName);
    }

    public String getString(String fieldName) {
        return (String) RealmQuery.read(row, fieldName);
    }

    // setString
    public void T(String fieldName, String value) {
        RealmQuery.write(row, fieldName, value);
    }
}
