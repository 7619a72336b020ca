// Stand-in for io.realm.RealmObject (Realm Java 3.x, not served here): the base of the model classes.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
