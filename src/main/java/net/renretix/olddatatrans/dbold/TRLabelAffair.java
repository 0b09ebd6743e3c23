/*
 * Names the columns that link a tag_id to a task_id, with each link keyed by a text id, and
 * creates that table under DRLabelAffair's table name.
 */
package net.renretix.olddatatrans.dbold;

public class TRLabelAffair {

    public static String Tag_Id = "rlabelaffair_id";
    public static String Tag_LabelId = "tag_id";
    public static String Tag_AffairId = "task_id";

    public static String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS " + DRLabelAffair.Value_TableName + " (" + Tag_Id
            + " text primary key," + Tag_LabelId + " text," + Tag_AffairId + " text)";
}
