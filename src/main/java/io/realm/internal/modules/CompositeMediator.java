/*
 * Routes each per-class mediator call to whichever of several mediators lists that class. The
 * constructor builds a fixed class-to-mediator map once. Each class-specific method finds its
 * delegate through getMediator and forwards its arguments unchanged. The set-wide methods (model
 * classes, schema map, transformer check) combine results over all map entries. A class that no
 * mediator lists is rejected with IllegalArgumentException before any delegate is called.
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

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mediator that is a union of several mediators. Only the models that are part of the mediators
 * are available.
 */
public class CompositeMediator extends RealmProxyMediator {

    /**
     * Each model class maps to the mediator that listed it. The map is read-only once the
     * constructor finishes.
     */
    private final Map<Class<? extends RealmModel>, RealmProxyMediator> mediators;

    /**
     * A null mediator array gives an empty union. If two mediators list the same class, the later
     * one in the array wins, because put overwrites.
     */
    public CompositeMediator(RealmProxyMediator... mediators) {
        Map<Class<? extends RealmModel>, RealmProxyMediator> realmObjectTypes = new HashMap<>();
        if (mediators != null) {
            for (RealmProxyMediator mediator : mediators) {
                Set<Class<? extends RealmModel>> modelClasses = mediator.getModelClasses();
                for (Class<? extends RealmModel> modelClass : modelClasses) {
                    // Example: mediators A listing {X, Y} and then B listing {Y} give X→A and Y→B.
                    realmObjectTypes.put(modelClass, mediator);
                }
            }
        }
        // Every later lookup and getModelClasses see this fixed map; the temporary HashMap is kept
        // nowhere else.
        this.mediators = Collections.unmodifiableMap(realmObjectTypes);
    }

    // Returns the mediator that handles the given model class.
    private RealmProxyMediator getMediator(Class<? extends RealmModel> clazz) {
        RealmProxyMediator mediator = mediators.get(clazz);
        // An unknown class is rejected with IllegalArgumentException rather than returned as null.
        if (mediator == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
        return mediator;
    }

    /**
     * The runtime class is first mapped to its model class, so an object whose runtime class is
     * not itself a key can still be routed.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update,
                                            Map<RealmModel, RealmObjectProxy> cache) {
        // The lookup key is the original model class of the object's runtime class, not the runtime class itself.
        return getMediator(Util.getOriginalModelClass(obj.getClass())).copyOrUpdate(realm, obj, update, cache);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // A new map is built on each call, so a caller may change the result without touching any
        // delegate's map.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> result = new HashMap<>();
        // values() yields one entry per class, so a mediator with several classes is merged more
        // than once. Where schemas overlap, the entry merged last wins.
        for (RealmProxyMediator mediator : mediators.values()) {
            result.putAll(mediator.getExpectedObjectSchemaInfoMap());
        }
        return result;
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        // This is the key set of the read-only map, so callers cannot add or remove classes
        // through it.
        return mediators.keySet();
    }

    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        // getTableName, newInstance and validateTable all follow one pattern: getMediator throws
        // for an unknown class, and otherwise the delegate's result is returned as it is.
        return getMediator(clazz).getTableName(clazz);
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo,
                                               boolean acceptDefaultValue, List<String> excludeFields) {
        return getMediator(clazz).newInstance(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    public boolean transformerApplied() {
        // True only when every mediator returns true. An empty union returns true.
        for (Map.Entry<Class<? extends RealmModel>, RealmProxyMediator> classMediatorEntry : mediators.entrySet()) {
            // Returns at the first false; a mediator that holds several classes may be asked once
            // per class.
            if (!classMediatorEntry.getValue().transformerApplied()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm,
                               boolean allowExtraColumns) {
        return getMediator(clazz).validateTable(clazz, sharedRealm, allowExtraColumns);
    }
}
