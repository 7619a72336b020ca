// Stand-in for io.realm.RealmConfiguration (Realm Java 3.x, not served here): the file, its schema version, its migration and the mediator of its model classes.
package io.realm;

import io.realm.internal.RealmProxyMediator;
import io.realm.internal.modules.CompositeMediator;
import io.realm.internal.modules.FilterableMediator;

import java.io.File;

public class RealmConfiguration {

    final String path;
    final long schemaVersion;
    final RealmMigration migration;
    final RealmProxyMediator mediator;

    private RealmConfiguration(String path, long schemaVersion, RealmMigration migration, RealmProxyMediator mediator) {
        this.path = path;
        this.schemaVersion = schemaVersion;
        this.migration = migration;
        this.mediator = mediator;
    }

    public static class Builder {

        private final String path;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
            if (Realm.applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            path = new File(Realm.applicationContext.getFilesDir(), "default.realm").getAbsolutePath();
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        // The union of the modules' mediators (here the default module alone), filtered to the
        // schema's classes (all of the module's).
        public RealmConfiguration build() {
            RealmProxyMediator defaultModule = new DefaultRealmModuleMediator();
            RealmProxyMediator mediator = new FilterableMediator(new CompositeMediator(defaultModule), defaultModule.getModelClasses());
            return new RealmConfiguration(path, schemaVersion, migration, mediator);
        }
    }
}
