/*
 * Defines the schedule-alert table as constants: column-name strings, a CREATE TABLE statement and
 * a matching column list. Each row ties one alert time to a schedule_id and its task_id.
 */
package app.db.schema;

import app.core.data.TableSchema;

/* 计划提醒表 */
public class ScheduleAlert extends TableSchema
{
    /* 计划提醒id */
    public static final String UID = "uid";
    /* 计划id */
    public static final String SCHEDULE_ID = "schedule_id";
    /* 任务id */
    public static final String TASK_ID = "task_id";
    /* 提醒时间 */
    public static final String ALERT_TIME = "alert_time";
    /* 所属用户id */
    public static final String USER_ID = "user_id";
    /* 所属团队id */
    public static final String TEAM_ID = "team_id";
    /* 熵 */
    public static final String ENTROPY = "entropy";
    /* 创建时间 */
    public static final String CREATED_AT = "created_at";
    /* 更新时间 */
    public static final String UPDATED_AT = "updated_at";

    /**
     * alert_time is an integer defaulting to 0, while created_at and updated_at are text
     * defaulting to '0'. schedule_id, task_id, user_id and team_id must be supplied.
     */
    public static String createSql = "CREATE TABLE IF NOT EXISTS `schedule_alert`(" +
            "`uid` text NOT NULL primary key," +
            "`schedule_id` text NOT NULL," +
            "`task_id` text NOT NULL," +
            "`alert_time` integer default 0," +
            "`user_id` integer NOT NULL," +
            "`team_id` integer NOT NULL," +
            "`entropy` integer default 0," +
            "`created_at` text default '0'," +
            "`updated_at` text default '0')";

    /**
     * Same nine columns in the same order as the CREATE statement.
     */
    public static final String[] columns = new String[]{
            UID,
            SCHEDULE_ID,
            TASK_ID,
            ALERT_TIME,
            USER_ID,
            TEAM_ID,
            ENTROPY,
            CREATED_AT,
            UPDATED_AT
    };
}
