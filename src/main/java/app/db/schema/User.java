/*
 * Defines the user table, keyed by an integer user_id with a nickname and an avatar, as constants.
 */
package app.db.schema;

import app.core.data.TableSchema;

/* 用户表 */
public class User extends TableSchema
{
    /* 用户id */
    public static final String USER_ID = "user_id";
    /* 昵称 */
    public static final String NICKNAME = "nickname";
    /* 头像 */
    public static final String AVATAR = "avatar";

    /**
     * Only user_id must be given; nickname and avatar default to empty text.
     */
    public static String createSql = "CREATE TABLE IF NOT EXISTS `user`(" +
            "`user_id` integer NOT NULL primary key," +
            "`nickname` text default ''," +
            "`avatar` text default '')";

    public static final String[] columns = new String[]{
            USER_ID,
            NICKNAME,
            AVATAR
    };
}
