/*
 * Defines the place table as constants: column-name strings, a CREATE TABLE statement and a
 * matching column list. Each row stores a coordinate pair together with codes for the map provider
 * and the coordinate system, an address split into country, province, city and district, and owner
 * ids. The two codes decide how longitude and latitude must be read.
 */
package app.db.schema;

import app.core.data.TableSchema;

/* 地点表 */
public class Position extends TableSchema
{
    /* 地点ID */
    public static final String UID = "uid";
    /* 地点名称 */
    public static final String NAME = "name";
    /**
     * 地图类型
     * @see <pre>
     *     MapType == 1 百度地图
     * </pre>
     */
    public static final String MAP_TYPE = "map_type";
    /**
     * 坐标系
     * @see <pre>
     *     CoorType == 1 WGS84坐标系：国际标准坐标系
     *     CoorType == 2 GCJ02坐标系：国测局坐标系
     *     CoorType == 3 BD09LL坐标系：百度经纬度坐标系
     *     CoorType == 4 BD09MC坐标系：百度墨卡托坐标系
     * </pre>
     */
    public static final String COOR_TYPE = "coor_type";
    /* 经度 */
    public static final String LONGITUDE = "longitude";
    /* 纬度 */
    public static final String LATITUDE = "latitude";
    /* 国家 */
    public static final String COUNTRY = "country";
    /* 省/直辖市 */
    public static final String PROVINCE = "province";
    /* 城市/地区 */
    public static final String CITY = "city";
    /* 地点地区ID */
    public static final String DISTRICT = "district";
    /* 地点所属团队ID  */
    public static final String TEAM_ID = "team_id";
    /* 地点所属用户ID  */
    public static final String USER_ID = "user_id";

    /* 地点熵  */
    public static final String ENTROPY = "entropy";
    /* 地点创建时间，格式同SyncConst.dateFormat(UTC) */
    public static final String CREATED_AT = "created_at";
    /* 地点更新时间，格式同SyncConst.dateFormat(UTC) */
    public static final String UPDATED_AT = "updated_at";

    /**
     * Left unset, map_type is 1 and coor_type is 3, which the docs list as Baidu maps and BD09LL.
     * A point taken in another system, such as WGS84 (1), must therefore set coor_type explicitly,
     * or it will be read in the wrong system. longitude and latitude are REAL with no default and
     * must be supplied. The address parts default to empty text, with country 'CN'.
     */
    public static String createSql = "CREATE TABLE IF NOT EXISTS `position`(" +
            "`uid` text NOT NULL primary key," +
            "`name` text NOT NULL," +
            "`map_type` integer default 1," +
            "`coor_type` integer default 3," +
            "`longitude` REAL NOT NULL," +
            "`latitude` REAL NOT NULL," +
            "`country` text default 'CN'," +
            "`province` text default ''," +
            "`city` text default ''," +
            "`district` text default ''," +
            "`team_id` integer NOT NULL," +
            "`user_id` integer NOT NULL," +
            "`entropy` integer default 0," +
            "`created_at` text default '0'," +
            "`updated_at` text default '0')";

    /**
     * Unlike most tables here, team_id comes before user_id, matching the CREATE statement.
     */
    public static final String[] columns = new String[]{
            UID,
            NAME,
            MAP_TYPE,
            COOR_TYPE,
            LONGITUDE,
            LATITUDE,
            COUNTRY,
            PROVINCE,
            CITY,
            DISTRICT,
            TEAM_ID,
            USER_ID,
            ENTROPY,
            CREATED_AT,
            UPDATED_AT
    };
}
