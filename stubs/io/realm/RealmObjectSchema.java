// Stand-in for io.realm.RealmObjectSchema (Realm Java 3.x, not served here): the stand-in's objects are the model classes', so their fields exist already.
package io.realm;

public class RealmObjectSchema {

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        return this;
    }
}
