/*
 * Database name and schema version constants for the old data store.
 */
package net.renretix.olddatatrans.dbold;

public class DbCommenValue {

	public static final String DB_NAME = "ezdo";
	
	public static final int DB_VERSION = 1;
	
}
