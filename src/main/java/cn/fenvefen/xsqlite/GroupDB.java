/*
 * Defines the app's concrete database, gxtodo_v6.db at version 1, whose onCreate builds every
 * table and its indexes in one transaction. The constructor opens the writable database at once,
 * which runs onCreate on first open, and stores the handle in the inherited sqLiteDatabase. It
 * then publishes the instance through a static field that getInstance reads and prepares the
 * shared XMRecord bound to the record table. Callers reach the database through getInstance after
 * one GroupDB has been constructed.
 */
package cn.fenvefen.xsqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.fenvefen.xsqlite.table.TAttachedContent;
import cn.fenvefen.xsqlite.table.TAttachedTask;
import cn.fenvefen.xsqlite.table.TAttachedTaskCheck;
import cn.fenvefen.xsqlite.table.TNote;
import cn.fenvefen.xsqlite.table.TPosition;
import cn.fenvefen.xsqlite.table.TProject;
import cn.fenvefen.xsqlite.table.TProjectUserMap;
import cn.fenvefen.xsqlite.table.TRecord;
import cn.fenvefen.xsqlite.table.TSchedule;
import cn.fenvefen.xsqlite.table.TScheduleAlert;
import cn.fenvefen.xsqlite.table.TScheduleCheck;
import cn.fenvefen.xsqlite.table.TScheduleRepeat;
import cn.fenvefen.xsqlite.table.TTag;
import cn.fenvefen.xsqlite.table.TTask;
import cn.fenvefen.xsqlite.table.TTaskTagMap;
import cn.fenvefen.xsqlite.table.TTaskUserMap;
import cn.fenvefen.xsqlite.table.TTeam;
import cn.fenvefen.xsqlite.table.TTeamUserMap;
import cn.fenvefen.xsqlite.table.TUser;
import cn.fenvefen.xsqlite.table.TUserSettings;

public class GroupDB extends BaseDBHelper {
	public static final byte[] DbLock = new byte[0];
	/**
	 * Holds the most recently constructed instance; it is null until the first GroupDB is built,
	 * so getInstance returns null before then.
	 */
	private static BaseDBHelper MY_DB;
	/**
	 * Hides the base class's DB_NAME and DB_VERSION, so the constructor below opens gxtodo_v6.db
	 * rather than base.db.
	 */
	private static String DB_NAME = "gxtodo_v6.db";
	private static int DB_VERSION = 1;

	public GroupDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// Opening here runs onCreate on first creation, or onUpgrade once DB_VERSION is raised,
		// before any data method can use the handle.
		sqLiteDatabase = getWritableDatabase();
		// Must come before getMRecord, which binds the record to getInstance(); the other order
		// would bind null or an older instance.
		MY_DB = this;
		getMRecord();
	}

	public static BaseDBHelper getInstance() {
		return MY_DB;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(LOG_TAG, "start create db_name:" + DB_NAME + " version:" + DB_VERSION);
		// Each table's create statement comes before its indexes because an index needs its table
		// to exist; every index statement uses IF NOT EXISTS, so rerunning them adds only missing
		// indexes.
		String[] createSqlList = new String[] { TNote.SQL_CreateTable,

				"CREATE INDEX IF NOT EXISTS `teamid_sequence_index_49` ON `note`(`team_id`,`sequence` DESC)",

				TProject.SQL_CreateTable,
				"CREATE INDEX IF NOT EXISTS `teamid_index_99` ON `project`(`team_id`)",
				"CREATE INDEX IF NOT EXISTS `uid_index_99` ON `project`(`uid`)",

				TProjectUserMap.SQL_CreateTable,
				"CREATE INDEX IF NOT EXISTS `teamid_index_98` ON `project_user_map`(`team_id`)",
				"CREATE INDEX IF NOT EXISTS `projectid_index_98` ON `project_user_map`(`project_id`)",
				"CREATE INDEX IF NOT EXISTS `userid_index_98` ON `project_user_map`(`user_id`)",

				TPosition.SQL_CreateTable,
				"CREATE INDEX IF NOT EXISTS `teamid_index_69` ON `position`(`team_id`)",

				TTag.SQL_CreateTable,
				"CREATE INDEX IF NOT EXISTS `teamid_index_59` ON `tag`(`team_id`)",

				TTeam.SQL_CreateTable,

				TTeamUserMap.SQL_CreateTable,
				"CREATE INDEX IF NOT EXISTS `teamid_index_11` ON `team_user_map`(`team_id`)",

				TUser.SQL_CreateTable,

				TRecord.SQL_CreateTable,

				TUserSettings.SQL_CreateTable,

				TTask.SQL_CreateTable,
				"CREATE INDEX IF NOT EXISTS `teamid_index_89` ON `task`(`team_id`)",
				"CREATE INDEX IF NOT EXISTS `uid_index_89` ON `task`(`uid`)",
				"CREATE INDEX IF NOT EXISTS `positionid_index_89` ON `task`(`position_id`)",
				"CREATE INDEX IF NOT EXISTS `projectid_index_89` ON `task`(`project_id`)",

				TTaskUserMap.SQL_CreateTable,
				"CREATE INDEX IF NOT EXISTS `teamid_index_88` ON `task_user_map`(`team_id`)",
				"CREATE INDEX IF NOT EXISTS `userid_index_88` ON `task_user_map`(`user_id`)",
				"CREATE INDEX IF NOT EXISTS `taskid_index_88` ON `task_user_map`(`task_id`)",

				TSchedule.SQL_CreateTable,
				"CREATE INDEX IF NOT EXISTS `teamid_index_79` ON `schedule`(`team_id`)",
				"CREATE INDEX IF NOT EXISTS `uid_index_79` ON `schedule`(`uid`)",
				"CREATE INDEX IF NOT EXISTS `taskid_index_79` ON `schedule`(`task_id`)",
				"CREATE INDEX IF NOT EXISTS `startat_index_79` ON `schedule`(`start_at`)",
				
				TScheduleAlert.SQL_CreateTable,
				"CREATE INDEX IF NOT EXISTS `teamid_index_77` ON `schedule_alert`(`team_id`)",
				"CREATE INDEX IF NOT EXISTS `userid_index_77` ON `schedule_alert`(`user_id`)",
				"CREATE INDEX IF NOT EXISTS `taskid_index_77` ON `schedule_alert`(`task_id`)",
				"CREATE INDEX IF NOT EXISTS `scheduleid_index_77` ON `schedule_alert`(`schedule_id`)",
				"CREATE INDEX IF NOT EXISTS `alerttime_index_77` ON `schedule_alert`(`alert_time`)",

				TScheduleCheck.SQL_CreateTable,
				"CREATE INDEX IF NOT EXISTS `teamid_index_76` ON `schedule_check`(`team_id`)",
				"CREATE INDEX IF NOT EXISTS `userid_index_76` ON `schedule_check`(`user_id`)",
				"CREATE INDEX IF NOT EXISTS `taskid_index_76` ON `schedule_check`(`task_id`)",
				"CREATE INDEX IF NOT EXISTS `schedulestart_index_76` ON `schedule_check`(`start_at`)",

				TScheduleRepeat.SQL_CreateTable,
				"CREATE INDEX IF NOT EXISTS `teamid_index_78` ON `schedule_repeat`(`team_id`)",
				"CREATE INDEX IF NOT EXISTS `taskid_index_78` ON `schedule_repeat`(`task_id`)",
				"CREATE INDEX IF NOT EXISTS `scheduleid_index_78` ON `schedule_repeat`(`schedule_id`)",
				"CREATE INDEX IF NOT EXISTS `startat_index_78` ON `schedule_repeat`(`repeat_start`)",
				"CREATE INDEX IF NOT EXISTS `endat_index_78` ON `schedule_repeat`(`repeat_end`)",

				TAttachedContent.SQL_CreateTable,

				TAttachedTask.SQL_CreateTable,
				"CREATE INDEX IF NOT EXISTS `teamid_index_87` ON `attached_task`(`team_id`)",
				"CREATE INDEX IF NOT EXISTS `taskid_index_87` ON `attached_task`(`task_id`)",

				TAttachedTaskCheck.SQL_CreateTable,
				"CREATE INDEX IF NOT EXISTS `task_user_id_index_83` ON `attached_task_check`(`task_id`,`user_id`)",

				TTaskTagMap.SQL_CreateTable,
				"CREATE INDEX IF NOT EXISTS `teamid_index_84` ON `task_tag_map`(`team_id`)" };
		// If any statement throws, setTransactionSuccessful is skipped, endTransaction rolls back
		// everything created so far and the exception propagates out of onCreate.
		db.beginTransaction();
		try {
			for (int i = 0; i < createSqlList.length; i++) {
				db.execSQL(createSqlList[i]);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Reruns the full create list without dropping anything first.
		onCreate(db);
	}
	
	/**
	 * Created only once and kept in the static base field, so later GroupDB instances still get
	 * the XMRecord bound to whichever instance was current at the first call.
	 */
	public static XMRecord getMRecord(){
		if (mRecord == null) {
			mRecord = new XMRecord();
			mRecord.setTableName("record");
			mRecord.setDb(getInstance());
		}
		return mRecord;
	}

}
