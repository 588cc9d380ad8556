/*
 * Process-wide SQLiteOpenHelper for ColorUs.db that exposes a single writable connection through
 * thin wrappers. getInstance lazily builds the helper on the application context and opens the
 * connection once. Every query overload funnels into queryWithLimit. Transactions need begin, then
 * mark successful, then end, in that order.
 */
package com.valravan.newcolorus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.common.info.ObjectUtils;

public class ColorUsDatabase extends SQLiteOpenHelper {

    /**
     * Shared helper; volatile so a newly assigned value is visible across threads.
     */
    private static volatile ColorUsDatabase instance;
    /**
     * Writable connection opened by getInstance and used by every wrapper method.
     */
    private SQLiteDatabase database;

    private ColorUsDatabase(Context pContext) {
	// Database file ColorUs.db at schema version 1, with no custom cursor factory.
	super(pContext, "ColorUs.db", null, 1);
    }

    public static ColorUsDatabase getInstance() {
	// Returns null until the application object exists, so callers have to check the result.
	if (ObjectUtils.isNull(GlobalApplication.getInstance())) {
	    return null;
	}
	if (instance == null) {
	    instance = new ColorUsDatabase(GlobalApplication.getInstance());
	}

	// Opened once and then kept; after close drops the singleton, the new helper starts without a
	// connection and opens one here.
	if (instance.database == null) {
	    instance.database = instance.getWritableDatabase();
	}
	return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase pDatabase) {
	// Only keeps the new database; no tables are created here.
	database = pDatabase;
    }

    @Override
    public void onUpgrade(SQLiteDatabase pDatabase, int pOldVersion, int pNewVersion) {
	// Runs when the stored version is below the constructor's version; only a stored version of 1
	// adds the two profile columns to TB_USER.
	if (pOldVersion == 1) {
	    pDatabase.execSQL("ALTER TABLE TB_USER ADD COLUMN PROFILE_BG_IMAGE TEXT;");
	    pDatabase.execSQL("ALTER TABLE TB_USER ADD COLUMN PROFILE_MESSAGE TEXT;");
	}
    }

    @Override
    public void close() {
	// Closes the shared connection and drops the singleton, so the next getInstance builds a fresh
	// helper.
	if (instance != null) {
	    database.close();
	    instance = null;
	}
    }

    public Cursor query(String pTableName, String[] pKeys) {
	// A null argument means the clause is left out; for example, query("TB_USER", null) selects
	// every column of every row.
	return queryWithGroup(pTableName, pKeys, null, null, null, null, null);
    }

    public Cursor queryWithSelection(String pTableName, String[] pKeys, String pWhere) {
	return queryWithGroup(pTableName, pKeys, pWhere, null, null, null, null);
    }

    public Cursor queryWithOrder(String pTableName, String[] pKeys, String pWhere, String pOrder) {
	return queryWithGroup(pTableName, pKeys, pWhere, null, null, null, pOrder);
    }

    public Cursor queryWithGroup(String pTableName, String[] pKeys, String pWhere, String[] pWhereArgs, String pGroupBy, String pHaving, String pOrder) {
	return queryWithLimit(pTableName, pKeys, pWhere, pWhereArgs, pGroupBy, pHaving, pOrder, null);
    }

    public Cursor queryWithLimit(String pTableName, String[] pKeys, String pWhere, String[] pWhereArgs, String pGroupBy, String pHaving, String pOrder, String pLimit) {
	return database.query(pTableName, pKeys, pWhere, pWhereArgs, pGroupBy, pHaving, pOrder, pLimit);
    }

    public Cursor rawQuery(String pSql) {
	// Takes no bound arguments, so any values have to be written into pSql.
	return database.rawQuery(pSql, null);
    }

    public long replace(String pTableName, ContentValues pValues) {
	// Inserts, or replaces the row on a conflict; returns the new row id, or -1 on error.
	return database.replace(pTableName, null, pValues);
    }

    public long insertIgnore(String pTableName, ContentValues pValues) {
	// A row that breaks a constraint is skipped rather than replaced.
	return database.insertWithOnConflict(pTableName, null, pValues, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public int update(String pTableName, ContentValues pValues, String pWhere) {
	// Takes no bound arguments, so values go inside pWhere; a null pWhere changes every row, and
	// the result is the number of rows affected.
	return database.update(pTableName, pValues, pWhere, null);
    }

    public int delete(String pTableName, String pWhere) {
	// A null pWhere deletes every row; returns the number of rows removed.
	return database.delete(pTableName, pWhere, null);
    }

    public void executeSql(String pSql) {
	// Blank or whitespace-only SQL is skipped.
	if (pSql.trim().length() > 0) {
	    database.execSQL(pSql);
	}
    }

    public void beginTransaction() {
	// endTransaction commits only if markTransactionSuccessful was called after this; otherwise
	// the work is rolled back.
	database.beginTransaction();
    }

    public void markTransactionSuccessful() {
	database.setTransactionSuccessful();
    }

    public void endTransaction() {
	database.endTransaction();
    }

}
