/*
 * Defines the workbook table as constants: column-name strings, a CREATE TABLE statement and a
 * column list in the same order. privacy selects who may see the workbook, as the PRIVACY doc
 * lists, and status is the last column in both the statement and the list.
 */
package app.db.schema;

import app.core.data.TableSchema;

/* 工作簿表 */
public class Project extends TableSchema
{
    /* 工作簿ID */
    public static final String UID = "uid";
    /* 工作簿名称 */
    public static final String NAME = "name";
    /* 工作簿简介 */
    public static final String INTRO = "intro";
    /* 工作簿封面颜色 */
    public static final String COLOR = "color";
    /**
     * 用户级权限
     * @see <pre>
     *     ProjectPrivacy  == 0 自己可见
     *     ProjectPrivacy  == 1 团队可见
     *     ProjectPrivacy  == 2 公开 不限用户
     * </pre>
     */
    public static final String PRIVACY = "privacy";
    /* 工作簿所属用户ID  */
    public static final String USER_ID = "user_id";
    /* 工作簿所属团队ID  */
    public static final String TEAM_ID = "team_id";

    /* 工作簿熵  */
    public static final String ENTROPY = "entropy";
    /* 工作簿创建时间，格式同SyncConst.dateFormat(UTC) */
    public static final String CREATED_AT = "created_at";
    /* 工作簿更新时间，格式同SyncConst.dateFormat(UTC) */
    public static final String UPDATED_AT = "updated_at";
    /* 工作簿状态 */
    public static final String STATUS = "status";

    /**
     * privacy is NOT NULL with no default, so every insert must choose 0, 1 or 2. intro defaults
     * to empty text, and color to the six-character text 'ffffff' with no leading '#'. status and
     * entropy default to 0.
     */
    public static String createSql = "CREATE TABLE IF NOT EXISTS `project`(" +
            "`uid` text NOT NULL primary key," +
            "`name` text NOT NULL," +
            "`intro` text default ''," +
            "`color` text default 'ffffff'," +
            "`privacy` integer NOT NULL," +
            "`user_id` integer NOT NULL," +
            "`team_id` integer NOT NULL," +
            "`entropy` integer default 0," +
            "`created_at` text default '0'," +
            "`updated_at` text default '0'," +
            "`status` integer default 0)";

    /**
     * The eleven names follow the table's column order, with STATUS last.
     */
    public static final String[] columns = new String[]{
            UID,
            NAME,
            INTRO,
            COLOR,
            PRIVACY,
            USER_ID,
            TEAM_ID,
            ENTROPY,
            CREATED_AT,
            UPDATED_AT,
            STATUS
    };

}
