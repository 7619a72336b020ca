// Stand-in for Realm's generated BusHistoryRealmProxyInterface (named c here): the field accessors BusHistory implements.
package io.realm;

import java.util.Date;

public interface c {
    String G();
    void p(String busStationID);
    String H();
    void m(String busStationName);
    String J();
    void o(String busLaneName);
    Date a();
    void c(Date date);
    int d();
    void b(int count);
    int e();
    void h(int language);
    String q();
    String s();
    void D(String busLaneID);
    int z();
    void n(int Type);
}
