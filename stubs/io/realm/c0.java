// Stand-in for Realm's generated SubwayHistoryRealmProxyInterface (named c0 here): the field accessors SubwayHistory implements.
package io.realm;

import java.util.Date;

public interface c0 {
    int f();
    void g(int type);
    String i();
    String t();
    void x(String stationName);
    String k();
    void v(String stationLane);
    int e();
    void h(int regionCode);
    int d();
    void b(int count);
    int C();
    void w(int language);
    Date a();
    void c(Date date);
}
