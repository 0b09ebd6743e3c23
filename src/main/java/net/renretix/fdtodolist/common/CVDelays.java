/*
 * Collects delay values in milliseconds for deferred work: updating the notification bar, alerts,
 * widgets, member info and team info, and starting sync. The existing comments confirm the unit,
 * since 1000 stands for one second. Names follow Trigger_Task, so each trigger has its own delay
 * per task. For example, a login waits 2000 before the notification update, 3000 before the
 * widget, 4000 before member info, 5000 before sync and 10000 before the alert update.
 */
package net.renretix.fdtodolist.common;

//启动异步任务的时候的Delay参数定义
public class CVDelays {
	
	//更新到通知栏
	public static final int NewDataFromSync_UpdateAbNotif = 3000;
	public static final int LogIn_UpdateAbNotif = 2000;
	public static final int InitCoreService_UpdateAbNotif = 4000;
	public static final int OperateRecordChange_UpdateAbNotif= 2000;
	public static final int TimeChange_UpdateAbNotif= 1000;
	
	//更新Alert的参数
	public static final int InitCoreService_UpdateAlert = 10000;
	public static final int Login_UpdateAlert = 10000;
	public static final int NewDataFromSync_UpdateAlert = 10000;
	public static final int TimeChange_UpdateAlert = 3000;
	public static final int SystemAlert_UpdateAlert = 3000; // 触发了一次SystemAlert之后，Delay一段时间再更新Alert
	
	//更新Widget的参数
	public static final int InitCoreService_UpdateWidget = 3000; //初始化Service	
	public static final int LogIn_UpdateWidget = 3000; //登录的时候
	public static final int NewDataFromSync_UpdateWidget = 2000; //下载到新数据的时候
	// 数据库做某种改变之后
	public static final int OperateRecordChange_UpdateWidget= 1200; //数据库改变的时候
	public static final int TimeChange_UpdateWidget = 500;  // 处理TimeTick
	
	//更新MemberInfo用的延时
	public static final int Login_UpdateMemberInfo = 4000;  //登陆成功之后更新会员信息
	public static final int NewDataFromSync_UpdateMemberInfo = 3000; //下载到新数据之后更新会员信息
	
	//更新TeamInfo
	public static final int NewDataFromSync_UpdateTeamInfo = 0; //下载到新数据之后，更新组队信息
	
	//其它一些参数
	public static final int Main_StartService = 1000; //MainUI启动CoreService 
	public static final int Login_Sync = 5000; //登陆之后延时启动Sync进程
	
	public static final int InitCoreService_Sync = 5000; //CoreService初始化之后，延迟进行同步
	public static final int NetChanged_Sync = 5000; //网络改变后, 延迟进进行同步
	
	public static final int OperateRecordChange_Sync = 1000; //对数据库修改，间隔少久后进行同步
	public static final int SoftOpen_Sync = 5000; //软件打开N秒种后进行同步
	
	public static final int ServerPushMesg_Sync = 1000; //收到消息后，1秒种后进行同步
	public static final int MANUAL_Sync = 1000; //收到手动同步的请求，1秒中后进行同步 
	
	/**
	 * The SyncDelay values are retry steps for a sync job, written as multiples of 1000: 5000 for
	 * five seconds, 30000 for thirty and 1000 for one.
	 */
	public static final int SyncDelay_5k = 1000 * 5; //同步Job，有新数据，但没同步到，5秒中后重做
	public static final int SyncDelay_30k = 1000 * 30; //同步Job，有新数据，但没同步到，30秒中后重做
	public static final int SyncDelay_1k = 1000; //同步Job， 立刻
	
	
}
