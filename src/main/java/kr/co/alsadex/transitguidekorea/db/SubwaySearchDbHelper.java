package kr.co.alsadex.transitguidekorea.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import kr.co.alsadex.transitguidekorea.model.SubwayHistory;

/**
 * Searches station names in SUBWAY_STATION_LANG, reading the name column picked from the language
 * code.
 */
public class SubwaySearchDbHelper extends SQLiteOpenHelper {

    private String logTag = "SubwaySearchDBHelper...";

    // DATABASE INFORMATION
    static final String dbName = "odsaytransitdb.sqlite";

    // TABLE INFORMATION
    public String tableName = "SUBWAY_STATION_LANG";

    //Language
    public String nameColumn = "NameEng";

    /**
     * lang is the app's code (LocaleUtils.getLangCode): 1, 2 and 3 select the English, Japanese
     * and Chinese columns. Any other value keeps NameEng.
     */
    public SubwaySearchDbHelper(Context context, int lang) {
        super(context, dbName, null, 1);
        TransitDbHelper.installDatabase(context);
        switch (lang) {
            case 1:
                nameColumn = "NameEng";
                break;
            case 2:
                nameColumn = "NameJpn";
                break;
            case 3:
                nameColumn = "NameChn";
                break;
            default:
                break;
        }
    }

    /**
     * Prefix match: the bound argument is keyword plus "%", so "Gang" matches every name beginning
     * with Gang. Rows are filtered by cityCode and ordered by StationID. Returns an empty list when
     * nothing matches and null when any exception is thrown.
     */
    public ArrayList<SubwayHistory> searchStations(String keyword, int cityCode){

        try {

            ArrayList<SubwayHistory> lstStation;
            lstStation = new ArrayList<>();

            /***** [start] create and execute query to database *****/
            String exeQuery = "SELECT * FROM " +tableName+" WHERE " +nameColumn+" LIKE ? " +
                    "AND CityCode = "+String.valueOf(cityCode)+" ORDER BY StationID ASC";


            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery(exeQuery, new String[]{keyword + "%"});
            // Moving to the first row before the do-while lets the first row be read before
            // advancing. The count check keeps an empty cursor out of the loop.
            cursor.moveToFirst();

            if(cursor.getCount() == 0){
                Log.e(logTag, "검색된 정보가 없습니다.");
            }
            else {
                do {
                    SubwayHistory aStation = new SubwayHistory();
                    aStation.setStationName(cursor.getString(cursor.getColumnIndex(nameColumn)));
                    aStation.setStationID(cursor.getString(cursor.getColumnIndex("StationID")));     // StationID
                    String subwayType = cursor.getString(cursor.getColumnIndex("Type"));
                    aStation.setStationLane(subwayType);

                    lstStation.add(aStation);
                } while(cursor.moveToNext());
            }
            /***** [end] create and execute query to database *****/

            cursor.close();
            // The database is closed after each search, and the next call to getWritableDatabase
            // reopens it.
            db.close();

            return lstStation;
        } catch(Exception ex) {
            ex.printStackTrace();
            return  null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("onCreate","database connect...");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("onUpgrade","Upgrade database...");
    }

}
