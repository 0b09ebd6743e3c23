/*
 * Wraps an Android SQLiteOpenHelper around one open SQLiteDatabase handle, kept in sqLiteDatabase,
 * and passes inserts, updates, deletes, replaces and queries straight through to it. The handle is
 * not opened here. The shown code assigns it only in the GroupDB constructor, so every data method
 * needs a subclass to have set it first. Each bulk method wraps its rows in one transaction, and
 * cursor2mapList turns a query cursor into a list of string maps and closes it.
 */
package cn.fenvefen.xsqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.fenvefen.xsqlite.util.BatchData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseDBHelper extends SQLiteOpenHelper
{
	protected static BaseDBHelper dbHelper;

	protected static String LOG_TAG = "DB";
	protected static String DB_NAME = "base.db";
	protected static int DB_VERSION = 1;
	
	/**
	 * Static, so it is shared by every instance; GroupDB.getMRecord creates it once and every
	 * later call reuses it.
	 */
	protected static XMRecord mRecord = null;
	/**
	 * 数据库当前打开链接
	 */
	protected SQLiteDatabase sqLiteDatabase;
	private Context context;

	/**
	 * Opens with this class's own static DB_NAME and DB_VERSION, base.db at version 1, not with
	 * same-named fields a subclass declares.
	 */
	public BaseDBHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	public BaseDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.d(LOG_TAG, "start create db_name:" + DB_NAME + " version:" + DB_VERSION);
		
		Log.d(LOG_TAG, "end create db_name:" + DB_NAME + " version:" + DB_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Reruns onCreate, which here only logs, so an upgrade changes no schema unless a subclass
		// overrides onCreate.
		onCreate(db);
	}

	public void execSQL(String sql)
	{
		try
		{
			// A failing statement is printed and then rethrown to the caller.
			sqLiteDatabase.execSQL(sql);
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Delete one/many rows in table
	 */
	public int delete(String table, String whereClause, String[] whereArgs)
	{
		return sqLiteDatabase.delete(table, whereClause, whereArgs);
	}

	/**
	 * Update one/many rows in table
	 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
	{
		return sqLiteDatabase.update(table, values, whereClause, whereArgs);
	}

	/**
	 * Replace One row
	 */
	public long replace(String table, ContentValues values)
	{
		return sqLiteDatabase.replace(table, null, values);
	}

	/**
	 * Insert One row
	 */
	public long insert(String table, ContentValues values)
	{
		return sqLiteDatabase.insert(table, null, values);
	}
	
	/**
	 * Inserts every row inside one transaction and returns how many got a positive row id.
	 */
	public int bulkInsert(String table,ContentValues [] arrayValues) {
		int insertNum = 0;
		sqLiteDatabase.beginTransaction();			
		try{
			for (ContentValues values : arrayValues) {	
				// insertOrThrow throws on a failed row, which skips setTransactionSuccessful;
				// endTransaction then rolls back every row already inserted in this call and the
				// exception reaches the caller.
				if(sqLiteDatabase.insertOrThrow(table, null, values) >0){	
					insertNum++;
				}
			}
			sqLiteDatabase.setTransactionSuccessful();
		}finally{
			//End transaction
			sqLiteDatabase.endTransaction();
		}
		return insertNum;
	}

	public int bulkReplace(String table,ArrayList<ContentValues> arrayValues) {
		int insertNum = 0;
		sqLiteDatabase.beginTransaction();			
		try{
			for (ContentValues values : arrayValues) {	
				// replace returns -1 on error instead of throwing, so a failing row is not counted
				// while the other rows still commit; for 3 rows with one failing the result is 2.
				if(sqLiteDatabase.replace(table, null, values) >0){	
					insertNum++;
				}
			}
			sqLiteDatabase.setTransactionSuccessful();
		}finally{
			//End transaction
			sqLiteDatabase.endTransaction();
		}
		return insertNum;
	}
	
	public int bulkReplace(int tableId,JSONArray arrayValues) {
		int replaceNum = 0;
		sqLiteDatabase.beginTransaction();			
		try{
			// The table name and column list are looked up once per call from tableId, then reused
			// for every element.
			String tableName = BatchData.getTalbeNameById(tableId);			
			String [] tableCulumes = BatchData.getTableColumnsById(tableId);
			for (int i=0;i<arrayValues.length();i++) {
				// optJSONObject yields null for an element that is not a JSON object, and that
				// null is passed on to BatchData.
				JSONObject item =  arrayValues.optJSONObject(i);		
				ContentValues cv = BatchData.fromJosnToTargetContentValue(tableCulumes, item, new String []{});				

				if(sqLiteDatabase.replace(tableName, null, cv) >0){	
					replaceNum++;
				}
			}
			sqLiteDatabase.setTransactionSuccessful();
		}finally{
			//End transaction
			sqLiteDatabase.endTransaction();
		}
		return replaceNum;
	}
	
	/**
	 * Empties the 19 listed tables with DELETE statements inside one transaction; rows are removed
	 * but the tables and their indexes remain.
	 */
	public void deletAllRec(){

		sqLiteDatabase.beginTransaction();			
		try{				
			// Any SQLiteException, such as a missing table, skips setTransactionSuccessful. Every
			// delete is then rolled back and the error is rethrown to the caller.
			sqLiteDatabase.execSQL("DELETE FROM note");
			sqLiteDatabase.execSQL("DELETE FROM project");
			sqLiteDatabase.execSQL("DELETE FROM project_user_map");
			sqLiteDatabase.execSQL("DELETE FROM position");
			sqLiteDatabase.execSQL("DELETE FROM tag");
			sqLiteDatabase.execSQL("DELETE FROM team");
			sqLiteDatabase.execSQL("DELETE FROM team_user_map");
			sqLiteDatabase.execSQL("DELETE FROM task");
			sqLiteDatabase.execSQL("DELETE FROM task_user_map");
			sqLiteDatabase.execSQL("DELETE FROM schedule");
			sqLiteDatabase.execSQL("DELETE FROM schedule_alert");
			sqLiteDatabase.execSQL("DELETE FROM schedule_check");
			sqLiteDatabase.execSQL("DELETE FROM schedule_repeat");
			sqLiteDatabase.execSQL("DELETE FROM attached_content");
			sqLiteDatabase.execSQL("DELETE FROM attached_task");
			sqLiteDatabase.execSQL("DELETE FROM attached_task_check");
			sqLiteDatabase.execSQL("DELETE FROM task_tag_map");
			sqLiteDatabase.execSQL("DELETE FROM user");			
			sqLiteDatabase.execSQL("DELETE FROM record");

			sqLiteDatabase.setTransactionSuccessful();
			

		} catch (SQLiteException e) {
			throw e;
		}finally{
			sqLiteDatabase.endTransaction();
		}
		
	}
		
	// 查询方法
	/**
	 * 
	 * @param table
	 *            表名
	 * @param columns
	 *            要查询的列名
	 * @param selection
	 *            WHERE子句，相当于select语句where关键字后面的部分，在where子句可包含"?"， 那么它们将被selectionArgs参数所值替代
	 * @param selectionArgs
	 *            约束子句参数
	 * @param groupBy
	 *            GROUP BY子句，相当于select语句group by关键字后面的部分
	 * @param having
	 *            HAVING子句，相当于select语句having关键字后面的部分
	 * @param orderBy
	 *            ORDER BY 语句
	 * @param limit
	 *            limit字句
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit)
	{
		// The returned cursor belongs to the caller, who must close it; cursor2mapList does so.
		return sqLiteDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	// sql语句查询方法
	/**
	 * 
	 * @param sql
	 *            要执行的sql语句
	 * @param selectionArgs
	 *            约束子句参数
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs)
	{
		return sqLiteDatabase.rawQuery(sql, selectionArgs);
	}

	/**
	 * 获得运行时上下文环境
	 */
	public Context getContext()
	{
		return context;
	}

	/**
	 * 获得数据库句柄
	 */
	public SQLiteDatabase getRawDb()
	{
		return sqLiteDatabase;
	}

	/**
	 * 将Cursor转换成Map列表结构
	 */
	public ArrayList<Map<String, String>> cursor2mapList(Cursor cursor)
	{
		ArrayList<Map<String, String>> resultList = new ArrayList<Map<String, String>>();

		try
		{
			// A null cursor or one with no rows gives an empty list, since moveToFirst returns
			// false when there are no rows.
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					HashMap<String, String> rsMap = new HashMap<String, String>();
					for (int i = 0; i < cursor.getColumnCount(); i++)
					{
						// Every value is read with getString, so numbers become their text form; a
						// repeated column name keeps only the last column's value in the map.
						rsMap.put(cursor.getColumnName(i), cursor.getString(i));
					}
					resultList.add(rsMap);
				} while (cursor.moveToNext());
			}
		} finally
		{
			// The cursor is closed even when reading throws, so it must not be used again after
			// this call.
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return resultList;
	}
	
	
}
