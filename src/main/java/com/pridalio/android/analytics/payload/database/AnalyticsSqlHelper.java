/*
 * Stores analytics logs in a local SQLite table so they persist until removed. saveLog inserts a
 * row stamped to expire 24 hours later, then trims the table back to 100 rows by repeatedly
 * removing the oldest. getOldestLog returns the lowest-id row, but deletes it and returns null
 * once it has expired, and deleteLog removes a row by its id. Each operation opens its database
 * through the helper and logs SQL or other failures instead of throwing.
 */
package com.pridalio.android.analytics.payload.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pridalio.android.analytics.util.AnalyticsLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AnalyticsSqlHelper extends SQLiteOpenHelper {

    // Database Info
    private static final String ANALYTICS_LOG_DB_NAME = "ANALYTICS_LOG_DATA";
    /**
     * Raising this makes onUpgrade drop and recreate the table, discarding stored logs.
     */
    private static final int ANALYTICS_LOG_DB_VERSION = 1;

    // Table Analytics Info
    private static final String TABLE_LOG = "analytics_logs";
    private static final String KEY_LOG_ID = "seq_id";
    private static final String KEY_REQUEST_DATA = "req_data";
    private static final String KEY_REQUEST_EXPIRE = "expire";

    /**
     * saveLog writes the expiry and getOldestLog parses it with this same pattern, so the two must
     * stay in step.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @SuppressLint("SimpleDateFormat")
    public AnalyticsSqlHelper(Context context) {
        super(context, ANALYTICS_LOG_DB_NAME, null, ANALYTICS_LOG_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase aDb) {
        // command: key int, request_data, expire
        AnalyticsLog.debug("AnalyticsSQLHelper", "onCreate");
        // Column order matters: getOldestLog reads seq_id at index 0, req_data at 2 and expire at
        // 3, with command at 1 never written here.
        String createLogTable = "CREATE TABLE " + TABLE_LOG +
                " ( " +
                KEY_LOG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "command TEXT, " +
                KEY_REQUEST_DATA + " TEXT, " +
                KEY_REQUEST_EXPIRE + " DATETIME" +
                ")";
        aDb.execSQL(createLogTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase aDb, int oldVersion, int newVersion) {
        AnalyticsLog.debug("AnalyticsSQLHelper", "onUpgrade");
        if (oldVersion != newVersion) {
            aDb.execSQL("DROP TABLE IF EXISTS " + TABLE_LOG);
            onCreate(aDb);
        }
    }

    // Analytics Log 갯수를 찾아서 넘겨준다.
    public int countLogs() {
        // Counts by loading every row into a cursor; 0 is also returned when the query fails.
        String countQuery = "SELECT * FROM " + TABLE_LOG;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(countQuery, null);
            return cursor.getCount();
        } catch (SQLException e) {
            AnalyticsLog.error("AnalyticsSQLHelper", e.getMessage());
        } catch (Exception e) {
            AnalyticsLog.error("AnalyticsSQLHelper", e.getMessage());
        } finally {
            if(cursor != null)  cursor.close();
        }
        return 0;
    }

    public void saveLog(com.pridalio.android.analytics.payload.AnalyticsLog log) {
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            Calendar cal = Calendar.getInstance();
            // Expiry is now plus 24 hours, e.g. a log saved at 09:30 expires at 09:30 the next
            // day.
            cal.add(Calendar.HOUR_OF_DAY, 24);

            Date limit = cal.getTime();
            String strDate = dateFormat.format(limit);

            // inserting request data ( key int, request_data, expire
            ContentValues logValues = new ContentValues();
            logValues.put(KEY_REQUEST_DATA, log.getRequestData());
            logValues.put(KEY_REQUEST_EXPIRE, strDate);

            // seq_id is filled by AUTOINCREMENT, so later rows get larger ids, which is what makes
            // ascending order oldest first.
            db.insert(TABLE_LOG, null, logValues);
        } catch (SQLException e) {
            AnalyticsLog.error("AnalyticsSQLHelper", e.getMessage());
        } catch (Exception e) {
            AnalyticsLog.error("AnalyticsSQLHelper", e.getMessage());
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }

        // Analytics Log의 제한된 갯수를 넘어서면 지움
        int lastCount = Integer.MAX_VALUE;
        int count;
        // Trims back to 100 rows: with 102 rows the two oldest are removed and the loop stops at
        // 100. lastCount ends the loop if a pass removes nothing, such as when a delete fails, so
        // it cannot spin.
        while( (count = countLogs()) > 100 && count < lastCount){
            lastCount = count;
            // May be null when the oldest row had expired; getOldestLog already deleted it, so the
            // count still drops.
            com.pridalio.android.analytics.payload.AnalyticsLog aLog = getOldestLog();
            if (aLog != null) {
                deleteLog(aLog);
            }
        }
    }

    public com.pridalio.android.analytics.payload.AnalyticsLog getOldestLog() {
        // The lowest seq_id is the earliest insert.
        String orderQuery = "SELECT * FROM " + TABLE_LOG + " ORDER BY " + KEY_LOG_ID + " ASC LIMIT 1";

        Cursor cursor = null;
        com.pridalio.android.analytics.payload.AnalyticsLog analyticsLog;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(orderQuery, null);
            if(cursor != null && cursor.moveToFirst()) {
                analyticsLog = new com.pridalio.android.analytics.payload.AnalyticsLog();
                analyticsLog.setSeqId(Integer.parseInt(cursor.getString(0)));
                analyticsLog.setRequestData(cursor.getString(2));

                try {
                    String exprieTime = cursor.getString(3);
                    Date expired = dateFormat.parse(exprieTime);

                    Calendar calInstance = Calendar.getInstance();;
                    Date current = calInstance.getTime();

                    // A time strictly earlier than now counts as expired.
                    if( expired.compareTo(current) < 0){
                        cursor.close();
                        // An expired row is removed here and null is returned, so callers get null
                        // for empty, expired or unreadable rows alike.
                        deleteLog(analyticsLog);
                        return null;
                    }
                    else {
                        return analyticsLog;
                    }
                } catch (ParseException e) {
                    AnalyticsLog.error("AnalyticsSQLHelper", e.getMessage());
                }
            }
        } catch (SQLException e) {
            AnalyticsLog.error("AnalyticsSQLHelper", e.getMessage());
        } catch (Exception e) {
            AnalyticsLog.error("AnalyticsSQLHelper", e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    public boolean deleteLog(com.pridalio.android.analytics.payload.AnalyticsLog aLog) {
        boolean result = false;
        SQLiteDatabase db = null;

        try{
            db = this.getWritableDatabase();

            int rowsDeleted = db.delete(TABLE_LOG, KEY_LOG_ID + " = ?",
                    new String[] { String.valueOf(aLog.getSeqId()) });

            // Any count, including zero when no row matched, gives true; only a thrown error
            // leaves false.
            result = rowsDeleted >= 0;
        } catch (SQLException e) {
            AnalyticsLog.error("AnalyticsSQLHelper", e.getMessage());
        } catch (Exception e) {
            AnalyticsLog.error("AnalyticsSQLHelper", e.getMessage());
        } finally {
            if (db != null) db.close();
        }
        return result;
    }
}
