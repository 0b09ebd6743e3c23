/*
 * Defines the schedule table as constants: column-name strings, a CREATE TABLE statement and a
 * column list in the same order. Each schedule belongs to a task_id and holds start and end times,
 * an all-day flag and a repeat flag.
 */
package app.db.schema;

import app.core.data.TableSchema;

/* 计划表 */
public class Schedule extends TableSchema
{
    /* 计划id */
    public static final String UID = "uid";
    /* 计划所属任务id */
    public static final String TASK_ID = "task_id";
    /* 计划开始时间 */
    public static final String START_AT = "start_at";
    /* 计划结束开时间 */
    public static final String END_AT = "end_at";
    /* 是否全天 */
    public static final String IS_ALL_DAY = "is_all_day";
    /* 是否重复 */
    public static final String IS_REPEAT = "is_repeat";
    /* 所属用户id */
    public static final String USER_ID = "user_id";
    /* 所属团队id */
    public static final String TEAM_ID = "team_id";
    /* 计划熵 */
    public static final String ENTROPY = "entropy";
    /* 计划创建时间 */
    public static final String CREATED_AT = "created_at";
    /* 计划更新时间 */
    public static final String UPDATED_AT = "updated_at";

    /**
     * start_at and end_at are integers defaulting to 0, while created_at and updated_at are text
     * defaulting to '0', so the two kinds of time are stored in different forms. is_all_day and
     * is_repeat are integer flags that are 0 when not given. task_id, user_id and team_id are
     * required.
     */
    public static String createSql = "CREATE TABLE IF NOT EXISTS `schedule`(" +
            "`uid` text NOT NULL primary key," +
            "`task_id` text NOT NULL," +
            "`start_at` integer default 0," +
            "`end_at` integer default 0," +
            "`is_all_day` integer default 0," +
            "`is_repeat` integer default 0," +
            "`user_id` integer NOT NULL," +
            "`team_id` integer NOT NULL," +
            "`entropy` integer default 0," +
            "`created_at` text default '0'," +
            "`updated_at` text default '0')";

    /**
     * Eleven entries, in the table's column order.
     */
    public static final String[] columns = new String[]{
            UID,
            TASK_ID,
            START_AT,
            END_AT,
            IS_ALL_DAY,
            IS_REPEAT,
            USER_ID,
            TEAM_ID,
            ENTROPY,
            CREATED_AT,
            UPDATED_AT
    };
}
