/*
 * Column names for table_user and the statement that creates the table. createTableSql is
 * assembled from these values once, when the class is initialised, so reassigning a name later
 * changes the models' keys but not the create statement.
 */
package net.renretix.olddatatrans.data;

public class UserColumns {

	/**
	 * Each User key must match one of these names; a model key that is not a column makes
	 * fillFromCursor fail on a select *.
	 */
	public static String localIdColumn  = "user_localid";
	public static String idColumn  = "id";
	public static String nameColumn  = "name";
	public static String emailColumn  = "email";
	public static String introColumn  = "intro";
	public static String avatarColumn  = "avatar";
	public static String passwordColumn = "password";
	public static String lastSyncTimeColumn = "last_synctime";
	public static String lastSyncEntropyColumn = "lasy_syncentropy";
	public static String defaultUserColumn = "default_user";
	
	
	public static String serviceModeColumn = "service_mode";
	public static String serviceStartTimeColumn = "service_start_time";
	public static String serviceExpireTimeColumn = "service_expire_time";
	public static String servicePermitModeColumn = "service_permit_mode";
	
	public static String pointsColumn = "points";
	public static String levelColumn = "level";
	
	//头像背景，默认从预设数组中随机取值
	public static String portraitBgColumn = "portraitbg";

	public static String lastGiftByShareTimeColumn = "lastgiftbysharetime";
	
	/**
	 * IF NOT EXISTS makes the statement do nothing when the table is already there, so a column
	 * added to this list does not reach an existing table. user_localid is the autoincrement key,
	 * which is why inserts leave it out.
	 */
	public static String createTableSql = "CREATE TABLE IF NOT EXISTS table_user (" + 
		localIdColumn + " integer primary key autoincrement," +
		idColumn + " text," + 
		nameColumn + " text," + 
		emailColumn + " text," + 
		introColumn + " text," + 
		pointsColumn + " integer," + 
		levelColumn + " integer," + 
		avatarColumn + " text," + 
		passwordColumn + " text," +		 
		lastSyncTimeColumn + " text," +					 
		lastSyncEntropyColumn + " text," +
		defaultUserColumn + " integer," +
		serviceModeColumn + " integer," +
		serviceStartTimeColumn + " text," +
		serviceExpireTimeColumn + " text," +
		servicePermitModeColumn + " integer," + 
		lastGiftByShareTimeColumn + " text," + 
		portraitBgColumn + " text" + 
		")";
	
}
