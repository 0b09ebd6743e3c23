/*
 * Defines the table that links tasks to attachments as constants: column-name strings, a CREATE
 * TABLE statement and a column list in the same order as the statement. Timestamps are text that
 * defaults to '0', and sequence is an integer that orders the rows.
 */
package app.db.schema;

import app.core.data.TableSchema;

/* 附件关联任务表 */
public class AttachedTask extends TableSchema
{
    /* 附件关联任务附件ID  */
    public static final String UID = "uid";
    /* 附件关联任务 */
    public static final String NAME = "name";
    /* 附件关联任务所属附件ID  */
    public static final String TASK_ID = "task_id";
    /* 附件关联任务所属用户ID  */
    public static final String USER_ID = "user_id";
    /* 附件关联任务所属团队ID  */
    public static final String TEAM_ID = "team_id";
    /* 附件关联任务排序编号 */
    public static final String SEQUENCE = "sequence";
    /* 附件关联任务熵  */
    public static final String ENTROPY = "entropy";
    /* 附件关联任务创建时间，格式同SyncConst.dateFormat(UTC) */
    public static final String CREATED_AT = "created_at";
    /* 附件关联任务更新时间，格式同SyncConst.dateFormat(UTC) */
    public static final String UPDATED_AT = "updated_at";

    /**
     * name and the three id columns have no default and must be given. sequence and entropy start
     * at 0 when they are left out. Rerunning this statement against an existing table does not
     * change that table.
     */
    public static String createSql = "CREATE TABLE IF NOT EXISTS `attached_task`(" +
            "`uid` text NOT NULL primary key," +
            "`name` text NOT NULL," +
            "`task_id` text NOT NULL," +
            "`user_id` integer NOT NULL," +
            "`team_id` integer NOT NULL," +
            "`sequence` integer default 0," +
            "`entropy` integer default 0," +
            "`created_at` text default '0'," +
            "`updated_at` text default '0')";

    public static final String[] columns = new String[]{
            UID,
            NAME,
            TASK_ID,
            USER_ID,
            TEAM_ID,
            SEQUENCE,
            ENTROPY,
            CREATED_AT,
            UPDATED_AT
    };

}
