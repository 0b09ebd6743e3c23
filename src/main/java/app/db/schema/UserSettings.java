/*
 * Defines a key-value table for user settings: one row per setting, a text key as primary key and
 * a text value.
 */
package app.db.schema;

import app.core.data.TableSchema;

public class UserSettings extends TableSchema
{
    public static int version = 5;
    /* 存储用户设置的表 */
    public static String tableName = "user_settings";

    /**
     * Because key is the primary key, each setting name appears at most once.
     */
    public static String keyColumn = "key";
    public static String valueColumn = "value";

    /* 如果用户配置表不存在则创建 */
    public static String createSql =
            "CREATE TABLE IF NOT EXISTS " + tableName +
                    " (" + keyColumn + " text primary key," +
                    valueColumn + " text)";
}
