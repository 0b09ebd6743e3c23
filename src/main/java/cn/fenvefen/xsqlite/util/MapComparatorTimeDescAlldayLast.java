/*
 * Orders maps by start_at descending, with an exception within one day as computed by isSameDay.
 * There, entries with is_all_day 1 go after timed ones, and two all-day entries compare equal
 * whatever their times. Rank is never read. Timed entries with equal start times compare equal, as
 * does any pair with a missing or unparseable field.
 */
package cn.fenvefen.xsqlite.util;

import java.util.Comparator;
import java.util.Map;

public class MapComparatorTimeDescAlldayLast implements Comparator<Map<String,String>> {

	@Override
	public int compare(Map<String, String> lhs, Map<String, String> rhs) {
		int result = 0;
		try{
			long time1 = Long.parseLong(lhs.get("start_at"));
			int allDay1 = Integer.parseInt(lhs.get("is_all_day"));
			long time2 = Long.parseLong(rhs.get("start_at"));
			int allDay2 = Integer.parseInt(rhs.get("is_all_day"));
			if(time1>time2){
				if(isSameDay(time1, time2)){
					if(allDay1==1||allDay2==1){
						if(allDay1==allDay2){
								result = 0;
						}else if(allDay1==1){
							result = 1;
						}else{
							result = -1;
						}
					}else {
						result = -1;
					}
				}else{
					result = -1;
				}
			}else if(time1==time2){
				if(allDay1==1||allDay2==1){
					if(allDay1==allDay2){
								result = 0;
					}else if(allDay1==1){
						result = 1;
					}else{
						result = -1;
					}
				}else {
						result = 0;
				}
			}else{
					if(isSameDay(time1, time2)){
							if(allDay1==1||allDay2==1){
								if(allDay1==allDay2){
										result = 0;
								}else if(allDay1==1){
									result = 1;
								}else{
									result = -1;
								}
							}else{
								result = 1;
						}
					}else{
						result =1;
					}
			}
		}catch(Exception e){
			return result;
		}

		return result;
	}
	
	/**
	 * Puts times in seconds into days shifted by 8 hours, the same way as the other time
	 * comparators.
	 */
	private boolean isSameDay(long t1InSec,long t2InSec){
		long secInDay = 24*3600;
		long offSet = 8*3600;
		return (t1InSec+offSet)/secInDay==(t2InSec+offSet)/secInDay;
}

}
