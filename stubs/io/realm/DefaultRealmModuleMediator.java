// Stand-in for the DefaultRealmModuleMediator Realm's annotation processor generates for the app's model classes (their table names and @PrimaryKey fields).
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.SharedRealm;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.alsadex.transitguidekorea.model.BusHistory;
import kr.co.alsadex.transitguidekorea.model.SubwayHistory;
import kr.co.alsadex.transitguidekorea.model.VisitedPlace;

class DefaultRealmModuleMediator extends RealmProxyMediator {

    // Each class's key is its field marked @PrimaryKey; null when it has none.
    private static final Map<Class<? extends RealmModel>, OsObjectSchemaInfo> SCHEMA;

    static {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> schema = new LinkedHashMap<>();
        for (Class<? extends RealmModel> clazz : List.of(BusHistory.class, SubwayHistory.class, VisitedPlace.class)) {
            String primaryKey = null;
            for (Field field : clazz.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) primaryKey = field.getName();
            }
            schema.put(clazz, new OsObjectSchemaInfo(primaryKey));
        }
        SCHEMA = Collections.unmodifiableMap(schema);
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Always throws, whereas the generated mediator copies the object into the Realm.
        throw new UnsupportedOperationException("copyOrUpdate is not used by this stand-in");
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        return SCHEMA;
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return SCHEMA.keySet();
    }

    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        // Returns the simple name of any class; the generated mediator throws for classes outside
        // its module.
        return clazz.getSimpleName();
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo,
                             boolean acceptDefaultValue, List<String> excludeFields) {
        try {
            // Returns a plain instance and ignores row and columnInfo, unlike the generated
            // mediator, which returns a proxy bound to the row.
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean transformerApplied() {
        return true;
    }

    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean allowExtraColumns) {
        throw new UnsupportedOperationException("validateTable is not used by this stand-in");
    }
}
