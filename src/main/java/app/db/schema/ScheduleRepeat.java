/*
 * Defines the repeat rule of a schedule as constants: column-name strings, a CREATE TABLE
 * statement and a column list. A row holds a repeat start and end, an end condition, and start
 * values paired with intervals for days, weeks, months and years, plus month, day, week and
 * weekday fields. It also links the rule to a schedule_id, a task_id, a user and a team.
 */
package app.db.schema;

import app.core.data.TableSchema;

/* 计划重复表 */
public class ScheduleRepeat extends TableSchema
{
    /* 计划重复id */
    public static final String UID = "uid";
    /* 所属计划id */
    public static final String SCHEDULE_ID = "schedule_id";
    /* 所属用户id */
    public static final String USER_ID = "user_id";
    /* 所属团队id */
    public static final String TEAM_ID = "team_id";
    /* 所属任务id */
    public static final String TASK_ID = "task_id";
    /* 重复开始时间 */
    public static final String REPEAT_START = "repeat_start";
    /* 重复结束时间 */
    public static final String REPEAT_END = "repeat_end";
    /**
     * 重复结束条件
     * @see <pre>
     *     RepeatEnd == 1 指定次数结束
     *     RepeatEnd == 2 指定日期结束
     * </pre>
     */
    public static final String REPEAT_COUNT = "repeat_count";
    /* 重复开始天 */
    public static final String REPEAT_START_DAY = "repeat_start_day";
    /* 日间隔 */
    public static final String DAY_INTERVAL = "day_interval";
    /* 重复开始周 */
    public static final String REPEAT_START_WEEK = "repeat_start_week";
    /* 周间隔 */
    public static final String WEEK_INTERVAL = "week_interval";
    /* 重复开始月 */
    public static final String REPEAT_START_MONTH = "repeat_start_month";
    /* 月间隔 */
    public static final String MONTH_INTERVAL = "month_interval";
    /* 重复开始年 */
    public static final String REPEAT_START_YEAR = "repeat_start_year";
    /* 年间隔 */
    public static final String YEAR_INTERVAL = "year_interval";
    /* 一年内某月 */
    public static final String MONTH = "month";
    /* 一个月内某天 */
    public static final String DAY = "day";
    /* 一个周内何周 */
    public static final String WEEK = "week";
    /* 一个周内其中某天 */
    public static final String WEEKDAY = "weekday";
    /* 计划重复熵 */
    public static final String ENTROPY = "entropy";
    /* 计划重复创建时间，格式同SyncConst.dateFormat(UTC) */
    public static final String CREATED_AT = "created_at";
    /* 计划重复更新时间，格式同SyncConst.dateFormat(UTC) */
    public static final String UPDATED_AT = "updated_at";
    /* 计划重复状态 */
    public static final String STATUS = "status";

    /**
     * The four interval columns default to 1 and their start columns to 0. weekday is the only
     * text column among the rule fields, defaulting to a seven-character string of zeros. The
     * other rule fields are integers defaulting to 0. schedule_id, user_id, team_id and task_id
     * must be supplied.
     */
    public static String createSql = "CREATE TABLE IF NOT EXISTS `schedule_repeat`(" +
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
            "`weekday` text default '0000000')";

    /**
     * This order differs from the CREATE statement: TEAM_ID is second here but fourth in the
     * table, and DAY is last here but falls before WEEK in the table. A position in this array
     * therefore does not match the table's column position, and code that pairs values with
     * columns by index must follow this array.
     */
    public static final String[] columns = new String[]{
            UID,
            TEAM_ID,
            TASK_ID,
            USER_ID,
            SCHEDULE_ID,
            STATUS,
            ENTROPY,
            CREATED_AT,
            UPDATED_AT,

            REPEAT_START,
            REPEAT_END,
            REPEAT_COUNT,
            REPEAT_START_DAY,
            DAY_INTERVAL,
            REPEAT_START_WEEK,
            WEEK_INTERVAL,
            REPEAT_START_MONTH,
            MONTH_INTERVAL,
            REPEAT_START_YEAR,
            YEAR_INTERVAL,
            MONTH,
            WEEK,
            WEEKDAY,
            DAY
    };

}
