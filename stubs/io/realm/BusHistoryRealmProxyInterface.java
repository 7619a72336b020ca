// Stand-in for Realm's generated BusHistoryRealmProxyInterface: the field accessors BusHistory implements.
package io.realm;

import java.util.Date;

public interface BusHistoryRealmProxyInterface {
    String realmGet$busStationID();
    void realmSet$busStationID(String busStationID);
    String realmGet$busStationName();
    void realmSet$busStationName(String busStationName);
    String realmGet$busLaneName();
    void realmSet$busLaneName(String busLaneName);
    Date realmGet$date();
    void realmSet$date(Date date);
    int realmGet$count();
    void realmSet$count(int count);
    int realmGet$language();
    void realmSet$language(int language);
    /**
     * Unlike Realm's generated interface, this one declares no setter for the primary key
     * busHistoryID.
     */
    String realmGet$busHistoryID();
    String realmGet$busLaneID();
    void realmSet$busLaneID(String busLaneID);
    int realmGet$Type();
    void realmSet$Type(int Type);
}
