// Stand-in for the DefaultRealmModuleMediator Realm's annotation processor generates for the app's model classes (their table names and @PrimaryKey fields).
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.SharedRealm;
import io.realm.internal.c;
import io.realm.internal.m;
import io.realm.internal.n;
import io.realm.internal.o;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.alsadex.transitguidekorea.model.BusHistory;
import kr.co.alsadex.transitguidekorea.model.SubwayHistory;
import kr.co.alsadex.transitguidekorea.model.VisitedPlace;

class DefaultRealmModuleMediator extends n {

    // Each class's key is its field marked @PrimaryKey; null when it has none.
    private static final Map<Class<? extends s>, OsObjectSchemaInfo> SCHEMA;

    static {
        Map<Class<? extends s>, OsObjectSchemaInfo> schema = new LinkedHashMap<>();
        for (Class<? extends s> clazz : List.of(BusHistory.class, SubwayHistory.class, VisitedPlace.class)) {
            String primaryKey = null;
            for (Field field : clazz.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) primaryKey = field.getName();
            }
            schema.put(clazz, new OsObjectSchemaInfo(primaryKey));
        }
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
