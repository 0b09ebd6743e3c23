/*
 * Picks a row in a timeline list, whose items are maps from column name to string, and scrolls a
 * ListView to it. Items with "start_at" are treated as schedules and items with "day_time" as
 * tasks, and both times are parsed as long. scrollListToTargetIndex chooses between a tag-based
 * search, which first looks for an item matching the tag exactly, and a time-only search. Both
 * fall back to the item whose time is closest to the target.
 */
package net.renretix.fdtodolist.util;

import android.util.Log;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

public class TimeLineLocateHelper {
    /**
     * 将列表滚动到目标位置：
     *      有 tag 时按 tag 的内容键和时间键定位，找不到完全匹配的项就定位到时间最接近的一项；
     *      没有 tag 时按时间定位到最接近的一项。
     * @param listView
     * @param data
     * @param targetTimeInSec
     * @param tag
     */
    public static void scrollListToTargetIndex(ListView listView,ArrayList<Map<String, String>> data, long targetTimeInSec , Map<String, String> tag){
        // There is nothing to scroll when the list view or the data is missing or empty.
        if(listView==null||data==null||data.size()==0){
            return;
        }
        if(tag!=null){
            Log.d("ICY","scroll list by tag");
            // A non-null tag takes priority, and targetTimeInSec is then ignored.
            listView.setSelection(getNearestTagIndex(data,tag));
            return;
        }
        Log.d("ICY","scroll list by time");
        listView.setSelection(getNearestTimeIndex(data,targetTimeInSec));
    }
    public static int getNearestTimeIndex(ArrayList<Map<String, String>> data, long targetTimeInSec) {
        if(data==null)
            return 0;
        // A non-positive target time selects the first row.
        if(targetTimeInSec<=0)
            return 0;
        int targetIndex =0;
        // The strict less-than below means ties keep the earlier row. Example: target 1000 over
        // start_at 900, day_time 1100 and start_at 1050 gives distances 100, 100 and 50, so index
        // 2 wins.
        long minTimeDis=Long.MAX_VALUE;
        int tmpTargetIndex=-1;
        long tmpTimeDis=-1;
        for(int i=0;i<data.size();i++){
            Map<String,String> itemData=data.get(i);
            if(itemData.containsKey("start_at")){
                //说明是 日程
                long curItemTimeInSec= Long.parseLong(itemData.get("start_at"));
                tmpTimeDis=Math.abs(curItemTimeInSec-targetTimeInSec);
            }else if(itemData.containsKey("day_time")){
                //说明是 任务
                long curItemTimeInSec=Long.parseLong(itemData.get("day_time"));
                tmpTimeDis=Math.abs(curItemTimeInSec-targetTimeInSec);
                // A task whose day time equals the target ends the search at once and takes that
                // index, even over an earlier schedule at the same time.
                if(targetTimeInSec==curItemTimeInSec){
                    //如果是相等的任务定位
                    tmpTargetIndex=i;
                    break;
                }
            }
            if(tmpTimeDis>=0){
                if(tmpTimeDis<minTimeDis){
                    minTimeDis=tmpTimeDis;
                    tmpTargetIndex=i;
                }
            }
        }
        // If no row carried either time key, the result stays 0.
        if(tmpTargetIndex>=0){
            targetIndex=tmpTargetIndex;
        }
        return targetIndex;
    }

    public static int getNearestTagIndex(ArrayList<Map<String, String>> data, Map<String, String> tag) {
        if(data==null)
            return 0;
        if(tag==null)
            return 0;
        int targetIndex=0;
        String content_key="";
        String content_value="";
        String time_key="";
        String time_value="";
        // When both keys appear in the tag, is_date overrides schedule_id as the content key and
        // day_time overrides start_at as the time key.
        if(tag.containsKey("schedule_id")){
            content_key="schedule_id";
            content_value=tag.get("schedule_id");
        }
        if(tag.containsKey("start_at")){
            time_key="start_at";
            time_value=tag.get("start_at");
        }

        if(tag.containsKey("is_date")){
            content_key="is_date";
            content_value=tag.get("is_date");
        }
        if(tag.containsKey("day_time")){
            time_key="day_time";
            time_value=tag.get("day_time");
        }

        int tmpTargetIndex=-1;
        long minTimeDis=Long.MAX_VALUE;
        long tmpTimeDis=-1;
        // The tag's time string is parsed once and serves as the reference for all distances.
        long targetItemTimeInSec=Long.parseLong(tag.get(time_key));
        for(int i=0;i<data.size();i++){
            Map<String,String> itemData=data.get(i);

            // An exact hit needs both the content value and the time value to be equal as strings.
            // Otherwise the row still takes part in the nearest-time search.
            if(itemData.containsKey(content_key)&&itemData.containsKey(time_key)){
                //内容和时间都匹配，直接定位到这一项
                if(itemData.get(content_key).equals(content_value)&&itemData.get(time_key).equals(time_value)){
                    tmpTargetIndex=i;
                    break;
                }
            }
            if(itemData.containsKey("start_at")){
                //未定位的情况下是 日程
                long curItemTimeInSec= Long.parseLong(itemData.get("start_at"));
                tmpTimeDis=Math.abs(curItemTimeInSec-targetItemTimeInSec);
            }else if(itemData.containsKey("day_time")){
                //说明是 任务
                long curItemTimeInSec=Long.parseLong(itemData.get("day_time"));
                tmpTimeDis=Math.abs(curItemTimeInSec-targetItemTimeInSec);
            }
            if(tmpTimeDis>=0){
                if(tmpTimeDis<minTimeDis){
                    minTimeDis=tmpTimeDis;
                    tmpTargetIndex=i;
                }
            }
        }
        if(tmpTargetIndex>=0){
            targetIndex=tmpTargetIndex;
        }
        return targetIndex;
    }
}
