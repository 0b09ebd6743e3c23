/*
 * Defines the schedule table, which attaches a start and end time, an all-day flag and a repeat
 * flag to a task_id for one user and team. Rows are keyed by a text uid, and the four schedule
 * values are integers defaulting to 0. The class supplies the CREATE TABLE statement, five index
 * statements and the column list in table order.
 */
package cn.fenvefen.xsqlite.table;

import cn.fenvefen.xsqlite.BaseTable;

public class TSchedule extends BaseTable {

    public static final String Table_Name = "schedule";

    /**
     * Appended to every index name, for example taskid_index_79 and repeat_index_79.
     */
    public static final int Table_ID = 79;

    public static final int hasCreate = 1;

    public static final int hasUser = 1;

    public static final int hasTeam = 1;

    public static final int hasUpdate = 1;

    // Fields
    public static final String Field_Uid = "uid";
    //任务的ID
    public static final String Field_TaskId = "task_id";
    //开始时间
    public static final String Field_StartAt = "start_at";
    //结束时间
    public static final String Field_EndAt = "end_at";
    //是否全天
    public static final String Field_IsAllDay = "is_all_day";
    //是否重复
    public static final String Field_IsRepeat = "is_repeat";

    /**
     * start_at and end_at default to 0, so a row inserted without times has both at 0, and
     * is_all_day and is_repeat also default to 0.
     */
    public static final String Field_UserId = "user_id";

    public static final String Field_TeamId = "team_id";

    public static final String Field_Entropy = "entropy";

    public static final String Field_CreatedAt = "created_at";

    public static final String Field_UpdatedAt = "updated_at";

    // SQL
    public static String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS `" + Table_Name + "`("
            + "`" + Field_Uid + "` text NOT NULL primary key,"

            + "`" + Field_TaskId + "` text NOT NULL,"

            + "`" + Field_StartAt + "` integer default 0,"

            + "`" + Field_EndAt + "` integer default 0,"

            + "`" + Field_IsAllDay + "` integer default 0,"

            + "`" + Field_IsRepeat + "` integer default 0,"

            + "`" + Field_UserId + "` integer NOT NULL,"

            + "`" + Field_TeamId + "` integer NOT NULL,"

            + "`" + Field_Entropy + "` integer default 0,"

            + "`" + Field_CreatedAt + "` text default '0',"

            + "`" + Field_UpdatedAt + "` text default '0'"
            + ")";

    // SQL Indexs
    public static final String SQL_CreateIndex_Uid = "CREATE INDEX IF NOT EXISTS `"
            + Field_Uid + "_index_" + Table_ID + "` ON `" + Table_Name + "`(`"
            + Field_Uid + "`)";

    /**
     * The uid index takes its name from Field_Uid, giving uid_index_79, while the others use fixed
     * prefixes.
     */
    public static final String SQL_CreateIndex_TaskId = "CREATE INDEX IF NOT EXISTS `"
            + "taskid_index_" + Table_ID + "` ON `" + Table_Name + "`(`"
            + Field_TaskId + "`)";

    /**
     * Indexing start_at lets range queries on start time use an index, but end_at has no index
     * here, so filters on it alone cannot use one of these.
     */
    public static final String SQL_CreateIndex_StartAt = "CREATE INDEX IF NOT EXISTS `"
            + "startat_index_" + Table_ID + "` ON `" + Table_Name + "`(`"
            + Field_StartAt + "`)";

    /**
     * Named teamid_index_79; the Table_ID suffix keeps it distinct from the team_id indexes of the
     * other tables.
     */
    public static final String SQL_CreateIndex_TeamId = "CREATE INDEX IF NOT EXISTS `"
            + "teamid_index_" + Table_ID + "` ON `" + Table_Name + "`(`"
            + Field_TeamId + "`)";

    public static final String SQL_CreateIndex_Repeat = "CREATE INDEX IF NOT EXISTS `"
            + "repeat_index_" + Table_ID + "` ON `" + Table_Name + "`(`"
            + Field_IsRepeat + "`)";

    /**
     * Eleven columns, in the same order as SQL_CreateTable.
     */
    public static final String[] Table_Columns = {

            Field_Uid,
            Field_TaskId,
            Field_StartAt,
            Field_EndAt,
            Field_IsAllDay,
            Field_IsRepeat,
            Field_UserId,
            Field_TeamId,
            Field_Entropy,
            Field_CreatedAt,
            Field_UpdatedAt
    };
}
