/*
 * Defines the table that holds the check status of each child task of an attachment-linked task as
 * constants: column-name strings, a CREATE TABLE statement and a matching column list. Each row
 * ties one task_id and one child_task_id to a user and a team.
 */
package app.db.schema;

import app.core.data.TableSchema;

/* 附件关联任务可选状态表 */
public class AttachedTaskCheck extends TableSchema
{
    /* 附件关联任务可选状态id */
    public static final String UID = "uid";
    /* 附件关联任务可选状态所关联附件关联任务ID  */
    public static final String TASK_ID = "task_id";
    /* 附件关联任务子任务 id */
    public static final String CHILD_TASK_ID = "child_task_id";
    /* 附件关联任务可选状态所属任务用户ID  */
    public static final String USER_ID = "user_id";
    /* 附件关联任务可选状态所属任务团队ID  */
    public static final String TEAM_ID = "team_id";
    /**
     * 附件关联任务状态 此状态属于当前子任务=当前用户
     * @see <pre>
     *     CheckStatus == 0 未提交的
     *     CheckStatus == 1 已提交的
     *     CheckStatus == 2 已审核的
     * </pre>
     */
    public static final String STATUS = "status";
    /* 附件关联任务可选状态熵  */
    public static final String ENTROPY = "entropy";
    /* 附件关联任务可选状态创建时间，格式同SyncConst.dateFormat(UTC) */
    public static final String CREATED_AT = "created_at";
    /* 附件关联任务可选状态更新时间，格式同SyncConst.dateFormat(UTC) */
    public static final String UPDATED_AT = "updated_at";

    /**
     * status falls back to 0, which the STATUS doc lists as not submitted, so a new row starts in
     * that state unless the caller sets it. task_id, child_task_id, user_id and team_id are NOT
     * NULL with no default.
     */
    public static String createSql = "CREATE TABLE IF NOT EXISTS `attached_task_check`(" +
            "`uid` text NOT NULL primary key," +
            "`task_id` text NOT NULL," +
            "`child_task_id` text NOT NULL," +
            "`user_id` integer NOT NULL," +
            "`team_id` integer NOT NULL," +
            "`status` integer default 0," +
            "`entropy` integer default 0," +
            "`created_at` text default '0'," +
            "`updated_at` text default '0')";

    /**
     * Same order as the CREATE statement above.
     */
    public static final String[] columns = new String[]{
            UID,
            TASK_ID,
            CHILD_TASK_ID,
            USER_ID,
            TEAM_ID,
            STATUS,
            ENTROPY,
            CREATED_AT,
            UPDATED_AT
    };
}
