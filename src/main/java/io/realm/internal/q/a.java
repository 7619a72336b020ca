package io.realm.internal.q;

import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.SharedRealm;
import io.realm.internal.Util;
import io.realm.internal.c;
import io.realm.internal.n;
import io.realm.internal.o;
import io.realm.Realm;
import io.realm.s;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mediator that is a union of several mediators. Only the models that are part of the mediators
 * are available.
 */
public class a extends n {

    /**
     * Each model class maps to the mediator that listed it. The map is read-only once the
     * constructor finishes.
     */
    private final Map<Class<? extends s>, n> a;

    /**
     * A null mediator array gives an empty union. If two mediators list the same class, the later
     * one in the array wins, because put overwrites.
     */
    public a(n... mediators) {
        Map<Class<? extends s>, n> realmObjectTypes = new HashMap<>();
        if (mediators != null) {
            for (n mediator : mediators) {
                Set<Class<? extends s>> modelClasses = mediator.e();
                for (Class<? extends s> modelClass : modelClasses) {
                    realmObjectTypes.put(modelClass, mediator);
                }
            }
        }
        a = Collections.unmodifiableMap(realmObjectTypes);
    }

    // Returns the mediator that handles the given model class.
    private n j(Class<? extends s> clazz) {
        n mediator = a.get(clazz);
        // An unknown class is rejected with IllegalArgumentException rather than returned as null.
        if (mediator == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
        return mediator;
    }

    @Override
    public <E extends s> E b(Realm realm, E obj, boolean update,
                                            Map<s, io.realm.internal.m> cache) {
        // The lookup key is Util.c of the object's runtime class, not the runtime class itself.
        return j(Util.c(obj.getClass())).b(realm, obj, update, cache);
    }

    @Override
    public Map<Class<? extends s>, OsObjectSchemaInfo> c() {
        Map<Class<? extends s>, OsObjectSchemaInfo> result = new HashMap<>();
        // values() yields one entry per class, so a mediator with several classes is merged more
        // than once. Where schemas overlap, the entry merged last wins.
        for (n mediator : a.values()) {
            result.putAll(mediator.c());
        }
        return result;
    }

    @Override
    public Set<Class<? extends s>> e() {
        return a.keySet();
    }

    @Override
    public String f(Class<? extends s> clazz) {
        return j(clazz).f(clazz);
    }

    @Override
    public <E extends s> E g(Class<E> clazz, Object baseRealm, o row, c columnInfo,
                                               boolean acceptDefaultValue, List<String> excludeFields) {
        return j(clazz).g(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    public boolean h() {
        // True only when every mediator returns true. An empty union returns true.
        for (Map.Entry<Class<? extends s>, n> classMediatorEntry : a.entrySet()) {
            if (!classMediatorEntry.getValue().h()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public c i(Class<? extends s> clazz, SharedRealm sharedRealm,
                               boolean allowExtraColumns) {
        return j(clazz).i(clazz, sharedRealm, allowExtraColumns);
    }
}
