/*
 * Holds string constants for action names and one extra-data key, so that every sender and
 * receiver of the same event compares against a single value. Each action value carries the
 * package prefix "net.renretix.fdtodolist.".
 */
package net.renretix.fdtodolist.common;

//Action名的常量定义
public class CVAction {
	/**
	 * Unlike the entries below, this is a key for extra data rather than an action, and its value
	 * has no package prefix.
	 */
	public static final String ACTION_EXTRA_DATA_TableIds = "tableids";//延伸数据中的Tableids
	/**
	 * Senders and listeners must use this exact string, so changing the value stops them matching
	 * unless both sides refer to the constant.
	 */
	public static final String ACTION_INIT_DATA_PREPARED = "net.renretix.fdtodolist.init_data_prepared";
	public static final String ACTION_FD_QUADRANT_CHANGE = "net.renretix.fdtodolist.fd_quadrant_change";//象限选择改变时发出的
	
	public static final String ACTION_PUSHTAG_LISTED = "net.renretix.fdtodolist.pushtag_listed";//初始化Pushtag完成
	public static final String ACTION_SYNC_ENTER = "net.renretix.fdtodolist.sync_enter";//同步开始了
	public static final String ACTION_SYNC_EXIT = "net.renretix.fdtodolist.sync_exit"; //同步完成了
	public static final String ACTION_DOWN_SYNC_NEW_DATA = "net.renretix.fdtodolist.down_sync_new_data";//同步下载到新数据了
	
	public static final String ACTION_SYSTEM_ALERT = "net.renretix.fdtodolist.system_alert"; //闹钟到时间了，需要响铃
	public static final String ACTION_STOP_ALERT = "net.renretix.fdtodolist.stopalert"; //闹钟，关闭响铃
	public static final String ACTION_START_ALERT = "net.renretix.fdtodolist.startalert"; //闹钟，响铃监听事件
	
	public static final String ACTION_LOG_OR_REGI_IN = "net.renretix.fdtodolist.log_or_regi_in";//登录或注册
	public static final String ACTION_LOGOUT = "net.renretix.fdtodolist.logout";//注销
	
	public static final String ACTION_TIMELINE_FIRST_TIMECHANGE = "net.renretix.fdtodolist.timeline_firsttime_change";//告诉UI最上方的时间戳
	
	public static final String ACTION_RECEIVED_PUSH_MESG="net.renretix.fdtodolist.receiveed_push_mesg"; //当收到一条push消息
	
	public static final String ACTION_SYNC_COMMAND_FORM_PUSH_MSG = "net.renretix.fdtodolist.sync_command_from_push_msg";  // 收到push消息，准备同步
	
	public static final String ACTION_SYNC_COMMAND_MANUAL = "net.renretix.fdtodolist.sync_command_manual"; //手动同步
	
	// 更新Widget数据的
	public static final String ACTION_APPWIDGET_DATA_CHANGED = "net.renretix.fdtodolist.appwidget_data_changed"; 
	public static final String ACTION_APPWIDGET_FIRST_ADD = "net.renretix.fdtodolist.appwidget_first_add";
	/**
	 * There are separate actions for a click on an item's check control and a click on the item
	 * view, so a receiver can tell the two apart by action alone.
	 */
	public static final String ACTION_APPWIDGET_ITEM_CHECK_CLICK = "net.renretix.fdtodolist.appwidget_item_check_click";
	public static final String ACTION_APPWIDGET_ITEM_VIEW_CLICK = "net.renretix.fdtodolist.appwidget_item_view_click";
	// 关于Team的更新，
	public static final String ACTION_TEAM_DATA_CHANGE_FINISHED = "net.renretix.fdtodolist.team_data_change_finished";
	
	public static final String ACTION_APP_START_FROM_MAIN = "net.renretix.fdtodolist.app_start_from_main";
}
