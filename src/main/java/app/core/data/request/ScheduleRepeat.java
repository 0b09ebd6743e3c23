/*
 * Binds a BaseModel to the schedule_repeat table and provides buildRepeatString, which flattens
 * twelve repeat fields from a map into one comma-separated string in fixed order. Each field
 * copies the map's value when the key is present and otherwise falls back to a default, so the
 * output has twelve fields whichever keys are present.
 */
package app.core.data.request;

import java.util.Map;

import app.core.data.BaseModel;
import app.core.data.TodoDatabase;

public class ScheduleRepeat extends BaseModel {

    public ScheduleRepeat(long teamId) {
        this.teamId = teamId;
        setDbHelper(TodoDatabase.getInstance());
        setTableName("schedule_repeat");
        syncer = TodoDatabase.getRecordDao();
        this.schema = new app.db.schema.ScheduleRepeat();
        this.schema.configure("schedule_repeat", 78, "uid", 1, 1, 1, 1);

    }

    public ScheduleRepeat(String teamId) {
        this(Long.parseLong(teamId));
    }

    /**
     * Joins the repeat fields of the map into a comma-separated string; missing fields get their defaults.
     *
     * @param whereString the repeat fields
     * @return the repeat string
     */
    public static String buildRepeatString(Map<String, String> whereString) {
        // Order is fixed: start/interval pairs for day, week, month and year, then month, day,
        // week and weekday; a null map throws NullPointerException at the first containsKey.
        String repeatString = "";
        // A key present with a null value passes containsKey, and string concatenation then
        // appends the text null for it.
        if (whereString.containsKey("repeat_start_day")) {
            repeatString += whereString.get("repeat_start_day") + ",";
        } else {
            repeatString += "" + "0" + ",";
        }
        // Interval fields default to 1, while start and date fields default to 0.
        if (whereString.containsKey("day_interval")) {
            repeatString += whereString.get("day_interval") + ",";
        } else {
            repeatString += "" + "1" + ",";
        }

        if (whereString.containsKey("repeat_start_week")) {
            repeatString += whereString.get("repeat_start_week") + ",";
        } else {
            repeatString += "" + "0" + ",";
        }
        if (whereString.containsKey("week_interval")) {
            repeatString += whereString.get("week_interval") + ",";
        } else {
            repeatString += "" + "1" + ",";
        }

        if (whereString.containsKey("repeat_start_month")) {
            repeatString += whereString.get("repeat_start_month") + ",";
        } else {
            repeatString += "" + "0" + ",";
        }
        if (whereString.containsKey("month_interval")) {
            repeatString += whereString.get("month_interval") + ",";
        } else {
            repeatString += "" + "1" + ",";
        }

        if (whereString.containsKey("repeat_start_year")) {
            repeatString += whereString.get("repeat_start_year") + ",";
        } else {
            repeatString += "" + "0" + ",";
        }
        if (whereString.containsKey("year_interval")) {
            repeatString += whereString.get("year_interval") + ",";
        } else {
            repeatString += "" + "1" + ",";
        }

        // month, day and week are single values with no interval partner and default to 0.
        if (whereString.containsKey("month")) {
            repeatString += whereString.get("month") + ",";
        } else {
            repeatString += "" + "0" + ",";
        }

        if (whereString.containsKey("day")) {
            repeatString += whereString.get("day") + ",";
        } else {
            repeatString += "" + "0" + ",";
        }

        if (whereString.containsKey("week")) {
            repeatString += whereString.get("week") + ",";
        } else {
            repeatString += "" + "0" + ",";
        }

        // weekday is the last field, so it gets no trailing comma; its default is the
        // seven-character 0000000.
        if (whereString.containsKey("weekday")) {
            repeatString += whereString.get("weekday");
        } else {
            repeatString += "" + "0000000";
        }
        // Example: an empty map yields 0,1,0,1,0,1,0,1,0,0,0,0000000; a map holding only
        // day_interval=2 yields 0,2,0,1,0,1,0,1,0,0,0,0000000.
        return repeatString;
    }

}
