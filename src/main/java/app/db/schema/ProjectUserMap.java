/*
 * Defines the table linking workbooks to users as constants: column-name strings, a CREATE TABLE
 * statement and a matching column list. Each row gives one user a role in one project_id within a
 * team, plus a sequence for ordering.
 */
package app.db.schema;

import app.core.data.TableSchema;

/* 工作簿用户关联表 */
public class ProjectUserMap extends TableSchema
{
    /* 工作簿用户关联关联ID */
    public static final String UID = "uid";
    /* 工作簿用户关联关联工作簿ID */
    public static final String PROJECT_ID = "project_id";
    /* 工作簿用户关联关联排序编号 */
    public static final String SEQUENCE = "sequence";
    /**
     * 工作簿用户关联角色
     * @see <pre>
     *     ProjectRole  == 1 创建人·管理员
     *     ProjectRole  == 2 团队授权成员
     *     ProjectRole == 4 审核人
     *     ProjectRole == 8 普通成员
     * </pre>
     */
    public static final String ROLE = "role";
    /* 工作簿关联用户ID  */
    public static final String USER_ID = "user_id";
    /* 工作簿关联团队ID  */
    public static final String TEAM_ID = "team_id";
    /* 工作簿用户关联工作簿熵 */
    public static final String ENTROPY = "entropy";
    /* 工作簿用户关联创建时间，格式同SyncConst.dateFormat(UTC) */
    public static final String CREATED_AT = "created_at";
    /* 工作簿用户关联更新时间，格式同SyncConst.dateFormat(UTC) */
    public static final String UPDATED_AT = "updated_at";
    /* 工作簿用户关联状态 */
    public static final String STATUS = "status";

    /**
     * role is NOT NULL with no default, so the caller must pick one of the values in the ROLE doc
     * (1, 2, 4 or 8). project_id, user_id and team_id are also required. sequence, entropy and
     * status default to 0.
     */
    public static String createSql = "CREATE TABLE IF NOT EXISTS `project_user_map`(" +
            "`uid` text NOT NULL primary key," +
            "`project_id` text NOT NULL," +
            "`sequence` integer default 0," +
            "`role` integer NOT NULL," +
            "`user_id` integer NOT NULL," +
            "`team_id` integer NOT NULL," +
            "`entropy` integer default 0," +
            "`created_at` text default '0'," +
            "`updated_at` text default '0'," +
            "`status` integer default 0)";

    /**
     * Same order as the CREATE statement, ending with STATUS.
     */
    public static final String[] columns = new String[]{
            UID,
            PROJECT_ID,
            SEQUENCE,
            ROLE,
            USER_ID,
            TEAM_ID,
            ENTROPY,
            CREATED_AT,
            UPDATED_AT,
            STATUS
    };

}
