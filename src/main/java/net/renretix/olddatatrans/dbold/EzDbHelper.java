/*
 * Creates the old schema through SQLiteOpenHelper. onCreate runs each table's create statement and
 * then the index statements, and onUpgrade simply runs onCreate again.
 */
package net.renretix.olddatatrans.dbold;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class EzDbHelper extends SQLiteOpenHelper {

	public EzDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("ICY","created user table1");
		
		db.execSQL(TAffair.SQL_CreateTable);
			
		db.execSQL(TLabel.SQL_CreateTable);
		db.execSQL(TMedia.SQL_CreateTable);
		db.execSQL(TModify.SQL_CreateTable);
		db.execSQL(TPosition.SQL_CreateTable);
		db.execSQL(TProject.SQL_CreateTable);
		db.execSQL(TRLabelAffair.SQL_CreateTable);
		db.execSQL(TSchedule.SQL_CreateTable);
		// The schedule index follows its table, and the index statements below come after every
		// table they refer to, because creating an index on a missing table fails.
		db.execSQL(TSchedule.SQL_CreateIndex);
		db.execSQL(TLocationRemind.SQL_CreateTable);
		db.execSQL(TUser.SQL_CreateTable);
		db.execSQL(TSetting.SQL_CreateTable);
		
		db.execSQL(TIndexs.SQL_ProjectIndex_OnAffair);
		db.execSQL(TIndexs.SQL_ScheduleIndex_OnMedia);
		db.execSQL(TIndexs.SQL_TaskIdIndex_OnMedia);
		db.execSQL(TIndexs.SQL_TaskIdIndex_OnSchedule);
		db.execSQL(TIndexs.SQL_UserIndex_OnAffair);
		
		Log.d("ICY","created user table");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("ICY","on up grade");
		// Re-running creation keeps existing tables only where the statements use IF NOT EXISTS,
		// as the ones shown here do; no rows are migrated.
		onCreate(db);
	}

}
