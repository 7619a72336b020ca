// Stand-in for the DefaultRealmModuleMediator Realm's annotation processor generates for the app's model classes (their table names and primary keys).
package io.realm;

import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.SharedRealm;
import io.realm.internal.c;
import io.realm.internal.m;
import io.realm.internal.n;
import io.realm.internal.o;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.alsadex.transitguidekorea.model.BusHistory;
import kr.co.alsadex.transitguidekorea.model.SubwayHistory;
import kr.co.alsadex.transitguidekorea.model.VisitedPlace;

class DefaultRealmModuleMediator extends n {

    // The keys are those of the file's schema (DatabaseHelper.migrate) and VisitedPlace's @PrimaryKey.
    private static final Map<Class<? extends s>, OsObjectSchemaInfo> SCHEMA;

    static {
        Map<Class<? extends s>, OsObjectSchemaInfo> schema = new LinkedHashMap<>();
        schema.put(BusHistory.class, new OsObjectSchemaInfo("busHistoryID"));
        schema.put(SubwayHistory.class, new OsObjectSchemaInfo("stationID"));
        schema.put(VisitedPlace.class, new OsObjectSchemaInfo("placeID"));
        SCHEMA = Collections.unmodifiableMap(schema);
    }

    @Override
    public <E extends s> E b(Realm realm, E object, boolean update, Map<s, m> cache) {
        throw new UnsupportedOperationException("copyOrUpdate is not used by this stand-in");
    }

    @Override
    public Map<Class<? extends s>, OsObjectSchemaInfo> c() {
        return SCHEMA;
    }

    @Override
    public Set<Class<? extends s>> e() {
        return SCHEMA.keySet();
    }

    @Override
    public String f(Class<? extends s> clazz) {
        return clazz.getSimpleName();
    }

    @Override
    public <E extends s> E g(Class<E> clazz, Object baseRealm, o row, c columnInfo,
                             boolean acceptDefaultValue, List<String> excludeFields) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean h() {
        return true;
    }

    @Override
    public c i(Class<? extends s> clazz, SharedRealm sharedRealm, boolean allowExtraColumns) {
        throw new UnsupportedOperationException("validateTable is not used by this stand-in");
    }
}
