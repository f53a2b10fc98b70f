/*
 * Wraps a local SQLite database that holds service requests awaiting upload and a table with a
 * time interval. Callers must call open before any query and close afterwards: open stores the
 * writable database in a field that getICRRequestData, updateRequestTable and getTimeIntervalValue
 * all use, and close releases it through the helper. The helper creates both tables when the
 * database file is first created.
 */
package com.fentevo.servicecall;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseAdapter {
    public static final String KEY_ROWID = "id";
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "SC_Database.db";
    public static final String MY_PREF = "MyPreferences";
    public static final String doc_version = "doc_version";

    Integer timeIntervalValue;

    /**
     * Columns are read by position elsewhere, so their order here is part of the contract: index 1
     * is CustomerId, 2 is chessisNo, and so on through 10, aggregate. Rows with isSync 0 are the
     * ones selected for sending.
     */
    public static final String DB_TABLE_1 =
            "CREATE TABLE IF NOT EXISTS request_data_table(" + "PK_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ," +
                    "CustomerId INTEGER, " +
                    "chessisNo VARCHAR," +
                    "problemDescription VARCHAR," +
                    "imageContent VARCHAR," +
                    "latitude VARCHAR," +
                    "longitude VARCHAR," +
                    "requestDate VARCHAR," +
                    "AppICRRequestId VARCHAR," +
                    "partCategoryId VARCHAR," +
                    "aggregate VARCHAR," +
                    "isSync INTEGER);";

    public static final String DB_TABLE_2 =
            "CREATE TABLE IF NOT EXISTS delay_time_table(" + "PK_time_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ," + "timeInterval INTEGER);";

    Context context;
    private DatabaseHelper dbh;
    ArrayList<JSONObject> requestData = new ArrayList<JSONObject>();
    SQLiteDatabase db;
    Context ctx;

    public DatabaseAdapter(Context context) {
        System.out.println("DatabaseHelper");
        try {
            this.context = context;
            dbh = new DatabaseHelper(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns this so that calls can be chained; the database reference stays in the db field
     * until the next open.
     */
    public DatabaseAdapter open() throws SQLException {
        db = dbh.getWritableDatabase();
        return this;
    }

    public void close() {
        dbh.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            System.out.println("DatabaseHelper");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB_TABLE_1);
            db.execSQL(DB_TABLE_2);
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

    }

    //Get unsynced request rows as JSON
    public ArrayList<JSONObject> getICRRequestData() {
        // Selects rows with isSync 0 and maps each to a JSON object keyed by the names sent
        // onward, reading columns by index. For example, a row (5, 7, "ABC", ...) gives CutomerId
        // 7 and ChassisNumber "ABC". A JSON or null error leaves that row's object partly filled,
        // but the object is still added. An SQLite or other failure is logged and the list built
        // so far is returned, so callers get a list rather than an exception.
        try {
            String selectTaskInfoQuery = "SELECT * FROM request_data_table WHERE isSync=0";
            System.out.println("enter" + selectTaskInfoQuery);
            Cursor cursorRequest = db.rawQuery(selectTaskInfoQuery, null);
            if (cursorRequest.moveToFirst()) {
                do {
                    JSONObject requestJson = new JSONObject();
                    try {
                        requestJson.put("CutomerId", cursorRequest.getInt(1));
                        requestJson.put("ChassisNumber", cursorRequest.getString(2));
                        requestJson.put("Description", cursorRequest.getString(3));
                        // Column 4, imageContent, is not read; Image always goes out as an empty
                        // string.
                        requestJson.put("Image", "");
                        requestJson.put("Latitude", cursorRequest.getString(5));
                        requestJson.put("Longitude", cursorRequest.getString(6));
                        requestJson.put("RequestDate", cursorRequest.getString(7));
                        requestJson.put("AppICRRequestId", cursorRequest.getString(8));
                        requestJson.put("partCategoryId", cursorRequest.getString(9));
                        requestJson.put("aggregate", cursorRequest.getString(10));
                    } catch (JSONException e) {

                        System.out.println(e);
                    } catch (NullPointerException e1) {
                        System.out.println(e1 + "..");
                        e1.printStackTrace();
                    }
                    requestData.add(requestJson);
                    System.out.println("hello request data.....:" + requestData);
                } while (cursorRequest.moveToNext());
            }
            cursorRequest.close();
        } catch (SQLiteException e) {
            Log.i("error la inserare child", "on the next line");
        } catch (Exception exception) {
            System.out.println("exce" + exception);
        }
        return requestData;
    }

    /**
     * Sets isSync on every row that has the given AppICRRequestId, binding both values as
     * parameters; open must have been called first.
     */
    public void updateRequestTable(String AppICRRequestId, Integer is_sync) {
        System.out.println("issync in database Request Updates.." + is_sync + "..AppICRRequestId.." + AppICRRequestId);
        String updateQuery = "UPDATE request_data_table SET isSync=? WHERE AppICRRequestId = ?";
        db.execSQL(updateQuery, new Object[]{is_sync, AppICRRequestId});
    }


    /**
     * Returns timeInterval from the first row the query yields. If the table is empty or the query
     * fails, it returns the field's earlier value, which is null before any row has been read.
     */
    public Integer getTimeIntervalValue() {

        try {
            String selectQuery = "SELECT timeInterval FROM delay_time_table";
            Cursor c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                timeIntervalValue = c.getInt(0);
            }
            c.close();
        } catch (SQLiteException e) {
            Log.i("error la inserare child", "on the next line");
        } catch (Exception exception) {
            System.out.println("exception:-" + exception);
        }
        return timeIntervalValue;
    }


}
