/*
 * Defines the note table as constants: column-name strings, a CREATE TABLE statement and a column
 * list in the same order. status holds the visibility and sync state that the STATUS doc
 * describes. sequence orders the notes.
 */
package app.db.schema;

import app.core.data.TableSchema;

/* 笔记表 */
public class Note extends TableSchema
{
    /* 笔记ID */
    public static final String UID = "uid";
    /* 笔记名称 */
    public static final String NAME = "name";
    /* 笔记排序编号 */
    public static final String SEQUENCE = "sequence";
    /* 笔记所属用户ID  */
    public static final String USER_ID = "user_id";
    /* 笔记所属团队ID  */
    public static final String TEAM_ID = "team_id";
    /**
     * 笔记状态
     * @see <pre>
     *     NoteStatus  == 0 个人创建的，但未同步到服务端 个人可见
     *     NoteStatus  == 1 个人创建的，已同步到服务端 个人可见
     *     NoteStatus  == 2 个人创建的笔记，已同步到服务端 团队公开
     *     NoteStatus  == 1 团队其他成员创建的笔记加入本地 个人可见
     * </pre>
     */
    public static final String STATUS = "status";

    /* 笔记熵  */
    public static final String ENTROPY = "entropy";
    /* 笔记创建时间，格式同SyncConst.dateFormat(UTC) */
    public static final String CREATED_AT = "created_at";
    /* 笔记更新时间，格式同SyncConst.dateFormat(UTC) */
    public static final String UPDATED_AT = "updated_at";

    /**
     * A note inserted without status gets 0, which the STATUS doc reads as created locally and not
     * yet synced. sequence and entropy default to 0. name, user_id and team_id must be supplied.
     */
    public static String createSql = "CREATE TABLE IF NOT EXISTS `note`(" +
            "`uid` text NOT NULL primary key," +
            "`name` text NOT NULL," +
            "`sequence` integer  default 0," +
            "`user_id` integer NOT NULL," +
            "`team_id` integer NOT NULL," +
            "`status` integer default 0," +
            "`entropy` integer default 0," +
            "`created_at` text default '0'," +
            "`updated_at` text default '0')";

    /**
     * The nine entries follow the table's column order.
     */
    public static final String[] columns = new String[]{
            UID,
            NAME,
            SEQUENCE,
            USER_ID,
            TEAM_ID,
            STATUS,
            ENTROPY,
            CREATED_AT,
            UPDATED_AT
    };
}
