/*
 * Defines the team-membership table as constants: column-name strings, a CREATE TABLE statement
 * and a matching column list. Unlike most tables here it has no entropy or timestamp columns.
 */
package app.db.schema;

import app.core.data.TableSchema;

/* 团队用户表 */
public class TeamUserMap extends TableSchema
{
    /* 团队用户id */
    public static final String UID = "uid";
    /* 团队id */
    public static final String TEAM_ID = "team_id";
    /* 用户id */
    public static final String USER_ID = "user_id";
    /* 团队用户角色 */
    public static final String ROLE = "role";
    /* 备注 */
    public static final String REMARK = "remark";
    /* 团队用户状态 */
    public static final String STATUS = "status";
    /* 团队用户排序编号 */
    public static final String SEQUENCE = "sequence";


    /**
     * team_id, user_id and role are required. remark defaults to empty text, and status and
     * sequence to 0.
     */
    public static String createSql = "CREATE TABLE IF NOT EXISTS `team_user_map`(" +
            "`uid` text NOT NULL primary key," +
            "`team_id` integer NOT NULL," +
            "`user_id` integer NOT NULL," +
            "`role` integer NOT NULL," +
            "`remark` text default ''," +
            "`status` integer default 0," +
            "`sequence` integer  default 0)";

    public static final String[] columns = new String[]{
            UID,
            TEAM_ID,
            USER_ID,
            ROLE,
            REMARK,
            STATUS,
            SEQUENCE
    };
}
