// Stand-in for Realm's generated SubwayHistoryRealmProxyInterface: the field accessors SubwayHistory implements.
package io.realm;

import java.util.Date;

public interface SubwayHistoryRealmProxyInterface {
    int realmGet$type();
    void realmSet$type(int type);
    String realmGet$stationID();
    String realmGet$stationName();
    void realmSet$stationName(String stationName);
    String realmGet$stationLane();
    void realmSet$stationLane(String stationLane);
    int realmGet$regionCode();
    void realmSet$regionCode(int regionCode);
    int realmGet$count();
    void realmSet$count(int count);
    int realmGet$language();
    void realmSet$language(int language);
    Date realmGet$date();
    void realmSet$date(Date date);
}
