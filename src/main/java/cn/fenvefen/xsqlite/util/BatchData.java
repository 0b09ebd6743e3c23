/*
 * Converts between Android cursors, maps of string values, JSON objects, ContentValues and
 * BaseModel instances, using numeric table ids to find a table's column list. The id-based
 * overloads resolve columns through getTableColumnsById and hand off to the array-based versions.
 * Those copy only columns that appear in the source and are not named in exceptColumns. The cursor
 * readers close the cursor they are given, so callers must not use it afterwards.
 */
package cn.fenvefen.xsqlite.util;

import android.content.ContentValues;
import android.database.Cursor;

import cn.fenvefen.xsqlite.BaseModel;
import cn.fenvefen.xsqlite.table.TAttachedContent;
import cn.fenvefen.xsqlite.table.TAttachedTask;
import cn.fenvefen.xsqlite.table.TAttachedTaskCheck;
import cn.fenvefen.xsqlite.table.TNote;
import cn.fenvefen.xsqlite.table.TPosition;
import cn.fenvefen.xsqlite.table.TProject;
import cn.fenvefen.xsqlite.table.TProjectUserMap;
import cn.fenvefen.xsqlite.table.TSchedule;
import cn.fenvefen.xsqlite.table.TScheduleAlert;
import cn.fenvefen.xsqlite.table.TScheduleCheck;
import cn.fenvefen.xsqlite.table.TScheduleRepeat;
import cn.fenvefen.xsqlite.table.TTag;
import cn.fenvefen.xsqlite.table.TTask;
import cn.fenvefen.xsqlite.table.TTaskTagMap;
import cn.fenvefen.xsqlite.table.TTaskUserMap;
import cn.fenvefen.xsqlite.table.TTeam;
import cn.fenvefen.xsqlite.table.TTeamUserMap;
import cn.fenvefen.xsqlite.table.TUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BatchData {
	/**
	 * Reads only the row the cursor is on and never moves it, so the caller must have placed it on
	 * a row first. Every value is read as a string, and a null cursor yields an empty map.
	 */
	public static Map<String, String> fromCursorToMap(Cursor cursor) {
		Map<String, String> rs = new HashMap<String, String>();
		try {
			if (cursor == null) {
				return rs;
			} else {
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					rs.put(cursor.getColumnName(i), cursor.getString(i));
				}
				return rs;
			}
		} finally {
			// The finally block closes the cursor on every path, including when reading a column
			// throws.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Walks every row starting from the first. On an empty cursor moveToFirst returns false and
	 * the result is an empty list. If a column name repeats, each row's map keeps only its last
	 * value.
	 */
	public static ArrayList<Map<String, String>> fromCursorToList(Cursor cursor) {
		ArrayList<Map<String, String>> rs = new ArrayList<Map<String, String>>();
		try {
			if (cursor == null) {
				return rs;
			} else {
				if (cursor.moveToFirst()) {
					do {
						Map<String, String> rsMap = new HashMap<String, String>();
						for (int i = 0; i < cursor.getColumnCount(); i++) {
							rsMap.put(cursor.getColumnName(i),
									cursor.getString(i));
						}
						rs.add(rsMap);
					} while (cursor.moveToNext());
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rs;

	}

	/**
	 * An unknown table id gives null columns, so nothing is copied and no error is raised.
	 */
	public static void fromJsonToTargetModel(int tableId, BaseModel model, JSONObject jsonData,
			String... exceptColumns) {
		String[] tableColums = getTableColumnsById(tableId);
		fromJsonToTargetModel(tableColums, model, jsonData, exceptColumns);
	}
	
	/**
	 * For each listed column that is not excluded and is present in the JSON, the value is passed
	 * to setData as text via optString. JSON keys outside the column list are ignored.
	 */
	public static void fromJsonToTargetModel(String[] targetTableColums, BaseModel model, JSONObject jsonData,
			String... exceptColumns) {
		if(targetTableColums!=null){
		for (String columnName : targetTableColums) {
			boolean isExcept = false;
			if (exceptColumns != null) {
				for (String exceptColumnName : exceptColumns) {
					if (exceptColumnName.equals(columnName)) {
						isExcept = true;
						break;
					}
				}
			}
			if (!isExcept) {
				if (jsonData.has(columnName)) {
					model.setData(columnName,jsonData.optString(columnName));
				}
			}
		}
		}
	}

	
	public static void fromMapToTargetModel(int targetTableId, BaseModel model, Map<String,String> data,String... exceptColumns) {
		String[] tableColums = getTableColumnsById(targetTableId);
		fromMapToTargetModel(tableColums, model, data, exceptColumns);
	}
	
	/**
	 * Uses containsKey, so a column mapped to null is still passed to setData as null. An absent
	 * column leaves the model untouched.
	 */
	public static void fromMapToTargetModel(String[] targetTableColums, BaseModel model, Map<String,String> data,String... exceptColumns) {
		if(targetTableColums!= null){
		for (String columnName : targetTableColums) {
			boolean isExcept = false;
			if (exceptColumns != null) {
				for (String exceptColumnName : exceptColumns) {
					if (exceptColumnName.equals(columnName)) {
						isExcept = true;
						break;
					}
				}
			}
			if (!isExcept) {
				if (data.containsKey(columnName)) {
					model.setData(columnName,data.get(columnName));
				}
			}
		}
		}
	}
	
 
	
	public static ContentValues fromMapToTargetContentValue(int targetTableId, 
			                                 Map<String, String> data,String... exceptColumns) {
		String[] tableColums = getTableColumnsById(targetTableId);
		return fromMapToTargetContentValue(tableColums, data, exceptColumns);
	}
	
	/**
	 * Builds a new ContentValues holding only the listed, non-excluded columns found in data, all
	 * as strings. With null columns or no matches it returns an empty ContentValues, not null.
	 */
	public static ContentValues fromMapToTargetContentValue(String[] targetTableColums, 
                                   Map<String, String> data,String... exceptColumns){
	    ContentValues cv = new ContentValues();
		if(targetTableColums!=null){
		    for (String columnName : targetTableColums){
				boolean isExcept = false;
				if (exceptColumns != null){
					for (String exceptColumnName : exceptColumns){
						if (exceptColumnName.equals(columnName)) {
							isExcept = true;
							break;
						}
					}
				}
				if (!isExcept) {
					if (data.containsKey(columnName)) {
						cv.put(columnName, data.get(columnName));
					}
				}
			}
		}
		return cv;
	}
	
	public static ContentValues fromJosnToTargetContentValue(int targetTableId,
			                                     JSONObject jsonData,String... exceptColumns){
		String[] tableColums = getTableColumnsById(targetTableId);
		return fromJosnToTargetContentValue(tableColums, jsonData, exceptColumns);
	}
	
	/**
	 * Filters the same way as the map version, but checks the JSON with has and stores optString
	 * text.
	 */
	public static ContentValues fromJosnToTargetContentValue(String[] targetTableColums,
                                        JSONObject jsonData,String... exceptColumns){
		 ContentValues cv = new ContentValues();
		 if(targetTableColums!=null){
			for (String columnName : targetTableColums){
			boolean isExcept = false;
			if (exceptColumns != null){
            for (String exceptColumnName : exceptColumns){
			if (exceptColumnName.equals(columnName)) {
			isExcept = true;
				break;
			}
		}
	}
	if (!isExcept){
		if(jsonData.has(columnName)){
			cv.put(columnName, jsonData.optString(columnName));
		}
	       }
		  }
		 }
		return cv;
	}
	
	/**
	 * Returns null for an id not listed here. These ids must stay in step with getTableColumnsById
	 * so that a table's name and columns come from the same id.
	 */
	public static String getTalbeNameById(int tableid) {
		String tableName = null;
		switch (tableid) {
		case 101:
			tableName = "user";
			break;
		case 89:
			tableName = "task";
			break;
		case 88:
			tableName = "task_user_map";
			break;
		case 87:
			tableName = "attached_task";
			break;
		case 86:
			tableName = "attached_content";
			break;
		case 83:
			tableName = "attached_task_check";
			break;
		case 84:
			tableName = "task_tag_map";
			break;
		case 79:
			tableName = "schedule";
			break;
		case 78:
			tableName = "schedule_repeat";
			break;
		case 77:
			tableName = "schedule_alert";
			break;
		case 76:
			tableName = "schedule_check";
			break;
		case 59:
			tableName = "tag";
			break;
		case 69:
			tableName = "position";
			break;
		case 98:
			tableName = "project_user_map";
			break;
		case 49:
			tableName = "note";
			break;
		case 99:
			tableName = "project";
			break;
		case 12:
			tableName = "team";
			break;
		case 11:
			tableName = "team_user_map";
			break;
		}
		return tableName;
	}

	
	/**
	 * Returns the table class's own Table_Columns array, so a caller that changes its elements
	 * changes it for every later lookup. An unknown id gives null, which the conversion methods
	 * treat as no columns.
	 */
	public static String[] getTableColumnsById(int tableid) {
		String[] tableColums = null;
		switch (tableid) {
		case 101:
			tableColums = TUser.Table_Columns;
			break;
		case 89:
			tableColums = TTask.Table_Columns;
			break;
		case 88:
			tableColums = TTaskUserMap.Table_Columns;
			break;
		case 87:
			tableColums = TAttachedTask.Table_Columns;
			break;
		case 86:
			tableColums = TAttachedContent.Table_Columns;
			break;
		case 83:
			tableColums = TAttachedTaskCheck.Table_Columns;
			break;
		case 84:
			tableColums = TTaskTagMap.Table_Columns;
			break;
		case 79:
			tableColums = TSchedule.Table_Columns;
			break;
		case 78:
			tableColums = TScheduleRepeat.Table_Columns;
			break;
		case 77:
			tableColums = TScheduleAlert.Table_Columns;
			break;
		case 76:
			tableColums = TScheduleCheck.Table_Columns;
			break;
		case 59:
			tableColums = TTag.Table_Columns;
			break;
		case 69:
			tableColums = TPosition.Table_Columns;
			break;
		case 98:
			tableColums = TProjectUserMap.Table_Columns;
			break;
		case 49:
			tableColums = TNote.Table_Columns;
			break;
		case 99:
			tableColums = TProject.Table_Columns;
			break;
		case 12:
			tableColums = TTeam.Table_Columns;
			break;
		case 11:
			tableColums = TTeamUserMap.Table_Columns;
			break;
		}
		return tableColums;
	}

}
