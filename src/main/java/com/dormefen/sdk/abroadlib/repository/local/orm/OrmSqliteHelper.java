/*
 * Carries out DBModel requests against the SqliteHelper singleton's database. Single operations
 * pass the model's table name, ContentValues and clauses straight to SqliteHelper. The bulk
 * operations run one SQLiteDatabase transaction over the whole list and choose insert, replace or
 * update by a SqliteHelper BULK_TYPE_ constant.
 */
package com.dormefen.sdk.abroadlib.repository.local.orm;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dormefen.sdk.abroadlib.repository.local.core.SqliteHelper;

import java.util.List;

public class OrmSqliteHelper implements IOrmCURD {

	private static final String TAG = "OrmSqliteHelper";

	private SqliteHelper mHelper;
	/**
	 * Created eagerly when the class loads, so SqliteHelper.getInstance runs at that point.
	 */
	private static OrmSqliteHelper sInstance = new OrmSqliteHelper();

	private OrmSqliteHelper() {
		mHelper = SqliteHelper.getInstance();
	}

	public static OrmSqliteHelper getInstance() {
		return sInstance;
	}

	/** 单个操作方法 ，仅支持单次事务 */
	@Override
	public long insert(DBModel entity) {
		return mHelper.insert(entity.getTableName(), entity.toContentValues());
	}

	@Override
	public long replace(DBModel entity) {
		return mHelper.replace(entity.getTableName(), entity.toContentValues());
	}

	@Override
	public int update(DBModel entity) {
		return mHelper.update(entity.getTableName(), entity.toContentValues(), entity.whereClause, entity.whereArgs);
	}

	@Override
	public int delete(DBModel entity) {
		return mHelper.delete(entity.getTableName(), entity.whereClause, entity.whereArgs);
	}


	@Override
	public <T> T query(DBModel entity, Class<T> clazz) {
		return mHelper.query(clazz, entity.distinct, entity.getTableName(), entity.columns,
				entity.selection, entity.selectionArgs, entity.groupBy, entity.having, entity.orderBy,
				entity.limit);
	}

	@Override
	public <T> List<T> queryList(DBModel entity, Class<T> clazz) {
		return mHelper.queryList(clazz, entity.distinct, entity.getTableName(), entity.columns,
				entity.selection, entity.selectionArgs, entity.groupBy, entity.having, entity.orderBy,
				entity.limit);
	}

	/** 批量操作指令集 */
	@Override
	public int bulkInsert(List<? extends DBModel> entityList) {
		return bulkTransaction(entityList, SqliteHelper.BULK_TYPE_INSERT);
	}

	@Override
	public int bulkReplace(List<? extends DBModel> entityList) {
		return bulkTransaction(entityList, SqliteHelper.BULK_TYPE_REPLACE);
	}

	@Override
	public int bulkUpdate(List<? extends DBModel> entityList) {
		return bulkTransaction(entityList, SqliteHelper.BULK_TYPE_UPDATE);
	}

	// cmd: one of SqliteHelper's BULK_TYPE_ values; returns the number of entries processed, or -1 for no list
	private int bulkTransaction(List<? extends DBModel> entityList, int cmd) {
		// Stays -1 only for a null list; an empty list returns 0 after an empty transaction.
		int code = -1;
		if (entityList == null || entityList.size() < 0) {
			return code;
		}
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			code = 0;
			// code is both the loop index and the result: it counts every position visited,
			// including null entries and ones whose write failed, so three entries with one
			// failure return 3.
			for (; code < entityList.size(); code++) {
				DBModel entity = entityList.get(code);
				if (entity != null) {
					try {
						if (cmd == SqliteHelper.BULK_TYPE_INSERT) {
							// SQLiteDatabase.insert and replace report errors by returning -1,
							// which is discarded here, so such rows still count as processed.
							db.insert(entity.getTableName(), null, entity.toContentValues());
						} else if (cmd == SqliteHelper.BULK_TYPE_REPLACE) {
							db.replace(entity.getTableName(), null, entity.toContentValues());
						} else if (cmd == SqliteHelper.BULK_TYPE_UPDATE) {
							db.update(entity.getTableName(), entity.toContentValues(), entity.whereClause,
									entity.whereArgs);
						}
					} catch (Exception e) {
						// A failing entry is only logged, and only in debug mode, so the remaining
						// entries still run and the transaction still commits.
						if (SqliteHelper.isDebug()) {
							Log.w(TAG, "executeDML[" + code + "]  warn :" + e.getMessage());
						}
					}
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			if (SqliteHelper.isDebug()) {
				Log.e(TAG, "bulkTransaction is error :" + e.getMessage());
			}
		} finally {
			// Commits when setTransactionSuccessful was reached, otherwise rolls back every write
			// in the list.
			db.endTransaction();
		}
		return code;
	}
}
