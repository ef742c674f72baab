/*
 * Keeps a local SQLite copy of traffic reports plus a per-report like flag. createDataBase copies
 * Traffic.sqlite from the assets into the app's database directory when that file cannot be
 * opened, so it must run before the first query. onUpgrade migrates a version 1 file by adding
 * columns and the like table. Query methods map rows into TrafficVariables. Like_Or_UnLike and
 * Get_Like_Status store and read the flag that the recycler adapter toggles.
 */
package com.soltadex.trafficreport;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {


    /**
     * SQLiteOpenHelper compares this with the version stored in the file, and a difference
     * triggers onUpgrade on the next open.
     */
    public final static int DB_VERSION = 3;
    /**
     * Static and reassigned in each constructor from getDatabasePath, so after the first
     * construction it holds the context's real database directory for every instance.
     */
    public static String DB_PATH = "/data/data/com.soltadex.trafficreport/databases/";
    public static String DB_NAME = "Traffic.sqlite";

    /**
     * Empty until a DatabaseHelper is constructed, because the constructor assigns them.
     */
    public static String CREATE_TBL_TRAFFIC = "";
    public static String CREATE_TBL_LIKE_UNLIKE = "";

    private SQLiteDatabase myDB;
    /**
     * Each migration statement adds one column with a default, so existing rows read 0 or 0.0
     * instead of null.
     */
    private String ADD_LIKE_COUNT = "ALTER TABLE tbl_Traffic ADD like_count INTEGER DEFAULT(0);";
    private String ADD_UNLIKE_COUNT = "ALTER TABLE tbl_Traffic ADD unlike_count INTEGER DEFAULT(0);";
    private String ADD_LAT = "ALTER TABLE tbl_Traffic ADD lat DOUBLE DEFAULT(0.0);";
    private String ADD_LNG = "ALTER TABLE tbl_Traffic ADD lng DOUBLE DEFAULT(0.0);";

    Context ctx;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        ctx = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";

        CREATE_TBL_TRAFFIC = "CREATE TABLE tbl_Traffic(" +
                "tf_id VARCHAR primary key, " +
                "traffic_location VARCHAR, " +
                "status VARCHAR DEFAULT(0), " +
                "desp VARCHAR DEFAULT (null), " +
                "report_time VARCHAR DEFAULT (0), " +
                "like_countINTEGER DEFAULT (0)," +
                "unlike_countINTEGER DEFAULT (0)," +
                "lat DOUBLE DEFAULT 0.0, " +
                "lng DOUBLE DEFAULT 0.0);";

        CREATE_TBL_LIKE_UNLIKE = "CREATE TABLE tbl_Like_Unlike(" +
                " lu_id INTEGER PRIMARY KEY autoincrement, " +
                "tf_id VARCHAR, " +
                "like INTEGER DEFAULT(0), " +
                "unlike INTEGER DEFAULT(0));";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version 1 file is migrated: it gets four columns and tbl_Like_Unlike. For
        // example, opening a version 2 file with DB_VERSION 3 runs no statement here.
        if (oldVersion != newVersion) {
            if (oldVersion == 1) {
                Log.e("DB UPGRADE", "EXECUTED");
                db.execSQL(ADD_LIKE_COUNT);
                db.execSQL(ADD_UNLIKE_COUNT);
                db.execSQL(ADD_LAT);
                db.execSQL(ADD_LNG);
                db.execSQL(CREATE_TBL_LIKE_UNLIKE);
            }
        }
    }

    /**
     * Tests only whether the file opens read-write: a failure is logged and gives false, and a
     * successful handle is closed at once.
     */
    private boolean checkDataBase() {
        SQLiteDatabase tempDB = null;
        try {
            tempDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            Log.e("tle99 - check", e.getMessage());
        }
        if (tempDB != null)
            tempDB.close();
        return tempDB != null ? true : false;
    }

    /**
     * Streams the asset in 1024-byte chunks over the file at DB_PATH + DB_NAME. Errors are caught
     * and logged here, so the declared IOException does not reach callers.
     */
    public void copyDataBase() throws IOException {
        try {
            InputStream myInput = ctx.getAssets().open(DB_NAME);
            String outputFileName = DB_PATH + DB_NAME;
            OutputStream myOutput = new FileOutputStream(outputFileName);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, so the test stops the loop at the end.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (Exception e) {
            Log.e("tle99 - copyDatabase", e.getMessage());
        }
    }

    public void openDataBase() throws SQLException {
        myDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        if (!dbExist) {
            // Opening through the helper first makes the databases directory and file exist, so
            // FileOutputStream can write there; the copy then overwrites that file.
            getReadableDatabase();
            try {
                copyDataBase();
            } catch (IOException e) {
                Log.e("tle99 - create", e.getMessage());
            }
        }
    }

    /**
     * keyword must be non-null. An empty keyword returns every report; otherwise it matches any
     * location containing it, so "Road" becomes the pattern "%Road%".
     */
    public List<TrafficVariables> GetAll_Data(CharSequence keyword) {
        List<TrafficVariables> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String query;
        String[] args = null;
        if (keyword.length() <= 0) {
            query = "SELECT " +
                    "t.tf_id, " +
                    "t.traffic_location, " +
                    "t.status, " +
                    "t.desp, " +
                    "t.report_time, " +
                    "t.like_count, " +
                    "t.unlike_count, " +
                    "t.lat, " +
                    "t.lng, " +
                    "lu.like, " +
                    "lu.unlike " +
                    "FROM tbl_Traffic t " +
                    "LEFT JOIN tbl_Like_Unlike lu ON t.tf_id = lu.tf_id";
        } else {
            query = "SELECT " +
                    "t.tf_id, " +
                    "t.traffic_location, " +
                    "t.status, " +
                    "t.desp, " +
                    "t.report_time, " +
                    "t.like_count, " +
                    "t.unlike_count, " +
                    "t.lat, " +
                    "t.lng, " +
                    "lu.like, " +
                    "lu.unlike " +
                    "FROM tbl_Traffic t " +
                    "LEFT JOIN tbl_Like_Unlike lu ON t.tf_id = lu.tf_id " +
                    "WHERE [traffic_location] LIKE ?";
            // Bound as an argument, so quotes in the keyword cannot break the SQL, though % and _
            // inside it still act as LIKE wildcards.
            args = new String[]{"%" + keyword + "%"};
        }
        Cursor c = db.rawQuery(query, args);
        // The do-while reads the first row without testing, so an empty cursor has to be caught
        // beforehand.
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                TrafficVariables item = new TrafficVariables();
                item.setTf_id(c.getString(c.getColumnIndex("tf_id")));
                item.setTo(c.getString(c.getColumnIndex("traffic_location")));
                item.setStatus(c.getInt(c.getColumnIndex("status")));
                item.setDesp(c.getString(c.getColumnIndex("desp")));
                item.setTime(c.getString(c.getColumnIndex("report_time")));
                item.setLike_count(c.getInt(c.getColumnIndex("like_count")));
                item.setUnlike_count(c.getInt(c.getColumnIndex("unlike_count")));
                item.setLat(c.getDouble(c.getColumnIndex("lat")));
                item.setLng(c.getDouble(c.getColumnIndex("lng")));
                // The left join gives null for reports never liked on this device; null and 0 both
                // become false, and any other value becomes true.
                if (c.isNull(c.getColumnIndex("like")) || c.getInt(c.getColumnIndex("like")) == 0) {
                    item.setLike(false);
                } else {
                    item.setLike(true);
                }

                if (c.isNull(c.getColumnIndex("unlike")) || c.getInt(c.getColumnIndex("unlike")) == 0) {
                    item.setUnlike(false);
                } else {
                    item.setUnlike(true);
                }
                result.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * status must be 0 or 1: 0 selects statuses 0 and 2, and 1 selects 1 and 3, the same groups
     * the adapter colours alike. Only the core columns are copied, and the other fields keep
     * TrafficVariables' defaults.
     */
    public List<TrafficVariables> GetData_By_Status(int status) {
        List<TrafficVariables> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;
        if (status == 0) {
            c = db.rawQuery("SELECT * FROM tbl_Traffic WHERE status IN(0,2) ", null);
        } else if (status == 1) {
            c = db.rawQuery("SELECT * FROM tbl_Traffic WHERE status IN(1,3)", null);
        }
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                TrafficVariables item = new TrafficVariables();
                item.setTf_id(c.getString(c.getColumnIndex("tf_id")));
                item.setTo(c.getString(c.getColumnIndex("traffic_location")));
                item.setStatus(c.getInt(c.getColumnIndex("status")));
                item.setDesp(c.getString(c.getColumnIndex("desp")));
                item.setTime(c.getString(c.getColumnIndex("report_time")));
                result.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * A report without a geo point is stored at 0.0, 0.0. SQLiteDatabase.insert returns -1 rather
     * than throwing when the tf_id primary key already exists.
     */
    public void Insert(TrafficVariables tf) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("tf_id", tf.getTf_id());
        cv.put("traffic_location", tf.getTo());
        cv.put("status", tf.getStatus());
        cv.put("desp", tf.getDesp());
        cv.put("report_time", tf.getTime());
        cv.put("like_count", tf.getLike_count());
        cv.put("unlike_count", tf.getUnlike_count());
        if (tf.getGeoPoint() == null) {
            cv.put("lat", 0.0);
            cv.put("lng", 0.0);
        } else {
            cv.put("lat", tf.getGeoPoint().getLatitude());
            cv.put("lng", tf.getGeoPoint().getLongitude());
        }

        db.insert("tbl_Traffic", null, cv);
        db.close();
    }

    public void DeleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        // Only reports are cleared; tbl_Like_Unlike rows stay, so a report inserted again with the
        // same tf_id shows its old like flag through the join.
        db.execSQL("DELETE FROM tbl_Traffic");
        db.close();
    }

    /**
     * Only field "un_like" with status true changes anything: it adds one to that report's local
     * unlike_count. Every other combination leaves the table unchanged.
     */
    public void Update_Count(String field_name, Boolean status, String tf_id) {
        SQLiteDatabase db = getWritableDatabase();
        if ("un_like".equals(field_name)) {
            if (status == true) {
                db.execSQL("UPDATE tbl_Traffic SET unlike_count = unlike_count +1 WHERE tf_id = ?", new Object[]{tf_id});
            }
        } else if (status == true) {
        }
        db.close();
    }

    public void HideReport(String tf_id) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("tf_id", tf_id);
        db.insert("tbl_Hide", null, cv);
        db.close();
    }

    /**
     * An existing row gets like set to status; otherwise a row with like 1 and unlike 0 is
     * inserted. The adapter passes 0 only after Get_Like_Status returned 1, which needs an
     * existing row.
     */
    public void Like_Or_UnLike(String tf_id, int status) {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "SELECT tf_id FROM tbl_Like_Unlike WHERE tf_id = ?";
        Cursor c = db.rawQuery(sql, new String[]{tf_id});
        Object[] bindArgs;
        if (c.getCount() > 0) {
            sql = "UPDATE tbl_Like_Unlike SET like = ? WHERE tf_id = ?";
            bindArgs = new Object[]{status, tf_id};
        } else {
            sql = "INSERT INTO tbl_Like_Unlike (tf_id, like, unlike) VALUES(?, 1, 0)";
            bindArgs = new Object[]{tf_id};
        }
        c.close();
        db.execSQL(sql, bindArgs);
    }

    /**
     * Returns 0 when there is no row or like is null or 0, and 1 when like is 1. With several rows
     * the last one decides, and a value other than 0 or 1 keeps the result from before.
     */
    public int Get_Like_Status(String tf_id) {
        int result = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT like FROM tbl_Like_Unlike WHERE tf_id = ?", new String[]{tf_id});
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                if (c.isNull(c.getColumnIndex("like")) || c.getInt(c.getColumnIndex("like")) == 0) {
                    result = 0;
                } else if (c.getInt(c.getColumnIndex("like")) == 1) {
                    result = 1;
                }
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }
}
