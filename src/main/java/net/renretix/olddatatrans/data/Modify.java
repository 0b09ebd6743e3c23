/*
 * Modify row model with no defaults; its map stays null until setValues supplies one.
 */
package net.renretix.olddatatrans.data;

public class Modify extends Model {

	public static String tableName = "table_modify";
}
