/*
 * Stores bus history entries in Realm, each keyed by busHistoryID and holding a station, a lane or
 * both, with a use count and the time of last use. saveHistory either creates an entry with count
 * 1 or, when the ID already exists, hands off to incrementCount, which adds one and restamps the
 * date. getRecentBusHistories copies the three most counted entries, while loadBusHistories copies
 * the others through queryByIds. Every write runs inside realm.executeTransaction, and the public
 * getters and setters route through the realmGet$/realmSet$ methods of the proxy interface.
 */
package kr.co.alsadex.transitguidekorea.model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.BusHistoryRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BusHistory extends RealmObject implements BusHistoryRealmProxyInterface {
    @PrimaryKey
    private String busHistoryID;
    private String busStationID;
    private String busLaneID;
    /**
     * saveHistory sets this to 0 when both station and lane names are kept, 1 for station only and
     * 2 for lane only.
     */
    private int Type;
    private String busStationName;
    private String busLaneName;
    /**
     * Restamped with the current time on creation and on each repeat save; queryByDate sorts by
     * it.
     */
    private Date date;
    /**
     * Starts at 1 and rises by one per repeat save; queryByCount ranks by it.
     */
    private int count;
    private int language;
    private int regionCode;

    public BusHistory() { }

    /**
     * Fills every field except date and count, which stay null and 0 until a save or increment
     * sets them.
     */
    public BusHistory(String busHistoryID, String busStationID, String busLaneID, int Type, String busStationName, String busLaneName, int language) {
        setBusHistoryID(busHistoryID);
        setBusStationID(busStationID);
        setBusLaneID(busLaneID);
        setType(Type);
        setBusStationName(busStationName);
        setBusLaneName(busLaneName);
        setLanguage(language);
        setRegionCode(language);
    }

    /**
     * Expects an entry with this ID to exist, since the findFirst result is updated without a
     * check; saveHistory calls it only after finding one.
     */
    public static void incrementCount(Realm realm, final String busHistoryID) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmQuery<BusHistory> query = realm.where(BusHistory.class);
                query.equalTo("busHistoryID", busHistoryID);

                BusHistory busHistory = query.findFirst();
                busHistory.setCount(busHistory.getCount() + 1);
                busHistory.setDate(new Date(System.currentTimeMillis()));
            }
        });
    }

    /**
     * Removes every entry in one transaction.
     */
    public static void deleteAll(Realm realm) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmQuery<BusHistory> query = realm.where(BusHistory.class);
                query.findAll().deleteAllFromRealm();
            }
        });
    }

    /**
     * busHistoryID is the primary key, so the query matches at most one row and index 0 is that
     * row.
     */
    public static void deleteById(Realm realm, final String busHistoryID) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmQuery<BusHistory> query = realm.where(BusHistory.class);
                query.equalTo("busHistoryID", busHistoryID);
                query.findAll().deleteFromRealm(0);
            }
        });
    }

    /**
     * Returns unmanaged copies of the three highest-count entries; counts 9, 7, 5, 2 yield the
     * first three. Date, count and region code are not copied.
     */
    public static ArrayList<BusHistory> getRecentBusHistories(Realm realm) {
        RealmResults<BusHistory> query = queryByCount(realm);
        ArrayList<BusHistory> items = new ArrayList<>();

        if(query.size() == 0) return items;
        items.clear();

        for(int i = 0; i < query.size(); ++i) {
            BusHistory bus = new BusHistory();
            bus.setBusHistoryID(query.get(i).getBusHistoryID());
            bus.setBusStationID(query.get(i).getBusStationID());
            bus.setBusLaneID(query.get(i).getBusLaneID());
            bus.setType(query.get(i).getType());
            bus.setBusStationName(query.get(i).getBusStationName());
            bus.setBusLaneName(query.get(i).getBusLaneName());
            bus.setLanguage(query.get(i).getLanguage());
            items.add(bus);

            // Stops after index 2, capping the list at three.
            if(i == 2) break;
        }

        return items;
    }

    /**
     * Each notEqualTo is ANDed onto the same query, so every listed ID is excluded; an empty list
     * leaves all entries.
     */
    public static RealmResults<BusHistory> queryByIds(Realm realm, List<String> ids) {
        RealmResults<BusHistory> items = queryByDate(realm);
        RealmQuery<BusHistory> query = items.where();

        for(int i = 0; i < ids.size(); ++i){
            query.notEqualTo("busHistoryID", ids.get(i));
        }

        return query.findAll();
    }

    /**
     * Most used first; getRecentBusHistories and loadBusHistories both rank by this.
     */
    public static RealmResults<BusHistory> queryByCount(Realm realm) {
        return realm.where(BusHistory.class).findAllSorted("count", Sort.DESCENDING);
    }

    public static RealmResults<BusHistory> queryByDate(Realm realm) {
        return realm.where(BusHistory.class).findAllSorted("date", Sort.DESCENDING);
    }

    // Histories by date, leaving out the three most used ones (at most 100)
    public static ArrayList<BusHistory> loadBusHistories(Realm realm) {

        // Holds the IDs of the top three by count, which the second pass leaves out.
        List<String> ids = new ArrayList<>();
        ids.clear();
        RealmResults<BusHistory> query = queryByCount(realm);

        ArrayList<BusHistory> items = new ArrayList<>();
        if(query.size() == 0) return items;
        items.clear();

        for(int i = 0; i < query.size(); ++i) {
            BusHistory bus = new BusHistory();
            bus.setBusHistoryID(query.get(i).getBusHistoryID());
            bus.setBusStationID(query.get(i).getBusStationID());
            bus.setBusLaneID(query.get(i).getBusLaneID());
            bus.setType(query.get(i).getType());
            bus.setBusStationName(query.get(i).getBusStationName());
            bus.setBusLaneName(query.get(i).getBusLaneName());
            bus.setLanguage(query.get(i).getLanguage());
            ids.add(bus.getBusHistoryID());

            if(i == 2) break;
        }

        RealmResults<BusHistory> results = queryByIds(realm, ids);
        // With 105 entries, three are left out and 102 remain, so only the first 100 are copied.
        int FETCH_SIZE = results.size() > 100 ? 100 : results.size();

        for(int i = 0; i < FETCH_SIZE; ++i) {
            BusHistory bus = new BusHistory();
            bus.setType(results.get(i).getType());
            bus.setBusHistoryID(results.get(i).getBusHistoryID());
            bus.setBusStationID(results.get(i).getBusStationID());
            bus.setBusLaneID(results.get(i).getBusLaneID());
            bus.setType(results.get(i).getType());
            bus.setBusStationName(results.get(i).getBusStationName());
            bus.setBusLaneName(results.get(i).getBusLaneName());
            bus.setLanguage(results.get(i).getLanguage());
            items.add(bus);
        }

        return items;
    }

    /**
     * contains matches any ID that includes the argument as a substring, and the query runs over
     * the date-sorted results.
     */
    public static BusHistory findById(Realm realm, String busHistoryID) {
        RealmResults<BusHistory> items = queryByDate(realm);
        RealmQuery<BusHistory> query = items.where();

        query.contains("busHistoryID", busHistoryID);

        return query.findFirst();
    }

    public static void saveHistory(Realm realm, final String busHistoryID, final String stationID, final String laneID, final int type, final String stationName, final String laneName, final int language) {
        // Track a Bus History item
        RealmQuery<BusHistory> bhi = realm.where(BusHistory.class);
        // The existence check runs outside any transaction; the write below is its own
        // transaction.
        bhi.equalTo("busHistoryID", busHistoryID);
        RealmResults<BusHistory> items = bhi.findAll();

        if(items.size() == 0) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realms) {
                    // createObject takes the primary key here, since a primary key cannot be set
                    // after creation.
                    BusHistory bh = realms.createObject(BusHistory.class, busHistoryID);

                    // Only types 0, 1 and 2 store names; any other value keeps Type at its default
                    // 0 with no names.
                    if (type == 0) {
                        bh.setType(0);
                        bh.setBusStationName(stationName);
                        bh.setBusLaneName(laneName);

                    } else if(type == 1) {
                        bh.setType(1);
                        bh.setBusStationName(stationName);

                    } else if(type == 2) {
                        bh.setType(2);
                        bh.setBusLaneName(laneName);
                    }

                    bh.setBusLaneID(laneID);
                    bh.setBusStationID(stationID);
                    bh.setLanguage(language);
                    bh.setDate(new Date(System.currentTimeMillis()));
                    // The first save counts as one use.
                    bh.setCount(1);
                }
            });
        } else {
            // Repeat saves change only count and date; the names given this time are not written.
            incrementCount(realm, busHistoryID);
        }
    }

    /**
     * The realmGet$/realmSet$ pairs implement the Realm proxy interface, and the public accessors
     * further down call them.
     */
    @Override
    public String realmGet$busStationID( ){ return busStationID; }
    @Override
    public void realmSet$busStationID(String busStationID) { this.busStationID = busStationID; }

    @Override
    public String realmGet$busStationName( ){ return busStationName; }
    @Override
    public void realmSet$busStationName(String busStationName) { this.busStationName = busStationName; }

    @Override
    public String realmGet$busLaneName( ){ return busLaneName; }
    @Override
    public void realmSet$busLaneName(String busLaneName) { this.busLaneName = busLaneName; }

    @Override
    public Date realmGet$date() { return date; }
    @Override
    public void realmSet$date(Date date) { this.date = date; }

    @Override
    public int realmGet$count() { return count; }
    @Override
    public void realmSet$count(int count) { this.count = count; }

    @Override
    public int realmGet$language() { return language; }
    @Override
    public void realmSet$language(int language) { this.language = language; }

    @Override
    public String realmGet$busHistoryID() { return busHistoryID; }
    public void realmSet$busHistoryID(String busHistoryID) { this.busHistoryID = busHistoryID; }

    @Override
    public String realmGet$busLaneID() { return busLaneID; }
    @Override
    public void realmSet$busLaneID(String busLaneID) { this.busLaneID = busLaneID; }

    @Override
    public int realmGet$Type() { return Type; }
    @Override
    public void realmSet$Type(int Type) { this.Type = Type; }

    public String getBusHistoryID( ) { return realmGet$busHistoryID(); }
    public void setBusHistoryID(String busHistoryID){ realmSet$busHistoryID(busHistoryID); }

    public String getBusLaneID( ) { return realmGet$busLaneID(); }
    public void setBusLaneID(String busLaneID){ realmSet$busLaneID(busLaneID); }

    public int getType( )   { return realmGet$Type(); }
    public void setType(int Type)   { realmSet$Type(Type); }

    public String getBusStationName( ) { return realmGet$busStationName();   }
    public void setBusStationName(String busStationName)   { realmSet$busStationName(busStationName); }

    public String getBusStationID( ) { return realmGet$busStationID(); }
    public void setBusStationID(String busStationID)   { realmSet$busStationID(busStationID); }

    public String getBusLaneName( ) { return realmGet$busLaneName();   }
    public void setBusLaneName(String busLaneName)   { realmSet$busLaneName(busLaneName); }

    public void setDate(Date date)   { realmSet$date(date); }

    public int getCount( )   { return realmGet$count(); }
    public void setCount(int count)   { realmSet$count(count); }

    public int getLanguage( )   { return realmGet$language(); }
    public void setLanguage(int language)   { realmSet$language(language); }

    /**
     * Unlike the other accessors, these read and write the field directly instead of through a
     * realmGet$/realmSet$ pair.
     */
    public int getRegionCode( )   { return regionCode; }
    public void setRegionCode(int regionCode)   { this.regionCode = regionCode; }
}
