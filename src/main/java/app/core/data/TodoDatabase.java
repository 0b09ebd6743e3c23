/*
 * Opens the app's SQLite database, keeps the most recently constructed helper in a static field
 * and builds the shared RecordDao bound to it. The constructor must run before getInstance or
 * getRecordDao return anything usable, since both read static state set there. On creation, every
 * schema statement and index in one list runs inside a single transaction. An upgrade reruns that
 * same creation on the existing database.
 */
package app.core.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.db.schema.AttachedContent;
import app.db.schema.AttachedTask;
import app.db.schema.AttachedTaskCheck;
import app.db.schema.Note;
import app.db.schema.Position;
import app.db.schema.Project;
import app.db.schema.ProjectUserMap;
import app.db.schema.Record;
import app.db.schema.Schedule;
import app.db.schema.ScheduleAlert;
import app.db.schema.ScheduleCheck;
import app.db.schema.ScheduleRepeat;
import app.db.schema.Tag;
import app.db.schema.Task;
import app.db.schema.TaskTagMap;
import app.db.schema.TaskUserMap;
import app.db.schema.Team;
import app.db.schema.TeamUserMap;
import app.db.schema.User;
import app.db.schema.UserSettings;

public class TodoDatabase extends DatabaseHelper {

    public static final byte[] LOCK = new byte[0];
    private static DatabaseHelper instance2;//单例
    private static String DB_NAME = "gxtodo_v6.db"; //database name
    /**
     * Passed to the superclass as the schema version. onUpgrade below handles a higher version by
     * rerunning onCreate.
     */
    private static int DB_VERSION = 1;  //the version value of database

    public TodoDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Opens the writable database and keeps it in sqLiteDatabase before this helper is
        // registered or handed to the RecordDao.
        this.sqLiteDatabase = getWritableDatabase();
        this.instance2 = this;
        getRecordDao();
    }

    /**
     * Returns null until the first constructor has run.
     */
    public static DatabaseHelper getInstance() {
        return instance2;

    }

    public static RecordDao getRecordDao() {
        if (instance == null) {
            instance = new RecordDao();
            instance.setTableName("record");
            instance.setDbHelper(getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String msg = "start create db_name:" + DB_NAME + " version:" + DB_VERSION;
        // Each index statement follows the schema statement for its table, for example the note
        // index right after Note.createSql; keep that pairing when adding tables. IF NOT EXISTS
        // lets every index statement run again without error when onUpgrade repeats this list. The
        // two-column indexes serve lookups by team with sequence in descending order on note, and
        // by task and user together on attached_task_check.
        String sql[]={
                Note.createSql,
                "CREATE INDEX IF NOT EXISTS `teamid_sequence_index_49` ON `note`(`team_id`,`sequence` DESC)",
                Project.createSql,
                "CREATE INDEX IF NOT EXISTS `teamid_index_99` ON `project`(`team_id`)",
                "CREATE INDEX IF NOT EXISTS `uid_index_99` ON `project`(`uid`)",
                ProjectUserMap.createSql,
                "CREATE INDEX IF NOT EXISTS `teamid_index_98` ON `project_user_map`(`team_id`)",
                "CREATE INDEX IF NOT EXISTS `projectid_index_98` ON `project_user_map`(`project_id`)",
                "CREATE INDEX IF NOT EXISTS `userid_index_98` ON `project_user_map`(`user_id`)",
                Position.createSql,
                "CREATE INDEX IF NOT EXISTS `teamid_index_69` ON `position`(`team_id`)",
                Tag.createSql,
                "CREATE INDEX IF NOT EXISTS `teamid_index_59` ON `tag`(`team_id`)",
                Team.createSql,
                TeamUserMap.createSql,
                "CREATE INDEX IF NOT EXISTS `teamid_index_11` ON `team_user_map`(`team_id`)",
                User.createSql,
                Record.createSql,
                UserSettings.createSql,
                Task.createSql,
                "CREATE INDEX IF NOT EXISTS `teamid_index_89` ON `task`(`team_id`)",
                "CREATE INDEX IF NOT EXISTS `uid_index_89` ON `task`(`uid`)",
                "CREATE INDEX IF NOT EXISTS `positionid_index_89` ON `task`(`position_id`)",
                "CREATE INDEX IF NOT EXISTS `projectid_index_89` ON `task`(`project_id`)",
                TaskUserMap.createSql,
                "CREATE INDEX IF NOT EXISTS `teamid_index_88` ON `task_user_map`(`team_id`)",
                "CREATE INDEX IF NOT EXISTS `userid_index_88` ON `task_user_map`(`user_id`)",
                "CREATE INDEX IF NOT EXISTS `taskid_index_88` ON `task_user_map`(`task_id`)",
                Schedule.createSql,
                "CREATE INDEX IF NOT EXISTS `teamid_index_79` ON `schedule`(`team_id`)",
                "CREATE INDEX IF NOT EXISTS `uid_index_79` ON `schedule`(`uid`)",
                "CREATE INDEX IF NOT EXISTS `taskid_index_79` ON `schedule`(`task_id`)",
                "CREATE INDEX IF NOT EXISTS `startat_index_79` ON `schedule`(`start_at`)",
                ScheduleAlert.createSql,
                "CREATE INDEX IF NOT EXISTS `teamid_index_77` ON `schedule_alert`(`team_id`)",
                "CREATE INDEX IF NOT EXISTS `userid_index_77` ON `schedule_alert`(`user_id`)",
                "CREATE INDEX IF NOT EXISTS `taskid_index_77` ON `schedule_alert`(`task_id`)",
                "CREATE INDEX IF NOT EXISTS `scheduleid_index_77` ON `schedule_alert`(`schedule_id`)",
                "CREATE INDEX IF NOT EXISTS `alerttime_index_77` ON `schedule_alert`(`alert_time`)",
                ScheduleCheck.createSql,
                "CREATE INDEX IF NOT EXISTS `teamid_index_76` ON `schedule_check`(`team_id`)",
                "CREATE INDEX IF NOT EXISTS `userid_index_76` ON `schedule_check`(`user_id`)",
                "CREATE INDEX IF NOT EXISTS `taskid_index_76` ON `schedule_check`(`task_id`)",
                "CREATE INDEX IF NOT EXISTS `schedulestart_index_76` ON `schedule_check`(`start_at`)",
                ScheduleRepeat.createSql,
                "CREATE INDEX IF NOT EXISTS `teamid_index_78` ON `schedule_repeat`(`team_id`)",
                "CREATE INDEX IF NOT EXISTS `taskid_index_78` ON `schedule_repeat`(`task_id`)",
                "CREATE INDEX IF NOT EXISTS `scheduleid_index_78` ON `schedule_repeat`(`schedule_id`)",
                "CREATE INDEX IF NOT EXISTS `startat_index_78` ON `schedule_repeat`(`repeat_start`)",
                "CREATE INDEX IF NOT EXISTS `endat_index_78` ON `schedule_repeat`(`repeat_end`)",
                AttachedContent.createSql,
                AttachedTask.createSql,
                "CREATE INDEX IF NOT EXISTS `teamid_index_87` ON `attached_task`(`team_id`)",
                "CREATE INDEX IF NOT EXISTS `taskid_index_87` ON `attached_task`(`task_id`)",
                AttachedTaskCheck.createSql,
                "CREATE INDEX IF NOT EXISTS `task_user_id_index_83` ON `attached_task_check`(`task_id`,`user_id`)",
                TaskTagMap.createSql,
                "CREATE INDEX IF NOT EXISTS `teamid_index_84` ON `task_tag_map`(`team_id`)"
        };
        // All statements run in one transaction. If any execSQL throws, setTransactionSuccessful
        // is skipped and endTransaction rolls back every statement, so a partial schema is never
        // committed and the exception reaches the caller.
        db.beginTransaction();
        try {
            for (int i = 0; i < sql.length; i++) {
                db.execSQL(sql[i]);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {

        // Ignores both version numbers and reruns onCreate on the existing database. No table is
        // dropped or altered here.
        onCreate(database);
    }

}
