/*
 * Converts row data between the forms it is stored and loaded in. Entity codes select a schema's
 * column array or a table name. The code-keyed fillValues and toContentValues overloads fetch the
 * array with tableColumns and pass it to the array forms, which copy only listed, non-excluded
 * columns present in a JSONObject or Map into a BaseModel or ContentValues. Cursor helpers turn
 * query results into string maps and close the cursor, and findByKey and toInClause work on those
 * lists of maps.
 */
package app.schedule.repeat;

import android.content.ContentValues;
import android.database.Cursor;

import app.core.data.BaseModel;
import app.db.schema.AttachedContent;
import app.db.schema.AttachedTask;
import app.db.schema.AttachedTaskCheck;
import app.db.schema.Note;
import app.db.schema.Position;
import app.db.schema.Project;
import app.db.schema.ProjectUserMap;
import app.db.schema.Schedule;
import app.db.schema.ScheduleAlert;
import app.db.schema.ScheduleCheck;
import app.db.schema.ScheduleRepeat;
import app.db.schema.Tag;
import app.db.schema.Task;
import app.db.schema.TaskTagMap;
import app.db.schema.TaskUserMap;
import app.db.schema.Team;
import app.db.schema.TeamUserMap;
import app.db.schema.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DbHelper {
    /**
     * Maps an entity code to the static column array of its schema class. Codes with no case
     * return null, which the fill and conversion methods below treat as no columns, so nothing is
     * copied.
     */
    public static String[] tableColumns(int entityCode) {
        switch (entityCode) {
            case 89: return Task.columns;
            case 87:return AttachedTask.columns;
            case 86:return AttachedContent.columns;
            case 12:return Team.columns;
            case 11:return TeamUserMap.columns;
            case 49:return Note.columns;
            case 59:return Tag.columns;
            case 99:return Project.columns;
            case 98:return ProjectUserMap.columns;
            case 88:return TaskUserMap.columns;
            case 83:return AttachedTaskCheck.columns;
            case 84:return TaskTagMap.columns;
            case 101:return User.columns;
            case 69:return Position.columns;
            case 79:return Schedule.columns;
            case 78:return ScheduleRepeat.columns;
            case 77:return ScheduleAlert.columns;
            case 76:return ScheduleCheck.columns;
        }
        return null;
    }

    /**
     * table 名转换.
     *
     * @param entityCode Entity code
     * @return table name
     */
    public static String tableName(int entityCode) {
        // Stays null for any code the switch does not handle, so an unknown code yields null
        // rather than an exception; the handled codes are the same set as in tableColumns.
        String table = null;
        switch (entityCode) {
            case 89:
                table = "task";
                break;
            case 87:
                table = "attached_task";
                break;
            case 86:
                table = "attached_content";
                break;
            case 12:
                table = "team";
                break;
            case 11:
                table = "team_user_map";
                break;
            case 49:
                table = "note";
                break;
            case 59:
                table = "tag";
                break;
            case 99:
                table = "project";
                break;
            case 98:
                table = "project_user_map";
                break;
            case 88:
                table = "task_user_map";
                break;
            case 83:
                table = "attached_task_check";
                break;
            case 84:
                table = "task_tag_map";
                break;
            case 101:
                table = "user";
                break;
            case 69:
                table = "position";
                break;
            case 79:
                table = "schedule";
                break;
            case 78:
                table = "schedule_repeat";
                break;
            case 77:
                table = "schedule_alert";
                break;
            case 76:
                table = "schedule_check";
                break;
        }
        return table;
    }


    /**
     * Resolves the columns from the entity code; an unknown code gives null columns and leaves the
     * model untouched.
     */
    public static void fillValues(int entityCode, BaseModel model, JSONObject data, String... exclude) {
        fillValues(tableColumns(entityCode), model, data, exclude);
    }
    /**
     * Copies each column that is both listed and present in data into the model as a string, in
     * the array's order; keys in data that are not in columns are ignored.
     */
    public static void fillValues(String[] columns, BaseModel model, JSONObject data,String...exclude) {
        if (columns != null)
            for (String column : columns) {
                // Set when the column matches one of the exclude names, so that column is skipped;
                // a null exclude array excludes nothing.
                boolean br = false;
                if (exclude != null) {
                    for (String s : exclude) {
                        if (s.equals(column)) {
                            br = true;
                            break;
                        }
                    }
                }
                if (br) continue;
                // Columns missing from data are skipped rather than written as empty, so putValue
                // is only called for keys the JSON carries.
                if (data.has(column))
                    model.putValue(column, data.optString(column));
            }
    }
    /**
     * Same filtering as the JSONObject form, but containsKey also accepts a key mapped to null,
     * and that null is passed to putValue.
     */
    public static void fillValues(String[] columns, BaseModel model, Map<String, String> data,String...exclude) {
        if (columns != null)
            for (String column : columns) {
                boolean br = false;
                if (exclude != null) {
                    for (String s : exclude) {
                        if (s.equals(column)) {
                            br = true;
                            break;
                        }
                    }
                }
                if (br) continue;
                if (data.containsKey(column))
                    model.putValue(column, data.get(column));
            }
    }

    public static ContentValues toContentValues(int entityCode, JSONObject data, String...exclude) {
        return toContentValues(tableColumns(entityCode), data, exclude);
    }
    /**
     * Returns a new ContentValues, never null, holding the listed, non-excluded columns present in
     * data, each stored as a string via optString.
     */
    public static ContentValues toContentValues(String[] columns, JSONObject data,String...exclude) {
        ContentValues values = new ContentValues();
        if (columns != null) {
            for (String column : columns) {
                boolean br = false;
                if (exclude != null) {
                    for (String s : exclude) {
                        if (s.equals(column)) {
                            br = true;
                            break;
                        }
                    }
                }
                if (br) continue;
                if (data.has(column))
                    values.put(column, data.optString(column));
            }
        }
        return values;
    }
    /**
     * Map-based form of the same conversion; a key mapped to null passes containsKey and is put as
     * a null value.
     */
    public static ContentValues toContentValues(String[] columns, Map<String, String> data,String...exclude) {
        ContentValues values = new ContentValues();
        if (columns != null) {
            for (String column : columns) {
                boolean br = false;
                if (exclude != null) {
                    for (String s : exclude) {
                        if (s.equals(column)) {
                            br = true;
                            break;
                        }
                    }
                }
                if (br) continue;
                if (data.containsKey(column))
                    values.put(column, data.get(column));
            }
        }
        return values;
    }
    /**
     * Returns the first map, in list order, whose entry for key equals value. Maps lacking the key
     * are skipped, and the result is null when the list is null or nothing matches.
     */
    public static Map<String, String> findByKey(List<Map<String, String>> l, String key, String value) {
        if (l != null)
            for (Map<String, String> map : l) {
                if (map.containsKey(key) && value.equals(map.get(key))) return map;
            }
        return null;
    }
    /**
     * Reads every row, starting from the first, into a new map of column name to string value. It
     * always returns a list, which is empty for a null or empty cursor, and closes the cursor in
     * finally, so callers must not use the cursor afterwards.
     */
    public static ArrayList<Map<String, String>> cursorToList(Cursor cursor) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Map<String, String> map = new HashMap<>();
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            map.put(cursor.getColumnName(i), cursor.getString(i));
                        }
                        list.add(map);
                    }
                    while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }
    /**
     * Reads only the row the cursor is already on, without moving it, so the caller must position
     * it first. The cursor is closed afterwards, and a null cursor gives an empty map.
     */
    public static Map<String, String> cursorToMap(Cursor cursor) {
        Map<String, String> map = new HashMap<>();
        if (cursor != null) {
            try {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return map;
    }

    /**
     * Builds a parenthesised, comma-separated list of quoted values for key. For example, rows
     * {id=1}, {id=a'b}, {name=x} with key id give ('1', 'a''b'), and a null list or one without
     * the key gives ().
     */
    public static String toInClause(List<Map<String, String>> l, String key) {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        if (l != null) {
            for (int i = 0; i < l.size(); i++) {
                Map<String, String> map = l.get(i);
                if (map.containsKey(key)) {
                    // A length above 1 means a value already follows the opening parenthesis, so
                    // the separator is added only between values.
                    if (sb.length() > 1) sb.append(", ");
                    String value = map.get(key);
                    sb.append("'");
                    // double single quotes so a value cannot end the SQL literal
                    sb.append(value == null ? null : value.replace("'", "''"));
                    sb.append("'");
                }
            }
        }
        sb.append(")");
        return sb.toString();
    }
}
