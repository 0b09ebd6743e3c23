/*
 * Static constants for the schedule_check table: its table name, its column names, and the SQLite
 * statements that create it and five of its indexes. Every statement uses IF NOT EXISTS and is
 * safe to repeat. Index names end in Table_ID, which is 76.
 */
package cn.fenvefen.xsqlite.table;

import cn.fenvefen.xsqlite.BaseTable;

public class TScheduleCheck extends BaseTable {

    /**
     * This value is the suffix of every index name below, as in taskid_index_76.
     */
    public static final int Table_ID   = 76;
    public static final String Table_Name = "schedule_check";
    public static final int hasTeam        = 1;
    public static final int hasUser        = 1;
    public static final int hasCreate      = 1;
    public static final int hasUpdate      = 1;

    public static final String Field_Uid        = "uid";
    public static final String Field_TaskId     = "task_id";
    public static final String Field_ScheduleId = "schedule_id";
    /**
     * These Java names do not match their column strings: Field_ScheduleStart is start_at and
     * Field_WorkBegin is begin_time. Queries must use the constants rather than build a column
     * name from the field name.
     */
    public static final String Field_ScheduleStart    = "start_at";
    public static final String Field_WorkBegin = "begin_time";
    public static final String Field_CheckAt      = "check_at";
    public static final String Field_CostTime   = "cost_time";
    public static final String Field_UserId     = "user_id";
    public static final String Field_Role       = "role";
    public static final String Field_TeamId     = "team_id";
    public static final String Field_Score      = "score";
    public static final String Field_Status     = "status";
    public static final String Field_Entropy    = "entropy";
    public static final String Field_CreatedAt  = "created_at";
    public static final String Field_UpdatedAt  = "updated_at";

    /**
     * This array gives the same fifteen columns in the same order as SQL_CreateTable; the two must
     * be changed together.
     */
    public static final String[] Table_Columns = {
            Field_Uid, Field_TaskId, Field_ScheduleId, Field_ScheduleStart, Field_WorkBegin, Field_CheckAt, Field_CostTime,
            Field_UserId, Field_Role, Field_TeamId, Field_Score, Field_Status, Field_Entropy, Field_CreatedAt,
            Field_UpdatedAt};

    /**
     * role and status are NOT NULL with no default. An insert must therefore supply them along
     * with uid, task_id, schedule_id, user_id and team_id. The four time integers, score and
     * entropy fall back to 0 when omitted.
     */
    public static String SQL_CreateTable =
            "CREATE TABLE IF NOT EXISTS `" + Table_Name + "`(" +
                    "`uid` text NOT NULL primary key," +
                    "`task_id` text NOT NULL," +
                    "`schedule_id` text NOT NULL," +
                    "`start_at` integer default 0," +
                    "`begin_time` integer default 0," +
                    "`check_at` integer default 0," +
                    "`cost_time` integer default 0," +
                    "`user_id` integer NOT NULL," +
                    "`role` integer NOT NULL," +
                    "`team_id` integer NOT NULL," +
                    "`score` integer default 0," +
                    "`status` integer NOT NULL," +
                    "`entropy` integer default 0," +
                    "`created_at` text default '0'," +
                    "`updated_at` text default '0'" +
                    ")";

    /**
     * Lookups by task, start time, status, user and team have indexes. In this table, schedule_id
     * has none.
     */
    public static final String SQL_CreateIndex_TaskId = "CREATE INDEX IF NOT EXISTS `taskid_index_" + Table_ID + "` ON `" + Table_Name + "`(`" + Field_TaskId + "`)";
    /**
     * This index is named after the Java constant, not the column. With Table_ID 76 it is
     * schedulestart_index_76 on start_at.
     */
    public static final String SQL_CreateIndex_ScheduleStart = "CREATE INDEX IF NOT EXISTS `schedulestart_index_" + Table_ID + "` ON `" + Table_Name + "`(`" + Field_ScheduleStart + "`)";
    public static final String SQL_CreateIndex_Status = "CREATE INDEX IF NOT EXISTS `status_index_" + Table_ID + "` ON `" + Table_Name + "`(`" + Field_Status + "`)";
    public static final String SQL_CreateIndex_UserId = "CREATE INDEX IF NOT EXISTS `userid_index_" + Table_ID + "` ON `" + Table_Name + "`(`" + Field_UserId + "`)";
    public static final String SQL_CreateIndex_TeamId = "CREATE INDEX IF NOT EXISTS `teamid_index_" + Table_ID + "` ON `" + Table_Name + "`(`" + Field_TeamId + "`)";

}
