/*
 * Orders maps by start_at descending, with an exception within one day as computed by isSameDay.
 * There, entries with is_all_day 1 come before timed ones, and two all-day entries are ordered by
 * rank ascending instead of time. Timed entries with the same start time are ordered by rank
 * ascending. A missing or unparseable start_at, rank or is_all_day makes the pair compare as
 * equal.
 */
package cn.fenvefen.xsqlite.util;

import java.util.Comparator;
import java.util.Map;

public class MapComparatorTimeDescRankAscAlldayFirst implements Comparator<Map<String,String>> {

	@Override
	public int compare(Map<String, String> lhs, Map<String, String> rhs) {
		int result = 0;
		try{
			long time1 = Long.parseLong(lhs.get("start_at"));
			int rank1 = Integer.parseInt(lhs.get("rank"));
			int allDay1 = Integer.parseInt(lhs.get("is_all_day"));
			long time2 = Long.parseLong(rhs.get("start_at"));
			int rank2 = Integer.parseInt(rhs.get("rank"));
			int allDay2 = Integer.parseInt(rhs.get("is_all_day"));
			if(time1>time2){
				// Example: an all-day entry at 1000 and a timed one at 2000 are both in day 0, so
				// the all-day one sorts first even though descending time alone would put it
				// second.
				if(isSameDay(time1, time2)){
					if(allDay1==1||allDay2==1){
						if(allDay1==allDay2){
								if(rank1<rank2){
									result = -1;
								}else if(rank1 == rank2){
									result = 0;
								}else{
									result = 1;
								}
						}else if(allDay1==1){
							result = -1;
						}else{
							result = 1;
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
							if(rank1<rank2){
								result = -1;
							}else if(rank1 == rank2){
								result = 0;
							}else{
								result = 1;
							}
					}else if(allDay1==1){
						result = -1;
					}else{
						result = 1;
					}
				}else {
						if(rank1<rank2){
							result = -1;
						}else if(rank1 == rank2){
							result = 0;
						}else{
							result = 1;
						}
				}
			}else{
					if(isSameDay(time1, time2)){
							if(allDay1==1||allDay2==1){
								if(allDay1==allDay2){
										if(rank1<rank2){
											result = -1;
										}else if(rank1 == rank2){
											result = 0;
										}else{
											result = 1;
										}
								}else if(allDay1==1){
									result = -1;
								}else{
									result = 1;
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
	 * Times are in seconds. Shifting by 8 hours before dividing by 86400 makes each day start at
	 * second 57600 of a UTC day, so 57599 and 57600 fall on different days.
	 */
	private boolean isSameDay(long t1InSec,long t2InSec){
		long secInDay = 24*3600;
		long offSet = 8*3600;
		return (t1InSec+offSet)/secInDay==(t2InSec+offSet)/secInDay;
}

}
