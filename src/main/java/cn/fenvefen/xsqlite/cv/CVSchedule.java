/*
 * Constants for schedule items: all-day and repeat flags, repeat status, and alert offsets counted
 * in seconds before the event.
 */
package cn.fenvefen.xsqlite.cv;

public class CVSchedule {
    //是否作为全日程
    public static final int ALLDAY_EVENT_FALSE = 0;
    public static final int ALLDAY_EVENT_TRUE = 1;

    //提醒类型
    public static final long ALERT_NO = -1;//不设置提醒
    /**
     * Alerts are in seconds before the event; for example, ALERT_5MIN_PRE is 60 * 5 = 300.
     * ALERT_ONTIME and ALERT_9_THEDAY are both 0, so the value alone does not tell them apart.
     */
    public static final long ALERT_ONTIME = 0 ;//准时提醒
    public static final long ALERT_5MIN_PRE = 60 * 5;//提前5分钟
    public static final long ALERT_10MIN_PRE = 60 * 10;//提前10分钟
    public static final long ALERT_15MIN_PRE = 60*15;//提前15分钟
    public static final long ALERT_30MIN_PRE = 60*30;//提前30分钟
    public static final long ALERT_60MIN_PRE = 60 * 60;//提前60分钟
    public static final long ALERT_9_THEDAY = 0;//当天早9时
    public static final long ALERT_9_1DAY_PRE = 60 * 60 * 24;//提前1天
    public static final long ALERT_9_2DAY_PRE = 60 * 60 * 24 * 2;//提前两天
    public static final long ALERT_9_3DAY_PRE = 60 * 60 * 24 * 3;//提前3天
    /**
     * The largest offset is 60 * 60 * 24 * 10 = 864000 seconds, or ten days.
     */
    public static final long ALERT_MAX_PRE = 60 * 60 * 24 * 10;//提前10天

    //循环开关
    public static final int REPEAT_FALSE = 0;
    public static final int REPEAT_TRUE = 1;

    //循环停止时间
    public static final long REPEAT_END_NEVER = 0;

    //循环状态
    public static final int REPEAT_STATUS_OPEN = 0;//开启
    public static final int REPEAT_STATUS_CLOSE = 1;//关闭

    //任务默认开始时间与结束时间的时间间隔 任务默认1小时
    public static final long DEFAULT_TASK_START_OFFSET_INSEC = 60 * 60; //单位秒
    /**
     * Both defaults are 60 * 60 = 3600 seconds, one hour each.
     */
    public static final long DEFAULT_TASK_DURATION_INSEC = 60 * 60; //单位秒
}
