/*
 * Describes the schedule_repeat table, where each row holds a recurrence rule tied to a schedule
 * and task. The rule is given by a start, an end and a count, a start value and an interval for
 * each of day, week, month and year, and month, week, weekday and day selectors. The class gives
 * column-name constants, a prebuilt column list for selecting only the rule fields, and IF NOT
 * EXISTS statements for the table and five indexes named with the suffix 78.
 */
package cn.fenvefen.xsqlite.table;

import cn.fenvefen.xsqlite.BaseTable;

public class TScheduleRepeat extends BaseTable {

    /**
     * This number is the suffix of every index name below, for example startat_index_78.
     */
    public static final int Table_ID   = 78;
    public static final String Table_Name = "schedule_repeat";
    public static final int hasTeam        = 1;
    public static final int hasUser        = 1;
    public static final int hasCreate      = 1;
    public static final int hasUpdate      = 1;

    public static final String Field_Uid        = "uid";
    public static final String Field_TeamId     = "team_id";
    public static final String Field_TaskId     = "task_id";
    public static final String Field_UserId     = "user_id";
    public static final String Field_ScheduleId = "schedule_id";
    public static final String Field_Status     = "status";
    public static final String Field_Entropy    = "entropy";
    public static final String Field_CreatedAt  = "created_at";
    public static final String Field_UpdatedAt  = "updated_at";
    /**
     * The Java names do not follow the columns here: Field_StartAt is repeat_start and Field_EndAt
     * is repeat_end.
     */
    public static final String Field_StartAt = "repeat_start";
    public static final String Field_EndAt = "repeat_end";
    public static final String Field_RepeatCount = "repeat_count";
    /**
     * The fields come in start/interval pairs for each unit. In the schema every *_interval column
     * defaults to 1, and every start column defaults to 0.
     */
    public static final String Field_Repeat_StartDay = "repeat_start_day";
    public static final String Field_DayInterval = "day_interval";
    public static final String Field_Repeat_StartWeek = "repeat_start_week";
    public static final String Field_WeekInterval = "week_interval";
    public static final String Field_Repeat_StartMonth = "repeat_start_month";
    public static final String Field_MonthInterval = "month_interval";
    public static final String Field_Repeat_StartYear = "repeat_start_year";
    public static final String Field_YearInterval = "year_interval";
    public static final String Field_Month = "month";
    public static final String Field_Week = "week";
    public static final String Field_Weekday = "weekday";
    public static final String Field_Day = "day";

    /**
     * The array holds 24 names, the same set as the schema but in a different order. team_id is
     * second here but fourth in CREATE TABLE, and day comes last here but before week in the
     * schema. Code must not assume the array's positions match the table's column order. The
     * trailing comma adds no element.
     */
    public static final String[] Table_Columns = {
            Field_Uid, Field_TeamId, Field_TaskId, Field_UserId, Field_ScheduleId, Field_Status,
            Field_Entropy, Field_CreatedAt, Field_UpdatedAt,
            Field_StartAt, Field_EndAt, Field_RepeatCount,
            Field_Repeat_StartDay, Field_DayInterval,
            Field_Repeat_StartWeek, Field_WeekInterval,
            Field_Repeat_StartMonth, Field_MonthInterval,
            Field_Repeat_StartYear, Field_YearInterval,
            Field_Month, Field_Week, Field_Weekday, Field_Day,
    };

    /**
     * This literal names the 15 rule columns, which are every column after status in the schema,
     * as a comma-separated list for a SELECT clause. It is written out by hand rather than built
     * from the Field_ constants, so renaming a column means editing it as well.
     */
    public static final String KeyAttrForDbSelect = "repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval,repeat_start_week," +
            "week_interval,repeat_start_month,month_interval,repeat_start_year,year_interval,month,week,weekday,day";

    /**
     * Unlike schedule_check, status here defaults to 0 instead of being required. weekday is the
     * only text column among the rule fields; its default is a seven-character string of zeros,
     * while the other selector columns are integers defaulting to 0.
     */
    public static String SQL_CreateTable =
            "CREATE TABLE IF NOT EXISTS `" + TScheduleRepeat.Table_Name + "`(" +
                    "`uid` text NOT NULL primary key," +
                    "`schedule_id` text NOT NULL," +
                    "`user_id` integer NOT NULL," +
                    "`team_id` integer NOT NULL," +
                    "`task_id` text NOT NULL," +
                    "`entropy` integer default 0," +
                    "`created_at` text default '0'," +
                    "`updated_at` text default '0'," +
                    "`status` integer default 0," +
                    "`repeat_start` integer  default 0," +
                    "`repeat_end` integer  default 0," +
                    "`repeat_count` integer  default 0," +
                    "`repeat_start_day` integer  default 0," +
                    "`day_interval` integer  default 1," +
                    "`repeat_start_week` integer  default 0," +
                    "`week_interval` integer  default 1," +
                    "`repeat_start_month` integer  default 0," +
                    "`month_interval` integer  default 1," +
                    "`repeat_start_year` integer  default 0," +
                    "`year_interval` integer  default 1," +
                    "`month` integer  default 0," +
                    "`day` integer  default 0," +
                    "`week` integer  default 0," +
                    "`weekday` text default '0000000'" +
                    ")";

    public static final String SQL_CreateIndex_ScheduleId = "CREATE INDEX IF NOT EXISTS `scheduleid_index_" + Table_ID + "` ON `" + Table_Name + "`(`" + Field_ScheduleId + "`)";
    public static final String SQL_CreateIndex_TaskId = "CREATE INDEX IF NOT EXISTS `taskid_index_" + Table_ID + "` ON `" + Table_Name + "`(`" + Field_TaskId + "`)";
    /**
     * Separate indexes on repeat_start and repeat_end are named after the Java constants rather
     * than the columns, as startat_index_78 and endat_index_78.
     */
    public static final String SQL_CreateIndex_StartAt = "CREATE INDEX IF NOT EXISTS `startat_index_" + Table_ID + "` ON `" + Table_Name + "`(`" + Field_StartAt + "`)";
    public static final String SQL_CreateIndex_EndAt = "CREATE INDEX IF NOT EXISTS `endat_index_" + Table_ID + "` ON `" + Table_Name + "`(`" + Field_EndAt + "`)";
    public static final String SQL_CreateIndex_TeamId = "CREATE INDEX IF NOT EXISTS `teamid_index_" + Table_ID + "` ON `" + Table_Name + "`(`" + Field_TeamId + "`)";


}
