/*
 * Turns region codes into localized region names: toRegionCode folds each detailed code into one
 * of seventeen top-level codes, and getRegionName maps that code to a string resource. Codes that
 * match no rule become -1, which getRegionName shows as Seoul.
 */
package kr.co.alsadex.transitguidekorea.menu;

import android.content.Context;

import kr.co.alsadex.transitguidekorea.R;

public class RegionNames {

    // 지역 코드에 따른 지역명 검색
    public static String getRegionName(Context context, int region_code){

        int cRegion;

        // The default case catches -1, so an unknown code such as 2001 yields the Seoul name
        // rather than failing.
        switch(toRegionCode(region_code)){
            case(1000): cRegion = R.string.seoul; break;
            case(1010): cRegion = R.string.gyeonggi; break;
            case(2000): cRegion = R.string.incheon; break;
            case(3000): cRegion = R.string.daejeon; break;
            case(3010): cRegion = R.string.chungnam; break;
            case(3300): cRegion = R.string.sejong; break;
            case(4000): cRegion = R.string.daegu; break;
            case(4010): cRegion = R.string.gyongbuk; break;
            case(5000): cRegion = R.string.gwangju; break;
            case(5010): cRegion = R.string.jeonnam; break;
            case(6000): cRegion = R.string.ulsan; break;
            case(7000): cRegion = R.string.busan; break;
            case(7010): cRegion = R.string.gyongnam; break;
            case(8000): cRegion = R.string.jejudo; break;
            case(9000): cRegion = R.string.jeonbuk; break;
            case(10000): cRegion = R.string.gangwondo; break;
            case(11000): cRegion = R.string.chungbuk; break;
            default: cRegion = R.string.seoul; break;
        }

        // The string comes from the given context's resources, so it follows the locale applied to
        // that context.
        return context.getString(cRegion);
    }

    public static int toRegionCode(int region_code) {
        /* 1000	서울
           1010	경기
           2000	인천
           3000	대전
           3010	충남
           3300	세종
           4000	대구
           4010	경북
           5000	광주
           5010	전남
           6000	울산
           7000	부산
           7010	경남
           8000	제주
           9000	전북
           10000	강원
           11000	충북
        */

        if (region_code == 1000) return 1000;
        // Sub-areas fold into their province, with inclusive bounds: 1100 returns 1010 and so
        // gives the gyeonggi string.
        if (region_code >= 1010 && region_code <= 1310) return 1010;

        // Codes checked by equality accept only their exact value; 2005 matches nothing here and
        // ends at -1.
        if (region_code == 2000) return 2000;

        if (region_code == 3000) return 3000;
        if (region_code >= 3010 && region_code <= 3160) return 3010;
        if (region_code == 3300) return 3300;

        if (region_code == 4000) return 4000;
        if (region_code >= 4010 && region_code <= 4230) return 4010;

        if (region_code == 5000) return 5000;
        if (region_code >= 5010 && region_code <= 5220) return 5010;

        if (region_code == 6000) return 6000;

        if (region_code == 7000) return 7000;
        if (region_code >= 7010 && region_code <= 7200) return 7010;

        // From here on each top-level code opens its own range, so 8000 through 8030 all return
        // 8000.
        if (region_code >= 8000 && region_code <= 8030) return 8000;
        if (region_code >= 9000 && region_code <= 9130) return 9000;
        if (region_code >= 10000 && region_code <= 10170) return 10000;
        if (region_code >= 11000 && region_code <= 11110) return 11000;

        // Reached by codes between or beyond the listed ranges, such as 0 or 12000.
        return -1;
    }
}
