/*
 * Distance between coordinates and locale-aware number formatting for display.
 */
package kr.co.alsadex.transitguidekorea.menu;

import java.text.NumberFormat;

public final class GeoUtils {

    // 두 좌표 사이 거리 구하기
    public static final long distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        final double degreesToRad = 0.017453292519943295D;

        lat1 *= degreesToRad;
        lat2 *= degreesToRad;

        // Spherical law of cosines on a sphere of radius 6371000 m: one degree of latitude along a
        // meridian gives about 111195 m.
        double d = Math.sin(lat1) * Math.sin(lat2) +
                Math.cos(lat1) * Math.cos(lat2) *
                        Math.cos((lon1 - lon2) * degreesToRad);

        return Math.round(Math.acos(d) * 6371000D);
    }


    // 3자리 수마다 , 붙이기
    public static String formatNumber(int number) {
        NumberFormat numberFormat;
        // Uses the current default locale, which LocaleUtils.setLocale changes; in English,
        // 1234567 gives "1,234,567".
        numberFormat = NumberFormat.getInstance();
        return numberFormat.format(number);
    }

}
