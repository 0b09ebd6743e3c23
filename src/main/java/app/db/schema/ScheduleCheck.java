/*
 * Defines the schedule-check table as constants: column-name strings, a CREATE TABLE statement and
 * a column list in the same order. Each row records one user's result for a schedule_id and
 * task_id: the planned start, the actual start, the check time, the time spent, the user's role, a
 * score and a status.
 */
package app.db.schema;

import app.core.data.TableSchema;

/* 计划审核表 */
public class ScheduleCheck extends TableSchema
{
    /* 计划审核id */
    public static final String UID = "uid";
    /* 计划审核所属任务id */
    public static final String TASK_ID = "task_id";
    /* 所属计划id */
    public static final String SCHEDULE_ID = "schedule_id";
    /* 计划开始时间 */
    public static final String START_AT = "start_at";
    /* 实际开始时间 */
    public static final String BEGIN_TIME = "begin_time";
    /* 审核完成开时间 */
    public static final String CHECK_AT = "check_at";
    /* 耗时时间 */
    public static final String COST_TIME = "cost_time";
    /* 所属用户id */
    public static final String USER_ID = "user_id";
    /**
     * 所属用户 在任务中的角色
     * @see <pre>
     *     TaskRole == 1 管理员
     *     TaskRole == 2 操作者
     *     TaskRole == 4 审核者
     *     TaskRole == 6 共同完成
     *     TaskRole == 8 普通用户
     * </pre>
     */
    public static final String ROLE = "role";
    /* 所属团队id */
    public static final String TEAM_ID = "team_id";
    /* 分数 */
    public static final String SCORE = "score";
    /* 审核状态 */
    public static final String STATUS = "status";
    /* 计划熵 */
    public static final String ENTROPY = "entropy";
    /* 计划创建时间 */
    public static final String CREATED_AT = "created_at";
    /* 计划更新时间 */
    public static final String UPDATED_AT = "updated_at";

    /**
     * role and status are NOT NULL with no default, so unlike most status columns in these tables
     * an insert must set both. The role values come from the ROLE doc (1, 2, 4, 6, 8). start_at,
     * begin_time, check_at, cost_time and score are integers defaulting to 0. Only created_at and
     * updated_at are text, defaulting to '0'.
     */
    public static String createSql = "CREATE TABLE IF NOT EXISTS `schedule_check`(" +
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
            "`updated_at` text default '0')";

    /**
     * Fifteen entries, in the table's column order.
     */
    public static final String[] columns = new String[]{
            UID,
            TASK_ID,
            SCHEDULE_ID,
            START_AT,
            BEGIN_TIME,
            CHECK_AT,
            COST_TIME,
            USER_ID,
            ROLE,
            TEAM_ID,
            SCORE,
            STATUS,
            ENTROPY,
            CREATED_AT,
            UPDATED_AT
    };
}
