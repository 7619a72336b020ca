/*
 * Limits a wrapped mediator to a chosen subset of its model classes. The constructor intersects
 * the requested classes with the delegate's own classes once. Each class-specific call then runs
 * checkSchemaHasClass before forwarding its arguments unchanged to the delegate. The schema map is
 * filtered by the same set, so every method agrees on which classes exist.
 */
package io.realm.internal.modules;

import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.SharedRealm;
import io.realm.internal.Util;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.Realm;
import io.realm.RealmModel;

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
public class FilterableMediator extends RealmProxyMediator {

    /**
     * Delegate that does the actual work once a class passes the allow check.
     */
    private final RealmProxyMediator originalMediator;
    /**
     * Holds only classes that are both requested and known to the delegate.
     */
    private final Set<Class<? extends RealmModel>> allowedClasses;

    /**
     * allowedClasses is read only when the delegate is non-null. With a null delegate the set
     * stays empty, so every checked call throws. Requested classes the delegate does not know are
     * dropped without error.
     */
    public FilterableMediator(RealmProxyMediator delegate, Collection<Class<? extends RealmModel>> allowedClasses) {
        this.originalMediator = delegate;
        Set<Class<? extends RealmModel>> tempAllowedClasses = new HashSet<>();
        if (delegate != null) {
            Set<Class<? extends RealmModel>> availableClasses = delegate.getModelClasses();
            // Example: a delegate that knows {A, B} and a request of [B, C, B] give the allowed
            // set {B}; C is dropped and the repeated B collapses in the set.
            for (Class<? extends RealmModel> allowedClass : allowedClasses) {
                if (availableClasses.contains(allowedClass)) {
                    tempAllowedClasses.add(allowedClass);
                }
            }
        }
        // The wrapper is read-only, which lets getModelClasses return this set directly.
        this.allowedClasses = Collections.unmodifiableSet(tempAllowedClasses);
    }

    // Check whether the given class can be used.
    private void checkSchemaHasClass(Class<? extends RealmModel> clazz) {
        // Throws IllegalArgumentException for any class outside the filtered set.
        if (!allowedClasses.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    /**
     * The runtime class is mapped back to its model class before the check, so the lookup matches
     * how the allowed set is keyed.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update,
                                            Map<RealmModel, RealmObjectProxy> cache) {
        // The check runs before delegating, so a disallowed object never reaches the delegate.
        checkSchemaHasClass(Util.getOriginalModelClass(obj.getClass()));
        return originalMediator.copyOrUpdate(realm, obj, update, cache);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> availableObjectSchemas = originalMediator.getExpectedObjectSchemaInfoMap();
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> filteredObjectSchemas = new HashMap<>();
        // Builds a new map on each call, keeping only allowed classes from the delegate's schemas.
        for (Map.Entry<Class<? extends RealmModel>, OsObjectSchemaInfo> entry : availableObjectSchemas.entrySet()) {
            // Example: delegate schemas for {A, B, C} with allowed {B} yield {B}; an allowed class
            // that has no schema entry is simply absent.
            if (allowedClasses.contains(entry.getKey())) {
                filteredObjectSchemas.put(entry.getKey(), entry.getValue());
            }
        }
        return filteredObjectSchemas;
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        // Returns the read-only set itself, not a copy.
        return allowedClasses;
    }

    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        // getTableName, newInstance and validateTable all check first, so the delegate only ever
        // sees allowed classes.
        checkSchemaHasClass(clazz);
        return originalMediator.getTableName(clazz);
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo,
                                               boolean acceptDefaultValue, List<String> excludeFields) {
        checkSchemaHasClass(clazz);
        return originalMediator.newInstance(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    public boolean transformerApplied() {
        // A null delegate reports true.
        if (originalMediator == null) {
            return true;
        }
        // Filtering does not change this answer: it is the delegate's answer for all of its
        // classes, whether allowed or not.
        return originalMediator.transformerApplied();
    }

    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm,
                               boolean allowExtraColumns) {
        checkSchemaHasClass(clazz);
        return originalMediator.validateTable(clazz, sharedRealm, allowExtraColumns);
    }
}
