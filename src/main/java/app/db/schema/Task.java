package app.db.schema;

import app.core.data.TableSchema;

/* 任务表 */
public class Task extends TableSchema
{
    /* 任务ID */
    public static final String UID = "uid";
    /* 任务名称 */
    public static final String NAME = "name";
    /**
     * 任务类型
     * @see <pre>
     *     TaskRank  >  10000 枚举未定义
     *     TaskRank  == 10000  确定任务 √
     *     TaskRank  == 9000   验证任务 √
     *     TaskRank  == 8000   解决任务 √
     *     TaskRank  == 7000
     *     TaskRank  == 6000
     *     TaskRank  == 5000   不确定任务
     *     TaskRank  == 4000   子任务 提醒任务
     *     TaskRank  == 3000   子任务 备注任务
     *     TaskRank  == 2000   子任务 可选任务
     *     TaskRank  == 1000   子任务 通用任务
     *     TaskRank  <= 0      枚举未定义
     * </pre>
     */
    public static final String RANK = "rank";

    /**
     * 可见性
     * @see <pre>
     *     TaskPrivacy  == 0   团队可见
     *     TaskPrivacy  == 1   任务可见
     * </pre>
     */
    public static final String PRIVACY = "privacy";
    /* 任务所属工作簿ID ，此ID为工作簿中的任务可用 */
    public static final String PROJECT_ID = "project_id";
    /* 任务所属地点ID、此ID为可用地点中的任务可用 */
    public static final String POSITION_ID = "position_id";
    /* 任务所属用户ID  */
    public static final String USER_ID = "user_id";
    /* 任务所属团队ID  */
    public static final String TEAM_ID = "team_id";

    /* 任务权重 */
    public static final String WEIGHT = "weight";
    /* 任务熵  */
    public static final String ENTROPY = "entropy";
    /* 任务创建时间，格式同SyncConst.dateFormat(UTC) */
    public static final String CREATED_AT = "created_at";
    /* 任务更新时间，格式同SyncConst.dateFormat(UTC) */
    public static final String UPDATED_AT = "updated_at";

    /**
     * This is a no-op once the table exists. rank defaults to 1 when not given. privacy has no
     * default and must be supplied. project_id and position_id default to an empty string rather
     * than NULL when omitted.
     */
    public static String createSql = "CREATE TABLE IF NOT EXISTS `task`(" +
            "`uid` text NOT NULL primary key," +
            "`name` text NOT NULL," +
            "`rank` integer default 1," +
            "`privacy` integer NOT NULL," +
            "`project_id` text default ''," +
            "`position_id` text default ''," +
            "`user_id` integer NOT NULL," +
            "`team_id` integer NOT NULL," +
            "`weight` integer default 0," +
            "`entropy` integer default 0," +
            "`created_at` text default '0'," +
            "`updated_at` text default '0')";

    /**
     * All twelve columns, in createSql's order. weight and entropy default to 0, and the
     * timestamps are text defaulting to '0'.
     */
    public static final String[] columns = new String[]{
            UID,
            NAME,
            RANK,
            PRIVACY,
            PROJECT_ID,
            POSITION_ID,
            USER_ID,
            TEAM_ID,
            WEIGHT,
            ENTROPY,
            CREATED_AT,
            UPDATED_AT
    };

}
