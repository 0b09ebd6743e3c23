/*
 * Turns task and schedule rows, each held as a map of strings, into display lists. It copies
 * completion status from check records onto tasks, optionally filters by that status, puts a day
 * header row before each new day, and expands repeating schedules into dated copies by day, week,
 * month or year rules. getFutureRepeatTimeInSec and getPreviousRepeatTimeInSec each find one
 * occurrence. repeateSchedule calls the first in a loop to fill a time range. The two ForCertenNum
 * methods move outward from a base time one day segment at a time until enough rows exist. Times
 * are seconds, day boundaries come from MyData, and matched checks are removed from the caller's
 * check list, so that list is used up across calls.
 */
package cn.fenvefen.xsqlite.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static methods and keeps no state; results pass through the caller's lists and maps,
 * several of which the methods change in place.
 */
public class RepeatHelper {

	/**
	 * Walks taskData once. It copies check_status from the first matching check of userId onto
	 * each task and deletes that check from checkData, then inserts a day row (is_date "1",
	 * day_time the day start) before each task whose day differs from the row before it. Tasks of
	 * one day share a header only when they are adjacent. Example: must-date D, tasks on D-1 and
	 * D+1 give [D-1, task, D, D+1, task].
	 */
	public static void addCurUserCheckAndDateToTask(
			ArrayList<Map<String, String>> taskData,
			ArrayList<Map<String, String>> checkData,
			String userId, long mustInsertTimeInSec) {
		
		// A null taskData leaves everything untouched; once taskData has rows, checkData must be
		// non-null because its size is read for every task.
		if(taskData == null) return;
		
		// Holds the day start of the last header inserted; it starts at 0, so the first dated task
		// normally gets a header.
		long lastDayPointTimeInSec = 0;
		//该参数传入时是当前时间，如果<=0则代表不强制插入当前日期
		if(mustInsertTimeInSec > 0){
			// Cutting the time to its day start lets it be compared for equality with header days:
			// 14:30 on day D becomes D 00:00 and matches a header for D.
			mustInsertTimeInSec = MyData.getDayBeginInSecFromSec(mustInsertTimeInSec);
		}
		// The bound is re-read on each pass because header rows are inserted into taskData during
		// the loop.
		for(int i = 0;i < taskData.size();i++){
			Map<String, String> item = taskData.get(i);
			String taskScheduleId = item.get("schedule_id");
			String isRepeat = item.get("is_repeat");
			String startAt = item.get("start_at");

			// 保存check数据
			// 过滤check数据，注意此处任务数据都是非重复任务或起始时间为同一天的重复任务，故先处理schedule相同，然后处理起始时间相同
			String checkUserId = userId;
			// Removing the matched check stops a later task from claiming it again; the break
			// right after the removal keeps the shifted index from mattering.
			for (int j = 0; j < checkData.size(); j++) {
				Map<String, String> checkItem = checkData.get(j);
				String checkScheduleId = checkItem.get("schedule_id");
				String checkScheduleStart = checkItem.get("start_at");
				String cUserId = checkItem.get("user_id");

				// For is_repeat "1" the start_at strings must also be equal, so each occurrence of
				// a repeating schedule binds to its own check; any other value matches on
				// schedule_id and user alone.
				if (isRepeat.equals("1")) {
					if (taskScheduleId.equals(checkScheduleId)
							&& startAt.equals(checkScheduleStart)
							&& checkUserId.equals(cUserId)) {
						// 找到相同的就记录check_status并在checkData里删除
						item.put("check_status",
								checkItem.get("check_status"));
						checkData.remove(j);
						break;
					}
				} else {
					if (taskScheduleId.equals(checkScheduleId)
							&& checkUserId.equals(cUserId)) {
						// 找到相同的就记录check_status并在checkData里删除
						item.put("check_status",
								checkItem.get("check_status"));
						checkData.remove(j);
						break;
					}
				}
			}
					
			// A missing or non-numeric start_at leaves taskTimeInSec at 0, so the row is dated as
			// time 0.
			long taskTimeInSec = 0;
			try{
				taskTimeInSec = Long.parseLong(startAt);
			}catch(Exception e){}
			// The must-date is only compared when a new header is about to be inserted, so it
			// lands just before the first later day.
			if(MyData.isSameDayInSec(lastDayPointTimeInSec, taskTimeInSec) == false){
				//与上次的日期不同，则增加此日期
				lastDayPointTimeInSec = MyData.getDayBeginInSecFromSec(taskTimeInSec);
				//2>对比上次time
				//2.1>如果now在之前，则在当前位置插入now，且日期+1，且mustTimeInSec=-1
				//2.2>如果now在相同，则mustTimeInSec=-1
				if(mustInsertTimeInSec > 0){
					// A must-date earlier than this task's day goes ahead of this day's header and
					// is then set to -1 so it is inserted once; an equal date is only cleared,
					// because the header below already shows that day.
					if(mustInsertTimeInSec < lastDayPointTimeInSec){
						Map<String, String> dayItem = new HashMap<String, String>();
						dayItem.put("is_date", "1");
						dayItem.put("day_time", mustInsertTimeInSec+"");
						// Inserting at i shifts the task to i+1; i++ keeps i on the task so the
						// next insert still lands just before it.
						taskData.add(i, dayItem);
						i++;
						mustInsertTimeInSec = -1;
					}else if(mustInsertTimeInSec == lastDayPointTimeInSec){
						mustInsertTimeInSec = -1;
					}
				}
				
				//=====增加日期行的Map
				Map<String, String> dayItem = new HashMap<String, String>();
				dayItem.put("is_date", "1");
				dayItem.put("day_time", lastDayPointTimeInSec+"");
				// After this insert and i++, i points at the task again and the for-loop's i++
				// steps past it, so header rows are never processed as tasks.
				taskData.add(i, dayItem);
				i++;
			}
		}
		//3>末尾处理
		if(mustInsertTimeInSec > 0){
			//此处说明该日期还未插入，直接添加到末尾即可
			Map<String, String> dayItem = new HashMap<String, String>();
			// Reached when the must-date is later than every header day or taskData has no rows.
			// Example: tasks only on D-2 and D-1 with must-date D end with a row for D.
			dayItem.put("is_date", "1");
			dayItem.put("day_time", mustInsertTimeInSec+"");
			taskData.add(dayItem);
		}
	}
	
	
	/**
	 * Same header and must-date handling as addCurUserCheckAndDateToTask, but the check owner is
	 * chosen per task: role 0 uses the task's own user_id, any other role uses userId.
	 */
	public static void addCheckAndDateToTask(
			ArrayList<Map<String, String>> taskData,
			ArrayList<Map<String, String>> checkData,
			String userId, long mustInsertTimeInSec) {
		
		if(taskData == null) return;
		
		long lastDayPointTimeInSec = 0;
		//该参数传入时是当前时间，如果<=0则代表不强制插入当前日期
		if(mustInsertTimeInSec > 0){
			mustInsertTimeInSec = MyData.getDayBeginInSecFromSec(mustInsertTimeInSec);
		}
		for(int i = 0;i < taskData.size();i++){
			Map<String, String> item = taskData.get(i);
			String taskScheduleId = item.get("schedule_id");
			String isRepeat = item.get("is_repeat");
			// Stays 0 when role is absent or not an integer, which selects the task's own user_id.
			int role = 0;
			String startAt = item.get("start_at");

			try {
				role = Integer.parseInt(item.get("role"));
			} catch (Exception e) {
			}
			// 保存check数据
			// 过滤check数据，注意此处任务数据都是非重复任务或起始时间为同一天的重复任务，故先处理schedule相同，然后处理起始时间相同
			String checkUserId;
			// The task's user_id may differ from userId here, so checks of other users can be
			// copied onto their own rows.
			if (role == 0){ // (自己的课表)
				checkUserId = item.get("user_id");
			}else{// 共享的课表或者非课表显示
				checkUserId = userId;
			}
			
			for (int j = 0; j < checkData.size(); j++) {
				Map<String, String> checkItem = checkData.get(j);
				String checkScheduleId = checkItem.get("schedule_id");
				String checkScheduleStart = checkItem.get("start_at");
				String cUserId = checkItem.get("user_id");

				// Same matching rule as above: repeating tasks also need equal start_at, others
				// match on schedule_id and owner.
				if (isRepeat.equals("1")) {
					if (taskScheduleId.equals(checkScheduleId)
							&& startAt.equals(checkScheduleStart)
							&& checkUserId.equals(cUserId)) {
						// 找到相同的就记录check_status并在checkData里删除
						item.put("check_status",
								checkItem.get("check_status"));
						checkData.remove(j);
						break;
					}
				} else {
					if (taskScheduleId.equals(checkScheduleId)
							&& checkUserId.equals(cUserId)) {
						// 找到相同的就记录check_status并在checkData里删除
						item.put("check_status",
								checkItem.get("check_status"));
						checkData.remove(j);
						break;
					}
				}
			}
					
			long taskTimeInSec = 0;
			try{
				taskTimeInSec = Long.parseLong(startAt);
			}catch(Exception e){}
			// Header insertion works as in addCurUserCheckAndDateToTask; see the index notes
			// there.
			if(MyData.isSameDayInSec(lastDayPointTimeInSec, taskTimeInSec) == false){
				//与上次的日期不同，则增加此日期
				lastDayPointTimeInSec = MyData.getDayBeginInSecFromSec(taskTimeInSec);
				//2>对比上次time
				//2.1>如果now在之前，则在当前位置插入now，且日期+1，且mustTimeInSec=-1
				//2.2>如果now在相同，则mustTimeInSec=-1
				if(mustInsertTimeInSec > 0){
					if(mustInsertTimeInSec < lastDayPointTimeInSec){
						Map<String, String> dayItem = new HashMap<String, String>();
						// Must-date header inserted before this day's header, then disabled with
						// -1.
						dayItem.put("is_date", "1");
						dayItem.put("day_time", mustInsertTimeInSec+"");
						taskData.add(i, dayItem);
						i++;
						mustInsertTimeInSec = -1;
					}else if(mustInsertTimeInSec == lastDayPointTimeInSec){
						mustInsertTimeInSec = -1;
					}
				}
				
				//=====增加日期行的Map
				Map<String, String> dayItem = new HashMap<String, String>();
				dayItem.put("is_date", "1");
				dayItem.put("day_time", lastDayPointTimeInSec+"");
				taskData.add(i, dayItem);
				i++;
			}
		}
		//3>末尾处理
		if(mustInsertTimeInSec > 0){
			//此处说明该日期还未插入，直接添加到末尾即可
			Map<String, String> dayItem = new HashMap<String, String>();
			dayItem.put("is_date", "1");
			dayItem.put("day_time", mustInsertTimeInSec+"");
			// Appended last when the must-date is later than every task day.
			taskData.add(dayItem);
		}
	}
	
	
	/**
	 * 从checkData中找到对应的check并记录check_status，
	 * 按finishedStatus过滤task(1只保留已完成的，0去掉已完成的)，并插入日期行
	 * @param taskData
	 * @param checkData
	 * @param userId
	 * @param mustInsertTimeInSec
	 * @param finishedStatus
	 */
	public static void addCheckAndDateToTask(
			ArrayList<Map<String, String>> taskData,
			ArrayList<Map<String, String>> checkData, String userId,
			long mustInsertTimeInSec, int finishedStatus) {
		
		// Adds status filtering between the check lookup and the header step of the four-argument
		// overload.
		if(taskData == null) return;
		
		long lastDayPointTimeInSec = 0;
		//该参数传入时是当前时间，如果<=0则代表不强制插入当前日期
		if(mustInsertTimeInSec > 0){
			mustInsertTimeInSec = MyData.getDayBeginInSecFromSec(mustInsertTimeInSec);
		}
		for(int i = 0;i < taskData.size();i++){
			Map<String, String> item = taskData.get(i);
			String taskScheduleId = item.get("schedule_id");
			String isRepeat = item.get("is_repeat");
			int role = 0;
			String startAt = item.get("start_at");

			try {
				role = Integer.parseInt(item.get("role"));
			} catch (Exception e) {
			}
			// 保存check数据
			// 过滤check数据，注意此处任务数据都是非重复任务或起始时间为同一天的重复任务，故先处理schedule相同，然后处理起始时间相同
			String checkUserId;
			// role 0, or a missing or unparsable role, matches checks by the task's own user_id.
			if (role == 0){ // (自己的课表)
				checkUserId = item.get("user_id");
			}else{// 共享的课表或者非课表显示
				checkUserId = userId;
			}
			
			// Still consumes the matched check even if the task is dropped by the filter below.
			for (int j = 0; j < checkData.size(); j++) {
				Map<String, String> checkItem = checkData.get(j);
				String checkScheduleId = checkItem.get("schedule_id");
				String checkScheduleStart = checkItem.get("start_at");
				String cUserId = checkItem.get("user_id");

				if (isRepeat.equals("1")) {
					if (taskScheduleId.equals(checkScheduleId)
							&& startAt.equals(checkScheduleStart)
							&& checkUserId.equals(cUserId)) {
						// 找到相同的就记录check_status并在checkData里删除
						item.put("check_status",
								checkItem.get("check_status"));
						checkData.remove(j);
						break;
					}
				} else {
					if (taskScheduleId.equals(checkScheduleId)
							&& checkUserId.equals(cUserId)) {
						// 找到相同的就记录check_status并在checkData里删除
						item.put("check_status",
								checkItem.get("check_status"));
						checkData.remove(j);
						break;
					}
				}
			}
			
			
			
			// Filtering runs after the check lookup and before the header step, so removed tasks
			// never get a day row. Any finishedStatus other than 0 or 1 keeps every task.
			if (finishedStatus == 1) {
				// 只保留已完成的task
				if (item.containsKey("check_status") == false) {
					// 没有对应check，删除掉
					taskData.remove(item);
					// i-- cancels the loop's i++, so the row that slides into index i is examined
					// next.
					i--;
					continue;
				}
				// Only "0" counts as unfinished; any other check_status value keeps the task.
				if (item.get("check_status").equals("0")) {
					// 未完成的直接删除java数据
					taskData.remove(item);
					// 删除后，需要i--
					i--;
					continue;
				}
			} else if (finishedStatus == 0) {
				// 去掉已完成的task，没有对应check的保留
				if (item.containsKey("check_status")
						&& item.get("check_status").equals("1")) {
					// Drops only tasks whose check_status is "1"; tasks with no matching check
					// stay.
					taskData.remove(item);
					// 删除后，需要i--
					i--;
					continue;
				}
			}
			
			
					
			long taskTimeInSec = 0;
			try{
				taskTimeInSec = Long.parseLong(startAt);
			}catch(Exception e){}
			// Reached only by tasks that passed the filter, so headers reflect the kept rows.
			if(MyData.isSameDayInSec(lastDayPointTimeInSec, taskTimeInSec) == false){
				//与上次的日期不同，则增加此日期
				lastDayPointTimeInSec = MyData.getDayBeginInSecFromSec(taskTimeInSec);
				//2>对比上次time
				//2.1>如果now在之前，则在当前位置插入now，且日期+1，且mustTimeInSec=-1
				//2.2>如果now在相同，则mustTimeInSec=-1
				if(mustInsertTimeInSec > 0){
					// Must-date placed before the first later header day and disabled with -1.
					if(mustInsertTimeInSec < lastDayPointTimeInSec){
						Map<String, String> dayItem = new HashMap<String, String>();
						dayItem.put("is_date", "1");
						dayItem.put("day_time", mustInsertTimeInSec+"");
						taskData.add(i, dayItem);
						i++;
						mustInsertTimeInSec = -1;
					}else if(mustInsertTimeInSec == lastDayPointTimeInSec){
						mustInsertTimeInSec = -1;
					}
				}
				
				//=====增加日期行的Map
				Map<String, String> dayItem = new HashMap<String, String>();
				dayItem.put("is_date", "1");
				dayItem.put("day_time", lastDayPointTimeInSec+"");
				taskData.add(i, dayItem);
				i++;
			}
		}
		//3>末尾处理
		if(mustInsertTimeInSec > 0){
			//此处说明该日期还未插入，直接添加到末尾即可
			Map<String, String> dayItem = new HashMap<String, String>();
			// Appended last when no kept task day reached the must-date.
			dayItem.put("is_date", "1");
			dayItem.put("day_time", mustInsertTimeInSec+"");
			taskData.add(dayItem);
		}
	}
	
	

	

	
	/**
	 * 外部调用，若未完成，则插入数据
	 * @param repeatData
	 * @param taskList
	 * @param checkList
	 * @param userId
	 */
	public static void ifNotCheckedThenInsert(Map<String,String> repeatData,
			ArrayList<Map<String, String>> taskList, 
			ArrayList<Map<String, String>> checkList, 
			String userId){

		// Uses the status key, not check_status. Only the first check with equal schedule_id and
		// start_at, owner userId and status "1" counts, and it is removed so it cannot suppress
		// another row.
		boolean isCheck  = false;
		for(int i = 0;i < checkList.size();i++){
			Map<String, String> checkItem = checkList.get(i);
			String scheduleId = checkItem.get("schedule_id");
			String startAt = checkItem.get("start_at");
			String user = checkItem.get("user_id");
			String status = checkItem.get("status");
			if(scheduleId.equals(repeatData.get("schedule_id")) && 
					startAt.equals(repeatData.get("start_at")) && 
					user.equals(userId) && status.equals("1")){
				isCheck = true;
				checkList.remove(i);
				break;
			}
		}
		if(isCheck == false){
			// The repeatData map itself is added, not a copy, so later changes to it show in
			// taskList.
			taskList.add(repeatData);
		}
	}
	
	/**
	 * 生成beginTimeInSec到endTimeInSec之间的重复数据，
	 * leastOnce为true且范围内没有时，至少生成一条(不超过repeat_end)
	 * @param data
	 * @return 新生成的数据
	 */
	public static ArrayList<Map<String,String>> repeateSchedule(Map<String,String> data,
			long beginTimeInSec,
			long endTimeInSec,
			boolean leastOnce){
		// Stays empty on bad input or when no occurrence falls in range and leastOnce adds none.
		ArrayList<Map<String,String>> returnList = new ArrayList<Map<String,String>>();

		long repeatEnd,scheduleStartTime,scheduleEndTime;
		try {
			// repeat_start只做合法性校验
			Long.parseLong(data.get("repeat_start"));
			repeatEnd = Long.parseLong(data.get("repeat_end"));
			scheduleStartTime = Long.parseLong(data.get("start_at"));
			scheduleEndTime = Long.parseLong(data.get("end_at"));
		} catch (Exception e) {
			// Any missing or non-numeric value among the four fields yields an empty list.
			return returnList;
		}

		long repeatBeginTimeInSec = beginTimeInSec;
		long curRepeatTimeInSec;
		do {
			// The search starts at the midnight of repeatBeginTimeInSec, so on the first pass an
			// occurrence earlier on beginTimeInSec's day is also returned.
			curRepeatTimeInSec = getFutureRepeatTimeInSec(data, repeatBeginTimeInSec);
			if (curRepeatTimeInSec > 0) {
				// The range excludes endTimeInSec itself.
				if (curRepeatTimeInSec < endTimeInSec) {
					// 在范围内则添加
					Map<String, String> copyItem = new HashMap<String, String>();
					copyItem.putAll(data);
					copyItem.put("start_at", curRepeatTimeInSec + "");
					if (scheduleEndTime != 0) {
						// end_at keeps the original length: start_at 1000, end_at 4600 and an
						// occurrence at 90000 give end_at 93600. An end_at of 0 is copied
						// unchanged.
						copyItem.put("end_at", (scheduleEndTime + curRepeatTimeInSec - scheduleStartTime) + "");
					}
					returnList.add(copyItem);
				} else {
					// With leastOnce, the first occurrence at or past endTimeInSec is kept only
					// when nothing fell inside the range and it lies before a nonzero repeat_end.
					if(leastOnce){//用于需要生成符合的重复的至少一条生成数据
						//生成的candate一定不能大于repeat end
						if(returnList.size()==0){
							boolean repeatEndAvaialbe = true;
							if(repeatEnd!=0){
								if(curRepeatTimeInSec >= repeatEnd){
									repeatEndAvaialbe = false;
								}
							}
							if(repeatEndAvaialbe){
								Map<String, String> copyItem = new HashMap<String, String>();
								copyItem.putAll(data);
								copyItem.put("start_at", curRepeatTimeInSec + "");
								if (scheduleEndTime != 0) {
									copyItem.put("end_at", (scheduleEndTime + curRepeatTimeInSec - scheduleStartTime) + "");
								}
								returnList.add(copyItem);
							}
						}
					}
				}
			}
			if(curRepeatTimeInSec>0){
				// Jumping to the next day's start stops the same occurrence from being found
				// again, and means at most one occurrence per calendar day is produced.
				repeatBeginTimeInSec = MyData.getNextDayBeginInSecFromSec(curRepeatTimeInSec);
			}
		} while (curRepeatTimeInSec < endTimeInSec && curRepeatTimeInSec>0);

		// The loop ends on -1 or once an occurrence reaches endTimeInSec; that last one is kept
		// only through the leastOnce branch.
		return returnList;
	}

	
	/**
	 * 生成baseTimeInSec之前的重复数据，直到至少有minRowNum条或无法再生成
	 * @param repeatList
	 * @param baseTimeInSec
	 * @param minRowNum
	 * @return 新生成的重复列表
	 */
	public static ArrayList<Map<String,String>> repeatPreForCertenNum(ArrayList<Map<String, String>> repeatList,
			long baseTimeInSec,int minRowNum) {

		// Rows are appended one day segment at a time, newest day first; within a segment they
		// follow repeatList order.
		ArrayList<Map<String,String>> repeatPreList = new ArrayList<Map<String,String>>();
		
		//重复事项分段参数
		int sizePerSegment = 0;
		// The two bounds frame the current segment as [min, max); each pass the old min becomes
		// the new max.
		long repeatMaxTimeInSec = baseTimeInSec;//初始，从基准时间开始，向之前生成循环
		long repeatMinTimeInSec = baseTimeInSec;
		do{
			sizePerSegment = repeatPreList.size();

			//1）首先选一个最大时间，作为生成的最大时间
			long preMaxTimeInSec = 0;
			// Keeps the latest occurrence before repeatMinTimeInSec over all items; a result of -1
			// never beats the starting 0.
			for (int i = 0; i < repeatList.size(); i++) {
				Map<String, String> repeatItem = repeatList.get(i);
				long preRepeatTimeInSec = RepeatHelper.getPreviousRepeatTimeInSec(repeatItem,repeatMinTimeInSec);
				if (preMaxTimeInSec < preRepeatTimeInSec) {
					preMaxTimeInSec = preRepeatTimeInSec;
				}
			}

			//2）若存在，就获得这个小于起始时间的最大时间的当天零点起始时间的最大值，准备开始生成，
			//若不存在直接退出
			if(preMaxTimeInSec>0){
				// getPreviousRepeatTimeInSec reports nothing between preMaxTimeInSec and the old
				// bound, so the segment holds only that day's occurrences. Example: base Wednesday
				// 10:00, latest earlier occurrence Tuesday 18:00, segment Tuesday 00:00 to
				// Wednesday 10:00.
				repeatMinTimeInSec = MyData.getDayBeginInSecFromSec(preMaxTimeInSec);//避免时分秒的不同
				
				//3）若当前这次根据上面生成的时间hitTimeSec确定的开始时间早于原始时间，则表示生成有效，向list中添加
				//否则表示生成的都是原始或原始之后了，则直接退出了
				if(repeatMinTimeInSec < repeatMaxTimeInSec){
				
					//4）真正生成该min和max之间的数据
					//获取新生成的repeat和非重复的task进行结合排序
					for (int i = 0; i < repeatList.size(); i++) {
						Map<String, String> repeatItem = repeatList.get(i);
						ArrayList<Map<String, String>> repeateList = RepeatHelper
								.repeateSchedule(repeatItem, repeatMinTimeInSec,
										repeatMaxTimeInSec,false);
						for (Map<String, String> item : repeateList) {
							repeatPreList.add(item);
						}
					}
				}
				//5）一次生成后，需要重新设置最大时间
				repeatMaxTimeInSec = repeatMinTimeInSec;
			}
			//6）本次没有新生成数据，则不再生成
			if(sizePerSegment == repeatPreList.size()){
				// Stops when a pass adds nothing; otherwise repeats until minRowNum rows exist.
				// The do-while always runs one pass, and a whole day is added at once, so the
				// count can exceed minRowNum.
				break;
			}
		}while(repeatPreList.size()<minRowNum);

		return repeatPreList;

	}



	
	
	/**
	 * Moves forward from baseTimeInSec one day segment at a time, oldest day first, until
	 * minRowNum rows exist or a pass adds nothing; a whole day is added per pass, so the count can
	 * exceed minRowNum.
	 */
	public static ArrayList<Map<String,String>> repeatFutrueForCertenNum(ArrayList<Map<String, String>> repeatList,
			long baseTimeInSec,int minRowNum){
		
		ArrayList<Map<String,String>> repeatFutureList = new ArrayList<Map<String,String>>();
		
		//重复事项分段参数,从周围向未来生成
		int sizePerSegment = 0;
		long repeatMinTimeInSec = baseTimeInSec;
		do{
			sizePerSegment = repeatFutureList.size();

			//1）首先选一个最小时间，作为生成的分段起始时间
			long futureMinTimeInSec = Long.MAX_VALUE;
			for (int i = 0; i < repeatList.size(); i++) {
				Map<String, String> repeatItem = repeatList.get(i);
				long futureRepeatTimeInSec = RepeatHelper.getFutureRepeatTimeInSec(repeatItem,repeatMinTimeInSec);
				if (futureRepeatTimeInSec>0 && futureMinTimeInSec>futureRepeatTimeInSec) {
					futureMinTimeInSec = futureRepeatTimeInSec;
				}
			}

			//2）若存在，就获得这个时间点的当天结束时间的最小值，准备开始生成，若不存在直接退出
			if(futureMinTimeInSec < Long.MAX_VALUE){
				// The upper bound is the midnight after the earliest occurrence, so the segment
				// ends with that whole day. Example: min Monday 15:00, earliest occurrence
				// Thursday 09:00, segment runs to Friday 00:00.
				long repeatMaxTimeInSec = MyData.getNextDayBeginInSecFromSec(futureMinTimeInSec);//避免时分秒的不同
				
				//3）若当前这次根据上面生成的时间hitTimeSec确定的结束时间晚于原始时间，则表示相应的生成数据有效，向list中添加
				//否则表示生成的都是原始或原始之前了，则直接不添加生成数据
				if(repeatMinTimeInSec < repeatMaxTimeInSec){
				
					//4）真正生成该min和max之间的数据
					//获取新生成的repeat和非重复的task进行结合排序
					for (int i = 0; i < repeatList.size(); i++) {
						Map<String, String> repeatItem = repeatList.get(i);
						// Generation starts at the midnight of repeatMinTimeInSec, so the first
						// pass can include rows earlier on baseTimeInSec's day; later passes start
						// exactly at midnight.
						ArrayList<Map<String, String>> repeateList = RepeatHelper
								.repeateSchedule(repeatItem, repeatMinTimeInSec,
										repeatMaxTimeInSec,false);
						for (Map<String, String> item : repeateList) {
							repeatFutureList.add(item);
						}
					}
				}
				//5）一次生成后，需要重新设置segementtmin时间为当前生成的max时间
				repeatMinTimeInSec = repeatMaxTimeInSec;
			}
			//6）本次没有新生成数据，则不再生成
			if(sizePerSegment == repeatFutureList.size()){
				// Ends when no item has a later occurrence or the guard skipped the segment.
				break;
			}

		}while(repeatFutureList.size() < minRowNum);
		
		return repeatFutureList;
	}
	
	
	/**
	 * 功能描述：获取给定重复在baseTimeInSec之前的最近一次时间，不存在则返回-1
	 * @param data
	 * @param baseTimeInSec
	 * @return 
	 */
	public static long getPreviousRepeatTimeInSec(Map<String,String> data,long baseTimeInSec){
		// Returns the latest occurrence strictly before the bound, or -1 when a field fails to
		// parse, repeat_start is not before the bound, no rule applies, or no occurrence at or
		// after start_at fits.
		long preTimeInSec = -1;

		//每日重复条件
		long repeatDay=0;
		long dayInterval=0;
		//按周重复条件
		long repeatWeek=0;
		long weekInterval=0;
		//按月重复条件
		int repeatMonth=0;
		int monthInterval=0;
		//按年重复条件
		int repeatYear=0;
		int yearInterval=0;
		
		long repeatStart , repeatEnd , scheduleStartTime;
		try {
			// repeat_start, repeat_end and start_at must all parse or the method returns -1 at
			// once.
			repeatStart = Long.parseLong(data.get("repeat_start"));
			repeatEnd = Long.parseLong(data.get("repeat_end"));
			scheduleStartTime = Long.parseLong(data.get("start_at"));
		} catch (Exception e) {
			return preTimeInSec;
		}
		
		// 0）重复条件判断，若规则不适用，则直接返回-1
		
		// 1）maxTimeInSec确定，确保不超过repeatEnd
		// （1.1）repeatEnd=0，则为baseTimeInSec
		// （1.2）baseTime>repeatEnd，则为repeatEnd次日的零点时间
		// （1.3）baseTime<=repeatEnd，则为baseTimeInSec
		long maxTimeInSec = 0;
		// With repeat_end at 12:00 on day D and base on day D+3, the bound becomes D+1 00:00, so
		// an occurrence anywhere on repeat_end's day stays inside it.
		if (repeatEnd == 0)
			maxTimeInSec = baseTimeInSec;
		else {
			if (repeatEnd < baseTimeInSec) {
				maxTimeInSec = MyData.getNextDayBeginInSecFromSec(repeatEnd);
			} else {
				maxTimeInSec = baseTimeInSec;
			}
		}

		// 2）repeatStart需早于maxTimeInSec，否则无效
		if (maxTimeInSec > repeatStart) {

			// 获取各重复条件下的循环单位
			try {
				// Each rule family parses in its own try; a failure leaves zeros or only the first
				// value set, and a rule is used only when all its values parsed above zero. The
				// monthly block also reads repeat_start_year, which the yearly block reads again.
				repeatDay = Long.parseLong(data.get("repeat_start_day"));
				dayInterval = Long.parseLong(data.get("day_interval"));
			} catch (Exception e) {
			}
			try {
				repeatWeek = Long.parseLong(data.get("repeat_start_week"));
				weekInterval = Long.parseLong(data.get("week_interval"));
			} catch (Exception e) {
			}
			try {
				repeatMonth = Integer.parseInt(data.get("repeat_start_month"));
				monthInterval = Integer.parseInt(data.get("month_interval"));
				repeatYear = Integer.parseInt(data.get("repeat_start_year"));
			} catch (Exception e) {
			}
			try {
				repeatYear = Integer.parseInt(data.get("repeat_start_year"));
				yearInterval = Integer.parseInt(data.get("year_interval"));
			} catch (Exception e) {
			}

			// Rules are tried in the order daily, weekly, monthly, yearly, and the first with
			// positive values decides; yearly also needs repeat_start_month to be 0. day_interval
			// is added to second timestamps, so it counts seconds.
			if (repeatDay > 0 && dayInterval > 0) {
				if(scheduleStartTime<maxTimeInSec){
					// Example: start_at 1000, interval 86400, bound 200000 gives ceil(2.303)-1 =
					// 2, so the result is 173800. A bound exactly on an occurrence steps back one,
					// keeping the result strictly earlier.
					int intervalNum = (int) Math
							.ceil(((double)(maxTimeInSec - scheduleStartTime)) / dayInterval)-1;
					preTimeInSec = scheduleStartTime + intervalNum
							* dayInterval;
				}
			} else if (repeatWeek > 0 && weekInterval > 0) {
				if(scheduleStartTime<maxTimeInSec){
					String weekDaysHasRepeat = data.get("weekday");
					// start_at's time of day is reused for every weekday candidate.
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(scheduleStartTime * 1000L);
					int hour = c.get(Calendar.HOUR_OF_DAY);
					int min = c.get(Calendar.MINUTE);
					int sec = c.get(Calendar.SECOND);
	
					// repeat_start_week is a week anchor in seconds. Example: anchor 0, interval
					// 604800, bound 1300000 gives ceil(2.149)-1 = 2, so the week starts at
					// 1209600, the last interval week starting before the bound.
					int intervalNum = (int) Math.ceil(
							((double)(maxTimeInSec - repeatWeek)) / weekInterval)-1;
					//末尾循环，获取结束时间所在星期的第一天时间
					long maxWeekFirstDayBeginInSec = repeatWeek + intervalNum
							* weekInterval;
					while (true) {
						// Digits of weekday are used as Calendar DAY_OF_WEEK values and '0' is
						// skipped; scanning from the right returns the latest day of the week when
						// the digits ascend.
						for (int i = weekDaysHasRepeat.length() - 1; i >= 0; i--) {
							if(weekDaysHasRepeat.substring(i, i + 1).equals("0")){
								continue;
							}
							c.setTimeInMillis(maxWeekFirstDayBeginInSec * 1000L);
							// DAY_OF_WEEK moves within the current Calendar week, whose first day
							// follows the default locale.
							c.set(Calendar.DAY_OF_WEEK,
									Integer.parseInt(weekDaysHasRepeat.substring(i,
											i + 1)));
							c.set(Calendar.HOUR_OF_DAY, hour);
							c.set(Calendar.MINUTE, min);
							c.set(Calendar.SECOND, sec);
							c.set(Calendar.MILLISECOND, 0);
							long tempTime = c.getTimeInMillis() / 1000;
							if (tempTime < maxTimeInSec
									&& tempTime >= scheduleStartTime) {
								preTimeInSec = tempTime;
								break;
							}
						}
						// Steps back one interval week; the loop stops once the week start falls
						// below the anchor or a hit is found.
						maxWeekFirstDayBeginInSec = (long) (maxWeekFirstDayBeginInSec - weekInterval);
						if ((maxWeekFirstDayBeginInSec < repeatWeek)
								|| preTimeInSec != -1) {
							break;
						}
					}
				}
			} else if (repeatMonth > 0 && repeatYear > 0 && monthInterval > 0) {
				// day is parsed without a try, so a non-numeric value throws NumberFormatException
				// out of this method.
				int dayOfMonth = Integer.parseInt(data.get("day"));
				if (scheduleStartTime < maxTimeInSec) {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(scheduleStartTime * 1000L);
					int hour = c.get(Calendar.HOUR_OF_DAY);
					int min = c.get(Calendar.MINUTE);
					int sec = c.get(Calendar.SECOND);
	
					long tempTimeInSec = MyData.getPreDayBeginInSecFromSec(maxTimeInSec);
					// Moved back onto the series cycle, counted in months from start_at.
					int startMonths = c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
					c.setTimeInMillis(tempTimeInSec * 1000L);
					c.set(Calendar.DAY_OF_MONTH, 1);
					// Moves back onto a month of the cycle counted from start_at's month. Example:
					// start in January, interval 3, search in June gives 5 % 3 = 2, so it goes
					// back to April.
					c.add(Calendar.MONTH, -((c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH) - startMonths) % monthInterval));
					tempTimeInSec = c.getTimeInMillis() / 1000;
	
					do {
						c.setTimeInMillis(tempTimeInSec * 1000L);
	
						// Days past the month's end are clamped: the 31st in a 30-day month
						// becomes the 30th.
						int dayNum = c.getActualMaximum(Calendar.DAY_OF_MONTH);
						if (dayOfMonth > dayNum) {
							c.set(Calendar.DAY_OF_MONTH, dayNum);
						} else {
							c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						}
						c.set(Calendar.HOUR_OF_DAY, hour);
						c.set(Calendar.MINUTE, min);
						c.set(Calendar.SECOND, sec);
						c.set(Calendar.MILLISECOND, 0);
	
						tempTimeInSec = c.getTimeInMillis() / 1000; // 生成的临时日期
						// A hit must lie before the bound and not before start_at.
						if (tempTimeInSec < maxTimeInSec
								&& tempTimeInSec >= scheduleStartTime) {
							preTimeInSec = tempTimeInSec;
							break;
						}
	
						// 安排下一个循环数据
						c.add(Calendar.MONTH, monthInterval * (-1));
						// 生成的临时月份更新，需要更新生成的日期
						dayNum = c.getActualMaximum(Calendar.DAY_OF_MONTH);
						if (dayOfMonth > dayNum) {
							c.set(Calendar.DAY_OF_MONTH, dayNum);
						} else {
							c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						}
						// After stepping back monthInterval months the day is clamped again; the
						// loop ends when the candidate is before start_at or a hit is set.
						tempTimeInSec = c.getTimeInMillis() / 1000; // 生成的临时日期
					} while (tempTimeInSec >= scheduleStartTime && preTimeInSec==-1);
				}
			} else if (repeatYear > 0 && repeatMonth == 0 && yearInterval > 0) {
				// month is 1-based in the data and turned into Calendar's 0-based month; 0 or less
				// is treated as January.
				int monthOfYear = Integer.parseInt(data.get("month")) - 1;
				if (monthOfYear < 0)
					monthOfYear = 0;
				int dayOfMonth = Integer.parseInt(data.get("day"));
	
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(scheduleStartTime * 1000L);
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int min = c.get(Calendar.MINUTE);
				int sec = c.get(Calendar.SECOND);
	
				if (scheduleStartTime < maxTimeInSec) {

					long tempTimeInSec = MyData.getPreDayBeginInSecFromSec(maxTimeInSec);
					// Moved back onto the series cycle, counted in years from start_at.
					int startYear = c.get(Calendar.YEAR);
					c.setTimeInMillis(tempTimeInSec * 1000L);
					// Aligns to a year of the cycle counted from start_at's year. Example: start
					// year Y, interval 2, search year Y+5 goes back 1 to Y+4.
					c.add(Calendar.YEAR, -((c.get(Calendar.YEAR) - startYear) % yearInterval));
					tempTimeInSec = c.getTimeInMillis() / 1000;
					do {
						c.setTimeInMillis(tempTimeInSec * 1000L);
	
						// The day is set to 1 before MONTH so that a day such as the 31st cannot
						// roll the month over.
						c.set(Calendar.DAY_OF_MONTH, 1);
						c.set(Calendar.MONTH, monthOfYear);
	
						int dayNum = c.getActualMaximum(Calendar.DAY_OF_MONTH);
	
						if (dayOfMonth > dayNum) {
							c.set(Calendar.DAY_OF_MONTH, dayNum);
						} else {
							c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						}
						c.set(Calendar.HOUR_OF_DAY, hour);
						c.set(Calendar.MINUTE, min);
						c.set(Calendar.SECOND, sec);
						c.set(Calendar.MILLISECOND, 0);
	
						tempTimeInSec = c.getTimeInMillis() / 1000; // 生成的临时日期
						if (tempTimeInSec < maxTimeInSec
								&& tempTimeInSec >= scheduleStartTime) {
							preTimeInSec = tempTimeInSec;
							break;
						}
	
						// 安排下一个循环数据
						// 生成的临时年份更新，需要更新生成的日期
						c.add(Calendar.YEAR, yearInterval * (-1));
						// After going back yearInterval years the month length is read again,
						// which matters for the 29th of February.
						dayNum = c.getActualMaximum(Calendar.DAY_OF_MONTH);
						if (dayOfMonth > dayNum) {
							c.set(Calendar.DAY_OF_MONTH, dayNum);
						} else {
							c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						}
						tempTimeInSec = c.getTimeInMillis() / 1000; // 生成的临时日期
					} while (tempTimeInSec >= scheduleStartTime && preTimeInSec==-1);
				}
			}
		}
		return preTimeInSec;
	}
	
	/**
	 * Returns the earliest occurrence at or after the midnight of the later of repeat_start and
	 * baseTimeInSec, and not after a nonzero repeat_end; otherwise -1, including when fields fail
	 * to parse or no rule applies.
	 */
	public static long getFutureRepeatTimeInSec(Map<String, String> data,
			long baseTimeInSec) {
		long futureTimeInSec = -1;
		
		//每日重复条件
		long repeatDay=0;
		long dayInterval=0;
		//按周重复条件
		long repeatWeek=0;
		long weekInterval=0;
		//按月重复条件
		int repeatMonth=0;
		int monthInterval=0;
		//按年重复条件
		int repeatYear=0;
		int yearInterval=0;
		
		long repeatEnd , scheduleStartTime;
		long repeatBeginTimeInSec;
		try {
			long repeatStart = Long.parseLong(data.get("repeat_start"));
			repeatEnd = Long.parseLong(data.get("repeat_end"));
			scheduleStartTime = Long.parseLong(data.get("start_at"));
			//取repeatStart与baseTime中较晚的一个
			if(repeatStart <= baseTimeInSec){
				repeatBeginTimeInSec = baseTimeInSec;
			}else{
				repeatBeginTimeInSec = repeatStart;
			}
		} catch (Exception e) {
			return futureTimeInSec;
		}
		
		// 1）首先取得开始时间所在天的零点时间
		repeatBeginTimeInSec = MyData.getDayBeginInSecFromSec(repeatBeginTimeInSec);
		
		// 2）若存在repeatEnd的话，则要求beginTime<=repeatEnd，否则直接退出
		if (repeatEnd != 0 && repeatBeginTimeInSec > repeatEnd)
			return futureTimeInSec;

		// 3）获取小重复条件循环单位值
		try {
			// Rule fields are parsed per family as in getPreviousRepeatTimeInSec, with the same
			// order of precedence below.
			repeatDay = Long.parseLong(data.get("repeat_start_day"));
			dayInterval = Long.parseLong(data.get("day_interval"));
		} catch (Exception e) {
		}
		try {
			repeatWeek = Long.parseLong(data.get("repeat_start_week"));
			weekInterval = Long.parseLong(data.get("week_interval"));
		} catch (Exception e) {
		}
		try {
			repeatMonth = Integer.parseInt(data.get("repeat_start_month"));
			monthInterval = Integer.parseInt(data.get("month_interval"));
			repeatYear = Integer.parseInt(data.get("repeat_start_year"));
		} catch (Exception e) {
		}
		try {
			repeatYear = Integer.parseInt(data.get("repeat_start_year"));
			yearInterval = Integer.parseInt(data.get("year_interval"));
		} catch (Exception e) {
		}
		
		// 4）按不同大条件类型生成数据
		if (repeatDay > 0 && dayInterval > 0) {
			// Example: start_at 1000, interval 86400, search start 86400 gives ceil(85400/86400) =
			// 1, so the result is 87400.
			int intervalNum = (int) Math
			       .ceil((double) (repeatBeginTimeInSec - scheduleStartTime)/ dayInterval);
				futureTimeInSec = scheduleStartTime + intervalNum * dayInterval;
				if (repeatEnd != 0 && futureTimeInSec > repeatEnd) futureTimeInSec = -1;
			
		} else if (repeatWeek > 0 && weekInterval > 0) {
			String weekDaysHasRepeat = data.get("weekday");
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(scheduleStartTime * 1000L);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int min = c.get(Calendar.MINUTE);
			int sec = c.get(Calendar.SECOND);

			// 对于按周重复，先用floor获取开始时间所在重复周的首日，
			// 再逐周判断周内时间是否符合要求
			int intervalNum = (int) Math
					.floor((double) (repeatBeginTimeInSec - repeatWeek)
							/ weekInterval);
			// floor keeps the interval week holding the search start. Example: anchor 0, interval
			// 604800, start 1300000 gives floor 2 and week start 1209600, so the later days of
			// that week are still candidates.
			long minWeekFirstDayBeginInSec = repeatWeek + intervalNum
					* weekInterval;
			while (true) {
				// Scanning from the left returns the earliest weekday when the digits ascend; each
				// hit must also be within a nonzero repeat_end.
				for (int i = 0; i < weekDaysHasRepeat.length(); i++) {

					if(weekDaysHasRepeat.substring(i, i + 1).equals("0")){
						continue;
					}
					c.setTimeInMillis(minWeekFirstDayBeginInSec * 1000L);
					c.set(Calendar.DAY_OF_WEEK,
							Integer.parseInt(weekDaysHasRepeat.substring(i,
									i + 1)));
					c.set(Calendar.HOUR_OF_DAY, hour);
					c.set(Calendar.MINUTE, min);
					c.set(Calendar.SECOND, sec);
					c.set(Calendar.MILLISECOND, 0);
					long tempTime = c.getTimeInMillis() / 1000;
					if (tempTime >= repeatBeginTimeInSec
							&& (tempTime <= repeatEnd || repeatEnd == 0)) {
						futureTimeInSec = tempTime;
						break;
					}
				}
				// Moves on by one interval week.
				minWeekFirstDayBeginInSec = (long) (minWeekFirstDayBeginInSec + weekInterval);
				// The empty branch continues to the next interval week while it starts within
				// repeat_end (or there is no end), nothing is found and weekday names a day.
				if (((repeatEnd != 0 && minWeekFirstDayBeginInSec <= repeatEnd) || repeatEnd == 0)
						&& futureTimeInSec == -1 && !weekDaysHasRepeat.replace("0", "").isEmpty()) {

				} else {
					break;
				}
			}
		} else if (repeatMonth > 0 && repeatYear > 0 && monthInterval > 0) {
			// 获取开始日期，在按月重复中使用
			int dayOfMonth = Integer.parseInt(data.get("day"));

			// 生成的日期，改循环中需要改变年月日，故最好循环使用Calandar
			// 开始日期与年月无关，直接从导入获取数值
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(scheduleStartTime * 1000L);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int min = c.get(Calendar.MINUTE);
			int sec = c.get(Calendar.SECOND);

			// The monthly walk always starts from start_at and steps forward by monthInterval, so
			// its length grows with the months between start_at and the search start.
			long tempTimeInSec = scheduleStartTime;
			do {
				// 设置临时日期
				c.setTimeInMillis(tempTimeInSec * 1000L);

				int dayNum = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				if (dayOfMonth > dayNum) {
					c.set(Calendar.DAY_OF_MONTH, dayNum);
				} else {
					c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				}
				c.set(Calendar.HOUR_OF_DAY, hour);
				c.set(Calendar.MINUTE, min);
				c.set(Calendar.SECOND, sec);
				c.set(Calendar.MILLISECOND, 0);

				// 如果满足条件，则直接跳出
				tempTimeInSec = c.getTimeInMillis() / 1000; // 生成的临时日期
				// The first candidate is start_at's month with the day set to day, which may
				// differ from start_at's own day.
				if (tempTimeInSec >= repeatBeginTimeInSec
						&& (tempTimeInSec <= repeatEnd || repeatEnd == 0)) {
					futureTimeInSec = tempTimeInSec;
					break;
				}

				// 安排下一个循环数据
				// 生成的临时月份更新，需要更新生成的日期
				c.add(Calendar.MONTH, monthInterval);
				dayNum = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				if (dayOfMonth > dayNum) {
					c.set(Calendar.DAY_OF_MONTH, dayNum);
				} else {
					c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				}
				// After adding monthInterval months the day is clamped again; the loop continues
				// while the candidate is within a nonzero repeat_end.
				tempTimeInSec = c.getTimeInMillis() / 1000; // 生成的临时日期

			} while (((repeatEnd != 0 && tempTimeInSec <= repeatEnd) || repeatEnd == 0)
					&& futureTimeInSec == -1);
		} else if (repeatYear > 0 && repeatMonth == 0 && yearInterval > 0) {
			// 获取按年重复的月份和日期
			int monthOfYear = Integer.parseInt(data.get("month")) - 1;
			// A month of 0 or less is treated as January.
			if (monthOfYear < 0)
				monthOfYear = 0;
			int dayOfMonth = Integer.parseInt(data.get("day"));

			// 生成的日期，改循环中需要改变年月日，故最好循环使用Calandar
			// 开始日期与年月无关，直接从导入获取数值
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(scheduleStartTime * 1000L);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int min = c.get(Calendar.MINUTE);
			int sec = c.get(Calendar.SECOND);

			long tempTimeInSec = scheduleStartTime;
			do {
				// 设置临时日期
				c.setTimeInMillis(tempTimeInSec * 1000L);

				// 按年重复时需要使月份变成确定值，但是在按月重复中不变！
				c.set(Calendar.DAY_OF_MONTH, 1);
				// The day is set to 1 before MONTH so a day past the month's end cannot roll into
				// the next month.
				c.set(Calendar.MONTH, monthOfYear);

				int dayNum = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				if (dayOfMonth > dayNum) {
					c.set(Calendar.DAY_OF_MONTH, dayNum);
				} else {
					c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				}
				c.set(Calendar.HOUR_OF_DAY, hour);
				c.set(Calendar.MINUTE, min);
				c.set(Calendar.SECOND, sec);
				c.set(Calendar.MILLISECOND, 0);

				// 如果满足条件，则直接跳出
				tempTimeInSec = c.getTimeInMillis() / 1000; // 生成的临时日期
				if (tempTimeInSec >= repeatBeginTimeInSec
						&& (repeatEnd == 0 || (repeatEnd != 0 && tempTimeInSec <= repeatEnd))) {
					futureTimeInSec = tempTimeInSec;
					break;
				}

				// 安排下一个循环数据
				// 生成的临时年份更新，需要更新生成的日期
				c.add(Calendar.YEAR, yearInterval);
				// Re-clamps after moving forward yearInterval years, since February's length
				// changes.
				dayNum = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				if (dayOfMonth > dayNum) {
					c.set(Calendar.DAY_OF_MONTH, dayNum);
				} else {
					c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				}
				tempTimeInSec = c.getTimeInMillis() / 1000; // 生成的临时日期
			} while (((repeatEnd != 0 && tempTimeInSec <= repeatEnd) || repeatEnd == 0)
					&& futureTimeInSec == -1);
		}
		// -1 when no candidate met the search start and repeat_end conditions.
		return futureTimeInSec;
	}

}
