/*
 * Names the columns of table_user and builds the statement that creates it if missing. Rows are
 * keyed by an autoincrementing local id, and the web id is kept separately as text. The fields are
 * not final, yet SQL_CreateTable is built once when the class loads, so changing a Tag value
 * afterwards leaves it out of step with the created table.
 */
package net.renretix.olddatatrans.dbold;

public class TUser {

    public static String Tag_LocalId = "user_localid";
    public static String Tag_WebId = "id";
    public static String Tag_Name = "name";
    public static String Tag_Email = "email";
    public static String Tag_Intro = "intro";
    public static String Tag_Portrait = "avatar";
    public static String Tag_Password = "password";
    public static String Tag_LastSyncTime = "last_synctime";
    /**
     * Queries must go through this constant, because the stored column is named exactly
     * lasy_syncentropy.
     */
    public static String Tag_LastSyncEntropy = "lasy_syncentropy";
    public static String Tag_DefaultUser = "default_user";
    public static String Tag_ServiceMode = "service_mode";
    public static String Tag_ServiceStartTime = "service_start_time";
    public static String Tag_ServiceExpireTime = "service_expire_time";
    public static String Tag_ServicePermitMode = "service_permit_mode";
    public static String Tag_Point = "points";
    public static String Tag_Level = "level";
    public static String Tag_Uc_PortraitBg = "portraitbg";
    public static String Tag_Uc_LastGiftByShareTime = "lastgiftbysharetime";

    /**
     * Every Tag constant above appears once in the column list. Points, level, default_user,
     * service_mode and service_permit_mode are integers, and every other column is text.
     */
    public static String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS table_user (" + Tag_LocalId
            + " integer primary key autoincrement," + Tag_WebId + " text," + Tag_Name + " text," + Tag_Email + " text,"
            + Tag_Intro + " text," + Tag_Point + " integer," + Tag_Level + " integer," + TUser.Tag_Portrait + " text,"
            + Tag_Password + " text," + TUser.Tag_LastSyncTime + " text," + TUser.Tag_LastSyncEntropy + " text,"
            + TUser.Tag_DefaultUser + " integer," + TUser.Tag_ServiceMode + " integer,"
            + TUser.Tag_ServiceStartTime + " text," + TUser.Tag_ServiceExpireTime + " text,"
            + TUser.Tag_ServicePermitMode + " integer," + TUser.Tag_Uc_LastGiftByShareTime + " text,"
            + TUser.Tag_Uc_PortraitBg + " text)";
}
