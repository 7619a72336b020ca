package kr.co.alsadex.transitguidekorea.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Opens odsaytransitdb.sqlite at version 1, the same file SubwaySearchDbHelper opens. onCreate and
 * onUpgrade only log and create no tables: installDatabase puts the file in place first.
 */
public class TransitDbHelper extends SQLiteOpenHelper {

    // DATABASE INFORMATION
    static final String dbName = "odsaytransitdb.sqlite";

    public TransitDbHelper(Context context) {
        super(context, dbName, null, 1);
        installDatabase(context);
    }

    /**
     * Builds odsaytransitdb.sqlite in the databases folder from the station list shipped in
     * assets/subway_station_lang.tsv (a header line, then one tab-separated station a line), unless
     * the file is already there.
     */
    static void installDatabase(Context context) {
        File file = context.getDatabasePath(dbName);
        if (file.exists()) {
            return;
        }
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.beginTransaction();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("subway_station_lang.tsv"), "UTF-8"))) {
            db.execSQL("CREATE TABLE SUBWAY_STATION_LANG (StationID INTEGER, CityCode INTEGER, "
                    + "Type INTEGER NOT NULL, NameEng TEXT, NameChn TEXT, NameJpn TEXT)");
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                db.execSQL("INSERT INTO SUBWAY_STATION_LANG (StationID, CityCode, Type, NameEng, "
                        + "NameChn, NameJpn) VALUES (?, ?, ?, ?, ?, ?)", line.split("\t"));
            }
            db.setTransactionSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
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
