/*
 * Defines the attached-content table as constants: one column-name string per column, the CREATE
 * TABLE statement, and an ordered list of the columns. Other code can build its queries from these
 * names instead of typing literals. createSql and columns list the same nine columns in the same
 * order, so a change to one needs the same change to the other.
 */
package app.db.schema;

import app.core.data.TableSchema;

/* 附件内容表 */
public class AttachedContent extends TableSchema
{
    /* 附件内容附件ID  */
    public static final String UID = "uid";
    /* 附件内容 */
    public static final String CONTENT = "content";
    /* 附件内容所属附件ID  */
    public static final String TASK_ID = "task_id";
    /* 附件内容所属用户ID  */
    public static final String USER_ID = "user_id";
    /* 附件内容所属团队ID  */
    public static final String TEAM_ID = "team_id";

    /**
     * 附件内容
     * @see <pre>
     *     AttachedContentType <  1 枚举未定义
     *     AttachedContentType == 1 时间日志
     *     AttachedContentType == 2 文本
     *     AttachedContentType == 3 图片
     *     AttachedContentType > 3 枚举未定义
     * </pre>
     */
    public static final String TYPE = "type";
    /* 附件内容熵  */
    public static final String ENTROPY = "entropy";
    /* 附件内容创建时间，格式同SyncConst.dateFormat(UTC) */
    public static final String CREATED_AT = "created_at";
    /* 附件内容更新时间，格式同SyncConst.dateFormat(UTC) */
    public static final String UPDATED_AT = "updated_at";

    /**
     * IF NOT EXISTS makes this do nothing once the table exists, so a column added here never
     * reaches a table that was already created. uid, content, task_id, user_id and team_id have no
     * default and must be given on every insert. An insert without type stores 2, which the TYPE
     * doc lists as text.
     */
    public static String createSql = "CREATE TABLE IF NOT EXISTS `attached_content`(" +
            "`uid` text NOT NULL primary key," +
            "`content` text NOT NULL," +
            "`task_id` text NOT NULL," +
            "`user_id` integer NOT NULL," +
            "`team_id` integer NOT NULL," +
            "`type` integer default 2," +
            "`entropy` integer default 0," +
            "`created_at` text default '0'," +
            "`updated_at` text default '0')";

    public static final String[] columns = new String[]{
            UID,
            CONTENT,
            TASK_ID,
            USER_ID,
            TEAM_ID,
            TYPE,
            ENTROPY,
            CREATED_AT,
            UPDATED_AT
    };

}
