/*
 * Plain holder of public fields summarising an affair. Times are longs, and ranks, modes and
 * statuses are ints; only TimeTag starts at a non-default value, -1.
 */
package net.renretix.olddatatrans.dbold;

public class DAffairSummary {

	public String affairId;

	public String scheduleId;

	public String affairTitle;

	public int affairRank;

	public String projectName;
	
	public String projectId;
	
	public long AlertTime;

	public int FinishStatus;

	public long BeginTime;

	public long EndTime;
	
	public int allDay;
	
	public long RepeatInterval;
	
	public int RepeateMode;
	
	public int RepeatStatus;
	
	public int alertMode;
	
	public long FinishTime;
	
	public int mediaTextNum;
	
	public long TimeTag = -1l;

	public DAffairSummary() {
	}
}
