/*
 * Works out which row of a ListView of schedule rows to show, and scrolls the view to it. Each row
 * is a map of strings. A row with "start_at" is a schedule or task item, and a row with "day_time"
 * is a day row; both values are read as long times. The row is found either by closeness to a
 * timestamp or by matching a remembered row. Any case with no usable answer falls back to row 0.
 */
package net.renretix.fdtodolist.util;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 日程项目列表滚动位置助手
 */

public class SchedulePositionHelper {

  /**
   * 按照所选时间定位到最近的时间的日程或日
   */
  public static int findNearestIndexByTime(ArrayList<Map<String, String>> listData, long timestamp){
    // A null list or a timestamp of zero or less gives row 0 without scanning.
    if(listData == null) return 0;
    if(timestamp <= 0) return 0;
    // diff stays -1 until the first row with a time key, so untimed leading rows are never chosen.
    // A later row with neither key keeps the previous diff, which cannot beat ms because ms
    // already holds that value or less.
    long diff = -1L;
    long ms = Long.MAX_VALUE;
    int targetIndex = -1;
    int onecIndex = -1;

    for(int i = 0; i < listData.size(); i++){
      Map<String, String> schedule = listData.get(i);
      if(schedule.containsKey("start_at")) {  //日程或任务项
        diff = Math.abs(Long.parseLong(schedule.get("start_at")) - timestamp);
      } else if(schedule.containsKey("day_time")) {  //日信息
        long dayTime = Long.parseLong(schedule.get("day_time"));
        diff = Math.abs(dayTime - timestamp);   // 相距时间

        // An exact day-row match ends the scan at once. Otherwise the strict < keeps the first row
        // with the smallest distance. For example, timestamp 1000 against start_at 900 (diff 100)
        // and then day_time 1050 (diff 50) picks row 1.
        if(timestamp == dayTime) {
          onecIndex = i;
          break;
        }
      }

      if(diff >= 0) {
        if (diff < ms) {
          ms = diff;
          targetIndex = i;
        }
      }
    }

    // An exact day match wins over any closer-looking schedule row.
    if(onecIndex >= 0)
      targetIndex = onecIndex;

    // A list with no timed rows ends with targetIndex -1, which becomes 0.
    if(targetIndex < 0) targetIndex = 0;
    return targetIndex;
  }

  /**
   * 根据当前定位项，查找最近的时间的日程或日
   */
  public static int findNearestIndexByItem(ArrayList<Map<String, String>> listData, Map<String, String> position){
    if(listData == null) return 0;
    if(position == null) return 0;

    String idName = "";
    String timeName = "";
    String idValue = "";
    String timeValue = "";

    // The day keys are read after the schedule keys, so a position that holds both is matched as a
    // day row.
    if( position.containsKey("schedule_id") ){
      idName = "schedule_id";
      idValue = position.get("schedule_id");
    }
    if( position.containsKey("start_at") ){
      timeName = "start_at";
      timeValue = position.get("start_at");
    }

    if( position.containsKey("is_date") ){
      idName = "is_date";
      idValue = position.get("is_date");
    }
    if( position.containsKey("day_time") ){
      timeName = "day_time";
      timeValue = position.get("day_time");
    }

    long diff = -1L;
    // The position must carry "start_at" or "day_time". Otherwise timeName stays empty, and
    // parsing its value throws.
    long positionTime = Long.parseLong(position.get(timeName));
    long ms = Long.MAX_VALUE;
    int targetIndex = -1;

    for(int i = 0; i < listData.size(); i++){
      Map<String, String> item = listData.get(i);

      // 找到相同的项
      if(item.containsKey(idName) && item.containsKey(timeName)
        && item.get(idName).equals(idValue)
        && item.get(timeName).equals(timeValue))
      {
        targetIndex = i;
        break;
      }

      // Without an exact match, the nearest row by time is used. Unlike findNearestIndexByTime,
      // there is no early stop on an equal day time.
      if(item.containsKey("start_at")) {  //日程或任务项
        diff = Math.abs(Long.parseLong(item.get("start_at")) - positionTime);
      } else if(item.containsKey("day_time")) {  //日信息
        diff = Math.abs(Long.parseLong(item.get("day_time")) - positionTime);   // 相距时间
      }

      if(diff >= 0) {
        if (diff < ms) {
          ms = diff;
          targetIndex = i;
        }
      }
    }

    if(targetIndex < 0) targetIndex = 0;

    return targetIndex;
  }

  /**
   * A non-null position takes precedence over the timestamp. A null view, a null list or an empty
   * list leaves the view untouched.
   */
  public static void scrollListToItem(ListView listView, ArrayList<Map<String, String>> listData, long timestamp,
                                      Map<String, String> position){
    if(listView == null) return;
    if(listData == null) return;
    if(listData.size() == 0) return;

    int index = 0;
    if(position != null) {
      index = SchedulePositionHelper.findNearestIndexByItem(listData, position);
    } else {
      index = SchedulePositionHelper.findNearestIndexByTime(listData, timestamp);
    }
      listView.setSelection(index);
  }
}
