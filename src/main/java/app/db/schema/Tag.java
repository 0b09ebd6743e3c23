/*
 * Defines the tag table as constants: column-name strings, a CREATE TABLE statement and a column
 * list in the same order. A tag has a uid, a name and its owning user and team.
 */
package app.db.schema;

import app.core.data.TableSchema;

/* 标签表 */
public class Tag extends TableSchema
{
    /* 标签ID */
    public static final String UID = "uid";
    /* 标签名称 */
    public static final String NAME = "name";
    /* 标签所属用户ID  */
    public static final String USER_ID = "user_id";
    /* 标签所属团队ID  */
    public static final String TEAM_ID = "team_id";
    /* 标签熵  */
    public static final String ENTROPY = "entropy";
    /* 标签创建时间，格式同SyncConst.dateFormat(UTC) */
    public static final String CREATED_AT = "created_at";
    /* 标签更新时间，格式同SyncConst.dateFormat(UTC) */
    public static final String UPDATED_AT = "updated_at";

    /**
     * name, user_id and team_id have no default, and name carries no uniqueness constraint, so two
     * rows may share a name.
     */
    public static String createSql = "CREATE TABLE IF NOT EXISTS `tag`(" +
            "`uid` text NOT NULL primary key," +
            "`name` text NOT NULL," +
            "`user_id` integer NOT NULL," +
            "`team_id` integer NOT NULL," +
            "`entropy` integer default 0," +
            "`created_at` text default '0'," +
            "`updated_at` text default '0')";

    public static final String[] columns = new String[]{
        UID,
        NAME,
        USER_ID,
        TEAM_ID,
        ENTROPY,
        CREATED_AT,
        UPDATED_AT
    };
}
