/*
 * Stores subway history in Realm, one entry per stationID, where an ID containing "@" marks a pair
 * of stations. Each entry is scoped by region code and language and carries a use count and
 * last-use time. saveStation creates an entry with count 1 or passes a repeat to incrementCount,
 * which adds one and restamps the date. getRecentStations copies the three most counted entries of
 * a region and language, and loadSubwayHistories copies the rest through queryByStationIds. Writes
 * run inside realm.executeTransaction.
 */
package kr.co.alsadex.transitguidekorea.model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.SubwayHistoryRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SubwayHistory extends RealmObject implements SubwayHistoryRealmProxyInterface {
    @PrimaryKey
    private String stationID;
    private int type;                                       // 0 : two stations joined by "@", 1 : single station
    private String stationName;
    private String stationLane;
    /**
     * Restamped on creation and every repeat save; queryByDate sorts by it.
     */
    private Date date;
    /**
     * Starts at 1, grows by one per repeat save, and ranks entries in queryByCount.
     */
    private int count;
    private int regionCode;
    private int language;

    public SubwayHistory() { }

    /**
     * Looks the entry up by stationID alone and expects it to exist, as the findFirst result is
     * updated without a check.
     */
    public static void incrementCount(Realm realm, final String stationID, int language) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmQuery<SubwayHistory> query = realm.where(SubwayHistory.class);

                query.equalTo("stationID", stationID);

                SubwayHistory station = query.findFirst();
                station.setCount(station.getCount() + 1);
                station.setDate(new Date(System.currentTimeMillis()));
            }
        });
    }

    /**
     * Removes, in one transaction, every entry that matches both region and language; other
     * languages of the same region are kept.
     */
    public static void deleteByRegion(Realm realm, final int regionCode, final int language) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmQuery<SubwayHistory> query = realm.where(SubwayHistory.class);

                query.equalTo("regionCode", regionCode);
                query.equalTo("language", language);

                query.findAll().deleteAllFromRealm();
            }
        });
    }

    /**
     * Since stationID is the primary key, at most one entry can match and index 0 is that entry.
     */
    public static void deleteByStation(Realm realm, final int regionCode, final String stationID, final int language) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmQuery<SubwayHistory> query = realm.where(SubwayHistory.class);

                query.equalTo("regionCode", regionCode);
                query.equalTo("stationID", stationID);
                query.equalTo("language", language);
                query.findAll().deleteFromRealm(0);
            }
        });
    }

    /**
     * Returns unmanaged copies of the three highest-count entries for this region and language,
     * including count and date.
     */
    public static ArrayList<SubwayHistory> getRecentStations(Realm realm, int regionCode, int language) {
        RealmResults<SubwayHistory> results = queryByCount(realm, regionCode, language);
        ArrayList<SubwayHistory> subwayStations = new ArrayList<>();

        if(results.size() == 0) return subwayStations;
        subwayStations.clear();

        for(int i = 0; i < results.size(); ++i) {
            SubwayHistory station = new SubwayHistory();
            // type is derived from the ID rather than copied: "A@B" gives 0, "A" gives 1.
            if(results.get(i).getStationID().contains("@")) {
                station.setType(0);
            } else {
                station.setType(1);
            }

            station.realmSet$stationID(results.get(i).getStationID());
            station.realmSet$stationName(results.get(i).getStationName());
            station.realmSet$stationLane(results.get(i).getStationLane());
            station.realmSet$regionCode(results.get(i).getRegionCode());
            station.realmSet$count(results.get(i).realmGet$count());
            station.realmSet$date(results.get(i).realmGet$date());
            station.realmSet$regionCode(results.get(i).getRegionCode());
            station.realmSet$language(results.get(i).getLanguage());

            subwayStations.add(station);

            // Index 2 is the third entry, so at most three are returned.
            if(i == 2) break;
        }

        return subwayStations;
    }

    // Stations by date, leaving out the three most used ones (at most 96)
    public static ArrayList<SubwayHistory> loadSubwayHistories(Realm realm, int regionCode, int language) {

        List ids = new ArrayList();
        ids.clear();
        RealmResults<SubwayHistory> query = queryByCount(realm, regionCode, language);

        ArrayList<SubwayHistory> subwayStations = new ArrayList<>();
        if(query.size() == 0) return subwayStations;
        subwayStations.clear();

        for(int i = 0; i < query.size(); ++i) {
            // Only the IDs of the top three by count are kept, to be left out of the second query.
            ids.add(query.get(i).getStationID());

            if(i == 2) break;
        }

        RealmResults<SubwayHistory> stations = queryByStationIds(realm, regionCode, ids, language);
        // With 50 entries, three are left out and 47 remain, below the cap, so all 47 are copied.
        int FETCH_SIZE = stations.size() > 96 ? 96 : stations.size();

        for(int i = 0; i < FETCH_SIZE; ++i) {
            SubwayHistory station = new SubwayHistory();
            station.setStationID(stations.get(i).getStationID());
            station.setStationName(stations.get(i).getStationName());
            station.setStationLane(stations.get(i).getStationLane());
            // Region and language come from the arguments, which equal the stored values since the
            // query filtered on them; count and date are not copied.
            station.setRegionCode(regionCode);
            station.setLanguage(language);

            subwayStations.add(station);
        }

        return subwayStations;
    }

    /**
     * The list is raw, so each ID is turned into a string with toString. Each notEqualTo is ANDed
     * on, excluding every listed ID, and an empty list keeps all entries of the region and
     * language.
     */
    public static RealmResults<SubwayHistory> queryByStationIds(Realm realm, int regionCode, List stationIds, int language) {
        RealmQuery<SubwayHistory> query = queryByDate(realm, regionCode, language).where();

        for(int i = 0; i < stationIds.size(); ++i){
            query.notEqualTo("stationID", stationIds.get(i).toString());
        }

        return query.findAll();
    }

    /**
     * Both this and queryByDate filter by region and language; they differ only in the sort field.
     */
    public static RealmResults<SubwayHistory> queryByCount(Realm realm, int regionCode, int language) {
        RealmQuery<SubwayHistory> query = realm.where(SubwayHistory.class);

        query.equalTo("regionCode", regionCode);
        query.equalTo("language", language);

        return query.findAllSorted("count", Sort.DESCENDING);
    }

    public static RealmResults<SubwayHistory> queryByDate(Realm realm, int regionCode, int language) {
        RealmQuery<SubwayHistory> query = realm.where(SubwayHistory.class);

        query.equalTo("regionCode", regionCode);
        query.equalTo("language", language);

        return query.findAllSorted("date", Sort.DESCENDING);
    }

    /**
     * The check matches on stationID alone because that is the primary key across all regions and
     * languages, so a second entry with the same ID could not be created.
     */
    public static void saveStation(Realm realm, final String stationID, final String stationName, final String stationLane, final int regionCode, final int language) {
        RealmQuery<SubwayHistory> query = realm.where(SubwayHistory.class);
        query.equalTo("stationID", stationID);
        RealmResults<SubwayHistory> items = query.findAll();

        if(items.size() == 0){
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    SubwayHistory s = realm.createObject(SubwayHistory.class, stationID);

                    // Same rule as getRecentStations: an "@" in the ID marks a pair.
                    if(stationID.contains("@")) {
                        s.setType(0);
                    } else {
                        s.setType(1);
                    }

                    s.setDate(new Date(System.currentTimeMillis()));
                    s.setStationName(stationName);
                    s.setStationLane(stationLane);
                    s.setRegionCode(regionCode);
                    s.setLanguage(language);
                    // The first save counts as one use; later saves change only count and date.
                    s.setCount(1);
                }
            });
        }else{
            incrementCount(realm, stationID, language);
        }
    }

    /**
     * These realmGet$/realmSet$ pairs implement the Realm proxy interface, and the public
     * accessors below route through them.
     */
    @Override
    public int realmGet$type()              { return type; }
    @Override
    public void realmSet$type(int type)     { this.type = type; }

    @Override
    public String realmGet$stationID()           { return stationID; }
    public void realmSet$stationID(String id)   { this.stationID = id; }

    @Override
    public String realmGet$stationName()           { return stationName; }
    @Override
    public void realmSet$stationName(String name)  { this.stationName = name; }

    @Override
    public String realmGet$stationLane()            { return stationLane; }
    @Override
    public void realmSet$stationLane(String lane)   { this.stationLane = lane; }

    @Override
    public int realmGet$regionCode()               { return regionCode; }
    @Override
    public void realmSet$regionCode(int region)    { this.regionCode = region; }

    @Override
    public int realmGet$count()              { return count; }
    @Override
    public void realmSet$count(int count)    { this.count = count; }

    @Override
    public int realmGet$language()                 { return language; }
    @Override
    public void realmSet$language(int language)    { this.language = language; }

    @Override
    public Date realmGet$date()             { return date; }
    @Override
    public void realmSet$date(Date date)    { this.date = date; }

    public int getCount( ) { return realmGet$count(); }
    public void setCount(int count)   { realmSet$count(count); }

    public int getRegionCode( ) { return realmGet$regionCode(); }
    public void setRegionCode(int region)    { realmSet$regionCode(region); }

    public int getLanguage( ) { return realmGet$language(); }
    public void setLanguage(int language)    { realmSet$language(language); }

    public String getStationID( ) { return realmGet$stationID(); }
    public void setStationID(String id)    { realmSet$stationID(id); }

    public String getStationName( ) { return realmGet$stationName(); }
    public void setStationName(String name)    { realmSet$stationName(name); }

    public String getStationLane( ) { return realmGet$stationLane(); }
    public void setStationLane(String lane)    { realmSet$stationLane(lane); }

    /**
     * There is no getType; realmGet$type() returns the stored type.
     */
    public void setType(int type) { realmSet$type(type); }

    public void setDate(Date date)    { realmSet$date(date); }
}
