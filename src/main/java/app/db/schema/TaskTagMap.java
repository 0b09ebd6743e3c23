/*
 * Defines the table linking tasks to tags as constants: column-name strings, a CREATE TABLE
 * statement and a matching column list. A row pairs a task_id with a tag_name text rather than a
 * tag uid.
 */
package app.db.schema;

import app.core.data.TableSchema;

/* 任务标签关联表 */
public class TaskTagMap extends TableSchema
{
    /* 任务标签关联ID */
    public static final String UID = "uid";
    /* 任务标签关联任务ID  */
    public static final String TASK_ID = "task_id";
    /* 任务标签关联标签名称 */
    public static final String TAG_NAME = "tag_name";
    /* 任务标签关联团队ID  */
    public static final String TEAM_ID = "team_id";
    /* 任务标签关联用户ID  */
    public static final String USER_ID = "user_id";
    /* 任务标签关联熵  */
    public static final String ENTROPY = "entropy";
    /* 任务标签关联创建时间，格式同SyncConst.dateFormat(UTC) */
    public static final String CREATED_AT = "created_at";
    /* 任务标签关联更新时间，格式同SyncConst.dateFormat(UTC) */
    public static final String UPDATED_AT = "updated_at";

    /**
     * task_id, tag_name, team_id and user_id are all required. Nothing here stops the same task
     * and tag name from appearing in two rows with different uids.
     */
    public static String createSql = "CREATE TABLE IF NOT EXISTS `task_tag_map`(" +
            "`uid` text NOT NULL primary key," +
            "`task_id` text NOT NULL," +
            "`tag_name` text NOT NULL," +
            "`team_id` integer NOT NULL," +
            "`user_id` integer NOT NULL," +
            "`entropy` integer default 0," +
            "`created_at` text default '0'," +
            "`updated_at` text default '0')";

    /**
     * Same order as the table, with TEAM_ID before USER_ID.
     */
    public static final String[] columns = new String[]{
            UID,
            TASK_ID,
            TAG_NAME,
            TEAM_ID,
            USER_ID,
            ENTROPY,
            CREATED_AT,
            UPDATED_AT
    };

}
