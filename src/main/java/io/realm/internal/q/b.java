package io.realm.internal.q;

import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.SharedRealm;
import io.realm.internal.Util;
import io.realm.internal.c;
import io.realm.internal.n;
import io.realm.internal.o;
import io.realm.Realm;
import io.realm.s;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mediator that only allows access to a limited set of model classes.
 * It wraps an existing mediator and any lookup is checked against the list of allowed classes.
 */
public class b extends n {

    /**
     * Delegate that does the actual work once a class passes the allow check.
     */
    private final n a;
    /**
     * Holds only classes that are both requested and known to the delegate.
     */
    private final Set<Class<? extends s>> b;

    /**
     * allowedClasses is read only when the delegate is non-null. With a null delegate the set
     * stays empty, so every checked call throws. Requested classes the delegate does not know are
     * dropped without error.
     */
    public b(n delegate, Collection<Class<? extends s>> allowedClasses) {
        this.a = delegate;
        Set<Class<? extends s>> tempAllowedClasses = new HashSet<>();
        if (delegate != null) {
            Set<Class<? extends s>> availableClasses = delegate.e();
            for (Class<? extends s> allowedClass : allowedClasses) {
                if (availableClasses.contains(allowedClass)) {
                    tempAllowedClasses.add(allowedClass);
                }
            }
        }
        this.b = Collections.unmodifiableSet(tempAllowedClasses);
    }

    // Check whether the given class can be used.
    private void j(Class<? extends s> clazz) {
        // Throws IllegalArgumentException for any class outside the filtered set.
        if (!b.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    @Override
    public <E extends s> E b(Realm realm, E obj, boolean update,
                                            Map<s, io.realm.internal.m> cache) {
        // The check runs before delegating, so a disallowed object never reaches the delegate.
        j(Util.c(obj.getClass()));
        return a.b(realm, obj, update, cache);
    }

    @Override
    public Map<Class<? extends s>, OsObjectSchemaInfo> c() {
        Map<Class<? extends s>, OsObjectSchemaInfo> availableObjectSchemas = a.c();
        Map<Class<? extends s>, OsObjectSchemaInfo> filteredObjectSchemas = new HashMap<>();
        // Builds a new map on each call, keeping only allowed classes from the delegate's schemas.
        for (Map.Entry<Class<? extends s>, OsObjectSchemaInfo> entry : availableObjectSchemas.entrySet()) {
            if (b.contains(entry.getKey())) {
                filteredObjectSchemas.put(entry.getKey(), entry.getValue());
            }
        }
        return filteredObjectSchemas;
    }

    @Override
    public Set<Class<? extends s>> e() {
        // Returns the read-only set itself, not a copy.
        return b;
    }

    @Override
    public String f(Class<? extends s> clazz) {
        j(clazz);
        return a.f(clazz);
    }

    @Override
    public <E extends s> E g(Class<E> clazz, Object baseRealm, o row, c columnInfo,
                                               boolean acceptDefaultValue, List<String> excludeFields) {
        j(clazz);
        return a.g(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    public boolean h() {
        // A null delegate reports true.
        if (a == null) {
            return true;
        }
        return a.h();
    }

    @Override
    public c i(Class<? extends s> clazz, SharedRealm sharedRealm,
                               boolean allowExtraColumns) {
        j(clazz);
        return a.i(clazz, sharedRealm, allowExtraColumns);
    }
}
