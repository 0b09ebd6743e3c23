/*
 * Defines the team table as constants: column-name strings, a CREATE TABLE statement and a column
 * list in the same order. A team has an integer id as its key, descriptive text, a type code from
 * the TYPE doc, storage sizes, a service expiry, and sync bookkeeping (last_sync_time and
 * lasy_sync_entropy).
 */
package app.db.schema;

import app.core.data.TableSchema;

/* 团队表 */
public class Team extends TableSchema
{
    /* 团队ID */
    public static final String ID = "id";
    /* 团队名称 */
    public static final String NAME = "name";
    /* 团队图标 */
    public static final String ICON = "icon";
    /* 团队简介 */
    public static final String INTRO = "intro";
    /* 团队公告 */
    public static final String NOTICE = "notice";
    /**
     * 团队类型
     * @see <pre>
     *     TeamType  <  11 枚举未定义
     *     TeamType  == 11 普通成员制 3人以内免费
     *     TeamType  == 12 保留，暂不使用
     *     TeamType  == 13 普通成员制 10G存储
     *     TeamType  == 14 普通成员制 30G存储
     *     TeamType  == 15 普通成员制 50G存储
     *     TeamType  == 16 普通成员制 100G存储
     *     TeamType  == 17 普通成员制 200G存储
     *     TeamType  == 18 普通成员制 500G存储
     *     TeamType  == 19 普通成员制 1000G存储
     *     TeamType  >  19 枚举未定义
     * </pre>
     */
    public static final String TYPE = "type";
    /* 团队总容量 */
    public static final String TOTAL_SIZE = "total_size";
    /* 团队真实容量 */
    public static final String REAL_SIZE = "real_size";
    /* 团队创建者ID */
    public static final String USER_ID = "user_id";
    /* 服务有效期 */
    public static final String SERVICE_EXPIRE_TIME = "service_expire_time";
    /* 团队创建时间，格式同SyncConst.dateFormat(UTC) */
    public static final String CREATED_AT = "created_at";
    /* 团队最后更新时间，格式同SyncConst.dateFormat(UTC) */
    public static final String UPDATED_AT = "updated_at";
    /* 团队同步时间 毫秒 */
    public static final String LAST_SYNC_TIME = "last_sync_time";
    /* 团队同步偏移 */
    public static final String LASY_SYNC_ENTROPY = "lasy_sync_entropy";
    /* 团队状态 */
    public static final String STATUS = "status";

    /**
     * Unlike the uid-keyed tables, the key here is an integer id, and it is the only column that
     * must be given. A new team defaults to type 11, which the TYPE doc lists as the free plan for
     * up to 3 members. service_expire_time, created_at and updated_at are text defaulting to '0',
     * while last_sync_time is an integer of milliseconds defaulting to 0.
     */
    public static String createSql = "CREATE TABLE IF NOT EXISTS `team`(" +
            "`id` integer NOT NULL primary key," +
            "`name` text default ''," +
            "`icon` text default ''," +
            "`intro` text default ''," +
            "`notice` text default ''," +
            "`type` integer default 11," +
            "`total_size` integer default 0," +
            "`real_size` integer default 0," +
            "`user_id` integer default 0," +
            "`service_expire_time` text default '0'," +
            "`created_at` text default '0'," +
            "`updated_at` text default '0'," +
            "`last_sync_time` integer default 0," +
            "`lasy_sync_entropy` integer default 0," +
            "`status` integer default 0)";

    /**
     * Fifteen entries in the table's order. LASY_SYNC_ENTROPY maps to the column spelled
     * lasy_sync_entropy, so both must keep that spelling to match.
     */
    public static final String[] columns = new String[]{
            ID,
            NAME,
            ICON,
            INTRO,
            NOTICE,
            TYPE,
            TOTAL_SIZE,
            REAL_SIZE,
            USER_ID,
            SERVICE_EXPIRE_TIME,
            CREATED_AT,
            UPDATED_AT,
            LAST_SYNC_TIME,
            LASY_SYNC_ENTROPY,
            STATUS
    };
}
