package app.db.schema;

import app.core.data.TableSchema;

/* 修改记录表 */
public class Record extends TableSchema
{
    /* 修改ID */
    public static final String UID = "uid";
    /**
     * 修改对象
     * @see <pre>
     *     ModifiedObject <  5 枚举未定义
     *     ModifiedObject == 5 笔记
     *     ModifiedObject == 6 附件
     *     ModifiedObject == 7 任务
     *     ModifiedObject == 8 用户地点
     *     ModifiedObject == 9 工作簿
     *     ModifiedObject == 10 附件关联任务
     *     ModifiedObject >10 枚举未定义
     * </pre>
     */
    public static final String MODIFIED_OBJECT = "table_id";
    /**
     * 修改模式
     * @see <pre>
     *     ModifiedMode  == 1 创建
     *     ModifiedMode  == 2 更新
     *     ModifiedMode == 4 删除
     * </pre>
     */
    public static final String MODE = "edit_mode";
    /* 修改时间 */
    public static final String TIME = "edit_time";
    /* 修改所属团队ID  */
    public static final String TEAM_ID = "team_id";
    /* 修改是否可见 */
    public static final String PRIVACY = "privacy";
    /* 修改状态 */
    public static final String STATUS = "status";
    /* 修改 熵 */
    public static final String ENTROPY = "entropy";

    /**
     * This is a no-op once the table exists. MODIFIED_OBJECT, MODE and TIME name the columns
     * table_id, edit_mode and edit_time. edit_time is an integer, unlike the text created_at of
     * the other tables. table_id, edit_mode, edit_time and team_id are required.
     */
    public static String createSql = "CREATE TABLE IF NOT EXISTS `record`(" +
        "`uid` text NOT NULL primary key," +
        "`table_id` integer NOT NULL," +
        "`edit_mode` integer NOT NULL," +
        "`edit_time` integer  NOT NULL," +
        "`team_id` integer NOT NULL," +
        "`privacy` integer default 0," +
        "`status` integer default 0," +
        "`entropy` integer default 0)";
}
