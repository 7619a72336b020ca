// Stand-in for io.realm.internal.RealmProxyMediator (Realm Java 3.x, not served here; named n).
package io.realm.internal;

import io.realm.Realm;
import io.realm.s;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class n {

    // copyOrUpdate
    public abstract <E extends s> E b(Realm realm, E object, boolean update, Map<s, m> cache);

    // getExpectedObjectSchemaInfoMap
    public abstract Map<Class<? extends s>, OsObjectSchemaInfo> c();

    // getModelClasses
    public abstract Set<Class<? extends s>> e();

    // getTableName
    public abstract String f(Class<? extends s> clazz);

    // newInstance
    public abstract <E extends s> E g(Class<E> clazz, Object baseRealm, o row, c columnInfo,
                                      boolean acceptDefaultValue, List<String> excludeFields);

    // transformerApplied
    public abstract boolean h();

    // validateTable
    public abstract c i(Class<? extends s> clazz, SharedRealm sharedRealm, boolean allowExtraColumns);
}
