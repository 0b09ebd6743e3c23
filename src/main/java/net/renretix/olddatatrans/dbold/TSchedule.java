/*
 * Holds the column names of table_schedule and the SQL that creates the table and an index on
 * start and finish times. The create statement builds its column list from the Tag constants, so
 * changing a constant's value renames that column. The index statement names table_schedule,
 * start_time and finished_time as literals, and these must stay in step with Tag_BeginTime and
 * Tag_FinishTime.
 */
package net.renretix.olddatatrans.dbold;

public class TSchedule {

    public final static String Tag_RowId = "_id";
    public final static String Tag_Id = "schedule_id";
    public final static String Tag_AllDayEvent = "is_allday";
    public final static String Tag_BeginTime = "start_time";
    public final static String Tag_EndTime = "end_time";
    public final static String Tag_RepeatMode = "repeat_mode";
    public final static String Tag_RepeatStatus = "repeat_status";
    public final static String Tag_RepeatInterval = "repeat_interval";
    public final static String Tag_FinishStatus = "finished_status";
    public final static String Tag_FinishTime = "finished_time";
    public final static String Tag_AlertMode = "alert_mode";
    public final static String Tag_AlertStatus = "alert_status";
    public final static String Tag_AlertTime = "alert_time";
    public final static String Tag_UserLocalId = "user_local_id";
    public final static String Tag_AffairId = "task_id";
    public static String SQL_CreateIndex = "create index if not exists timeindex on table_schedule(start_time,finished_time)";
    /**
     * The _id row id autoincrements, and schedule_id is the only column declared not null.
     */
    public static String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS table_schedule (" + Tag_RowId
            + " integer primary key autoincrement," + Tag_Id + " text not null," + Tag_AffairId + " text,"
            + Tag_UserLocalId + " integer," + Tag_AllDayEvent + " integer," + Tag_BeginTime + " text," + Tag_EndTime
            + " text," + Tag_RepeatMode + " integer," + Tag_RepeatInterval + " text," + Tag_RepeatStatus + " integer,"
            + Tag_FinishStatus + " integer," + Tag_FinishTime + " text," + Tag_AlertMode + " integer," + Tag_AlertTime
            + " text," + Tag_AlertStatus + " integer" + ")";
}
