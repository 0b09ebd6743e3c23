/*
 * Holds the table name, column names and SQLite statements for the schedule_alert table as static
 * constants, so callers can create the table and its indexes and name its columns without
 * repeating string literals. SQL_CreateTable and all five index statements use IF NOT EXISTS, so
 * running them again on an existing database changes nothing. Each index name embeds Table_ID,
 * which keeps names such as teamid_index_77 apart from same-named indexes on other tables in the
 * same database.
 */
package cn.fenvefen.xsqlite.table;

import cn.fenvefen.xsqlite.BaseTable;

public class TScheduleAlert extends BaseTable {

    /**
     * Besides identifying the table, this number becomes the suffix of every index name below.
     * Changing it would create new indexes under new names and leave the old ones in place.
     */
    public static final int Table_ID   = 77;
    public static final String Table_Name = "schedule_alert";
    /**
     * These 1/0 flags cover team, user, created and updated. All four are 1 here, and team_id,
     * user_id, created_at and updated_at all appear in the schema.
     */
    public static final int hasTeam        = 1;
    public static final int hasUser        = 1;
    public static final int hasCreate      = 1;
    public static final int hasUpdate      = 1;

    public static final String Field_Uid        = "uid";
    public static final String Field_ScheduleId = "schedule_id";
    public static final String Field_TaskId     = "task_id";
    public static final String Field_AlertTime  = "alert_time";
    public static final String Field_UserId     = "user_id";
    public static final String Field_TeamId     = "team_id";
    public static final String Field_Entropy    = "entropy";
    public static final String Field_CreatedAt  = "created_at";
    public static final String Field_UpdatedAt  = "updated_at";

    /**
     * This array and SQL_CreateTable are separate literals, so a new column has to be added to
     * both; here they list the same nine columns in the same order.
     */
    public static final String[] Table_Columns = {
            Field_Uid, Field_ScheduleId, Field_TaskId, Field_AlertTime, Field_UserId, Field_TeamId
            , Field_Entropy, Field_CreatedAt, Field_UpdatedAt};

    /**
     * uid is the text primary key. alert_time and entropy fall back to 0, and both timestamps are
     * text columns defaulting to the string '0'.
     */
    public static String SQL_CreateTable =
            "CREATE TABLE IF NOT EXISTS `" + Table_Name + "`(" +
                    "`uid` text NOT NULL primary key," +
                    "`schedule_id` text NOT NULL," +
                    "`task_id` text NOT NULL," +
                    "`alert_time` integer default 0," +
                    "`user_id` integer NOT NULL," +
                    "`team_id` integer NOT NULL," +
                    "`entropy` integer default 0," +
                    "`created_at` text default '0'," +
                    "`updated_at` text default '0'" +
                    ")";


    /**
     * For example, with Table_ID 77 this yields scheduleid_index_77 on schedule_id; the backticks
     * quote the table, index and column names.
     */
    public static final String SQL_CreateIndex_ScheduleId = "CREATE INDEX IF NOT EXISTS `scheduleid_index_" + Table_ID + "` ON `" + Table_Name + "`(`" + Field_ScheduleId + "`)";
    public static final String SQL_CreateIndex_TaskId = "CREATE INDEX IF NOT EXISTS `taskid_index_" + Table_ID + "` ON `" + Table_Name + "`(`" + Field_TaskId + "`)";
    public static final String SQL_CreateIndex_AlertTime = "CREATE INDEX IF NOT EXISTS `alerttime_index_" + Table_ID + "` ON `" + Table_Name + "`(`" + Field_AlertTime + "`)";
    public static final String SQL_CreateIndex_UserId = "CREATE INDEX IF NOT EXISTS `userid_index_" + Table_ID + "` ON `" + Table_Name + "`(`" + Field_UserId + "`)";
    public static final String SQL_CreateIndex_TeamId = "CREATE INDEX IF NOT EXISTS `teamid_index_" + Table_ID + "` ON `" + Table_Name + "`(`" + Field_TeamId + "`)";

}
