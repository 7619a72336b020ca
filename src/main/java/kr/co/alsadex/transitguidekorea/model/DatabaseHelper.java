/*
 * Opens the app's Realm database at schema version 2 and upgrades older files through migrate.
 * getRealm returns an instance and makes the configuration the default. If Realm reports that a
 * migration is needed, it deletes the database file and opens a fresh one, discarding stored
 * history. migrate runs its steps in order, each raising oldVersion so the next step also runs:
 * version 0 gets the BusHistory, SubwayHistory and TransitHistory classes, and versions 0 and 1
 * get renamed subway station names.
 */
package kr.co.alsadex.transitguidekorea.model;

import android.content.Context;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.RealmSchema;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.Date;

public final class DatabaseHelper implements RealmMigration {

    private RealmConfiguration configuration;

    public DatabaseHelper(Context context) {

        // Realm.init must run before any RealmConfiguration is built.
        Realm.init(context);
        RealmConfiguration.Builder build = new RealmConfiguration.Builder();

        // Files stored at a lower version go through migrate; raising this number needs a matching
        // step there.
        build.schemaVersion(2L);
        build.migration(this);

        configuration = build.build();
    }

    public Realm getRealm() {

        try {

            Realm instance = Realm.getInstance(configuration);
            // Set after opening so later default lookups use this same configuration and
            // migration.
            Realm.setDefaultConfiguration(configuration);
            return instance;

        } catch (RealmMigrationNeededException exception) {

            // Reached when the stored schema differs from the models without a migration applied;
            // deleting the file trades the stored data for a working database.
            Realm.deleteRealm(configuration);
            Realm instance = Realm.getInstance(configuration);
            Realm.setDefaultConfiguration(configuration);
            return instance;
        }
    }



    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        final RealmSchema schema = realm.getSchema();

        if(oldVersion == 0) {
            oldVersion++;

            // Field names here must match the model fields exactly, including BusHistory's
            // capitalized Type.
            RealmObjectSchema busHistory = schema.create("BusHistory");
            busHistory.addField("busHistoryID", String.class, FieldAttribute.PRIMARY_KEY);
            busHistory.addField("busStationID", String.class);
            busHistory.addField("busLaneID", String.class);
            busHistory.addField("Type", int.class);
            busHistory.addField("busStationName", String.class);
            busHistory.addField("busLaneName", String.class);
            busHistory.addField("date", Date.class);
            busHistory.addField("count", int.class);
            busHistory.addField("regionCode", int.class);
            busHistory.addField("language", int.class);

            RealmObjectSchema subwayHistory = schema.create("SubwayHistory");
            subwayHistory.addField("stationID", String.class, FieldAttribute.PRIMARY_KEY);
            subwayHistory.addField("type", int.class);
            subwayHistory.addField("stationName", String.class);
            subwayHistory.addField("stationLane", String.class);
            subwayHistory.addField("date", Date.class);
            subwayHistory.addField("count", int.class);
            subwayHistory.addField("regionCode", int.class);
            subwayHistory.addField("language", int.class);

            RealmObjectSchema transitHistory = schema.create("TransitHistory");
            transitHistory.addField("placeID", String.class, FieldAttribute.PRIMARY_KEY);
            transitHistory.addField("type", int.class);
            transitHistory.addField("poiName", String.class);
            transitHistory.addField("address", String.class);
            transitHistory.addField("coordX", String.class);
            transitHistory.addField("coordY", String.class);
            transitHistory.addField("date", Date.class);
            transitHistory.addField("count", int.class);
            transitHistory.addField("language", int.class);
        }

        // Also runs for version 0 after the step above has raised oldVersion to 1.
        if(oldVersion <= 1) {
            renameStation(realm, "Keungogae", "Dong-gu Office");
            renameStation(realm, "肯高盖", "东区厅");
            renameStation(realm, "クンゴゲ", "東莱区庁");
        }
    }

    // Renames a station in the subway history, also on either side of "from@to" entries
    private void renameStation(DynamicRealm realm, String before, String after) {

        RealmQuery<DynamicRealmObject> query = realm.where("SubwayHistory");
        // contains also matches pair entries such as "Keungogae@X", where the name is only one
        // side.
        query.contains("stationName", before);
        RealmResults<DynamicRealmObject> results = query.findAll();

        for(int i = 0; i < results.size(); ++i) {

            // Single-station entries get their whole name replaced.
            if(results.get(i).getInt("type") == 1){
                results.get(i).setString("stationName", after);

            }else if(results.get(i).getInt("type") == 0){
                String str = results.get(i).getString("stationName");
                // For a pair, only a side exactly equal to before is swapped, so "Keungogae@X"
                // becomes "Dong-gu Office@X". The second side is checked only when the first did
                // not match.
                String[] sides = str.split("@");

                if(sides[0].equals(before)){
                    str = after + "@" + sides[1];
                    results.get(i).setString("stationName", str);

                }else{
                    str = results.get(i).getString("stationName");
                    sides = str.split("@");

                    if(sides[1].equals(before)){
                        str = sides[0] + "@" + after;
                        results.get(i).setString("stationName", str);
                    }
                }
            }
        }
    }
}
