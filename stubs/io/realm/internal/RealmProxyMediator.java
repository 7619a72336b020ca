// Stand-in for io.realm.internal.RealmProxyMediator (Realm Java 3.x, not served here).
package io.realm.internal;

import io.realm.Realm;
import io.realm.RealmModel;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class RealmProxyMediator {

    public abstract <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update, Map<RealmModel, RealmObjectProxy> cache);

    public abstract Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap();

    public abstract Set<Class<? extends RealmModel>> getModelClasses();

    public abstract String getTableName(Class<? extends RealmModel> clazz);

    public abstract <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo,
                                      boolean acceptDefaultValue, List<String> excludeFields);

    public abstract boolean transformerApplied();

    public abstract ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean allowExtraColumns);
}
