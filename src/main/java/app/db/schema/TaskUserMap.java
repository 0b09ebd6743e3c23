/*
 * Defines the table linking users to tasks as constants: column-name strings, a CREATE TABLE
 * statement and a column list in the same order. Each row gives one user a role on one task, and
 * sequence and status track the order and progress of users who share a task.
 */
package app.db.schema;

import app.core.data.TableSchema;

/* 任务用户关联表 */
public class TaskUserMap extends TableSchema
{
    /* 任务用户关联关联ID */
    public static final String UID = "uid";
    /* 任务用户关联关联任务ID */
    public static final String TASK_ID = "task_id";
    /* 任务关联用户ID */
    public static final String USER_ID = "user_id";
    /**
     * 任务用户关联角色
     * @see <pre>
     *     TaskRole  == 1  任务创建人
     *     TaskRole  == 2  管理员
     *     TaskRole  == 4  操作者
     *     TaskRole  == 8  审核者
     *     TaskRole  == 10  共同完成
     *     TaskRole  == 20  普通成员
     * </pre>
     */
    public static final String ROLE = "role";
    /* 任务关联排序编号，，用于共同完成任务的先后顺序时间显示 */
    public static final String SEQUENCE = "sequence";
    /* 任务关联团队ID  */
    public static final String TEAM_ID = "team_id";
    /* 任务关联状态，用于共同完成任务的用户节点依次完成，-1 未开始，0开始但未完成，1已完成 */
    public static final String STATUS = "status";
    /* 任务用户关联熵  */
    public static final String ENTROPY = "entropy";
    /* 任务用户关联创建时间，格式同SyncConst.dateFormat(UTC) */
    public static final String CREATED_AT = "created_at";
    /* 任务用户关联更新时间，格式同SyncConst.dateFormat(UTC) */
    public static final String UPDATED_AT = "updated_at";


    /**
     * role is NOT NULL with no default, so an insert must pick one of the ROLE values. A row
     * inserted without status gets 0, which the STATUS comment reads as started but not finished,
     * not -1 (not started). A caller that wants "not started" must therefore set -1 itself.
     */
    public static String createSql = "CREATE TABLE IF NOT EXISTS `task_user_map`(" +
            "`uid` text NOT NULL primary key," +
            "`task_id` text NOT NULL," +
            "`user_id` integer NOT NULL," +
            "`role` integer NOT NULL," +
            "`sequence` integer  default 0," +
            "`team_id` integer NOT NULL," +
            "`status` integer default 0," +
            "`entropy` integer default 0," +
            "`created_at` text default '0'," +
            "`updated_at` text default '0')";

    /**
     * Ten entries, in the table's column order.
     */
    public static final String[] columns = new String[]{
            UID,
            TASK_ID,
            USER_ID,
            ROLE,
            SEQUENCE,
            TEAM_ID,
            STATUS,
            ENTROPY,
            CREATED_AT,
            UPDATED_AT
    };

}
