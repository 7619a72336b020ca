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

/**
 * Builds the Realm configuration at schema version 2 and migrates older files step by step up to
 * it.
 */
public final class DatabaseHelper implements RealmMigration {

    private RealmConfiguration configuration;

    public DatabaseHelper(Context context) {

        Realm.init(context);
        RealmConfiguration.Builder build = new RealmConfiguration.Builder();

        // migrate has steps only for versions 0 and 1, so raising this needs a matching step
        // there.
        build.schemaVersion(2L);
        build.migration(this);

        configuration = build.build();
    }

    /**
     * If getInstance in the catch block throws again, the exception reaches the caller.
     */
    public Realm getRealm() {

        try {

            Realm instance = Realm.getInstance(configuration);
            Realm.L(configuration);
            return instance;

        } catch (RealmMigrationNeededException exception) {

            Realm.h(configuration);
            Realm instance = Realm.getInstance(configuration);
            Realm.L(configuration);
            return instance;
        }
    }



    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        final RealmSchema schema = realm.getSchema();

        // Steps run in order and each raises oldVersion, so a version 0 file gets both steps in
        // one call.
        if(oldVersion == 0) {
            oldVersion++;

            RealmObjectSchema busHistory = schema.d("BusHistory");
            busHistory.a("busHistoryID", String.class, FieldAttribute.PRIMARY_KEY);
            busHistory.a("busStationID", String.class);
            busHistory.a("busLaneID", String.class);
            busHistory.a("Type", int.class);
            busHistory.a("busStationName", String.class);
            busHistory.a("busLaneName", String.class);
            busHistory.a("date", Date.class);
            busHistory.a("count", int.class);
            // The schema built here is what BusHistory, SubwayHistory and TransitHistory are read
            // with; field names must match the class fields exactly.
            busHistory.a("regionCode", int.class);
            busHistory.a("language", int.class);

            RealmObjectSchema subwayHistory = schema.d("SubwayHistory");
            subwayHistory.a("stationID", String.class, FieldAttribute.PRIMARY_KEY);
            subwayHistory.a("type", int.class);
            subwayHistory.a("stationName", String.class);
            subwayHistory.a("stationLane", String.class);
            subwayHistory.a("date", Date.class);
            subwayHistory.a("count", int.class);
            subwayHistory.a("regionCode", int.class);
            subwayHistory.a("language", int.class);

            RealmObjectSchema transitHistory = schema.d("TransitHistory");
            transitHistory.a("placeID", String.class, FieldAttribute.PRIMARY_KEY);
            transitHistory.a("type", int.class);
            transitHistory.a("poiName", String.class);
            transitHistory.a("address", String.class);
            transitHistory.a("coordX", String.class);
            transitHistory.a("coordY", String.class);
            transitHistory.a("date", Date.class);
            transitHistory.a("count", int.class);
            transitHistory.a("language", int.class);
        }

        // Each pair is a stored station name and its replacement; matching is exact, so other
        // spellings are left unchanged.
        if(oldVersion <= 1) {
            renameStation(realm, "Keungogae", "Dong-gu Office");
            renameStation(realm, "肯高盖", "东区厅");
            renameStation(realm, "クンゴゲ", "東莱区庁");
        }
    }

    // Renames a station in the subway history, also on either side of "from@to" entries
    private void renameStation(DynamicRealm realm, String before, String after) {

        RealmQuery<DynamicRealmObject> query = realm.where("SubwayHistory");
        query.a("stationName", before);
        RealmResults<DynamicRealmObject> results = query.l();

        for(int i = 0; i < results.size(); ++i) {

            // Type 1 holds one name and is replaced whole; type 0 holds "from@to" and only the
            // side equal to before is replaced. Other types are skipped.
            if(results.get(i).P("type") == 1){
                results.get(i).T("stationName", after);

            }else if(results.get(i).P("type") == 0){
                String str = results.get(i).getString("stationName");
                String[] sides = str.split("@");

                // The start side is checked first; on a match the end side is kept, e.g. "A@B"
                // with before "A" becomes after + "@B".
                if(sides[0].equals(before)){
                    str = after + "@" + sides[1];
                    results.get(i).T("stationName", str);

                }else{
                    str = results.get(i).getString("stationName");
                    sides = str.split("@");

                    if(sides[1].equals(before)){
                        str = sides[0] + "@" + after;
                        results.get(i).T("stationName", str);
                    }
                }
            }
        }
    }
}
