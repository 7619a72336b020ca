package kr.co.alsadex.transitguidekorea.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens odsaytransitdb.sqlite at version 1, the same file SubwaySearchDbHelper opens. onCreate and
 * onUpgrade only log and create no tables.
 */
public class TransitDbHelper extends SQLiteOpenHelper {

    // DATABASE INFORMATION
    static final String dbName = "odsaytransitdb.sqlite";

    public TransitDbHelper(Context context) {
        super(context, dbName, null, 1);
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
