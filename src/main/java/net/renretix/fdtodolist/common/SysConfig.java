/*
 * Fixed settings: timeline page sizes, relative folder and file names, caps on text field length,
 * default alert times and duration, and a row capacity.
 */
package net.renretix.fdtodolist.common;

//配置文件
public class SysConfig {
	public static final int TimeLine_MaxRowNumOnceLoad = 50; //一页最多的条数
	public static final int TimeLine_MinRowNumOnceLoad = 20; //一页最少的条数
	
	/**
	 * Folder values end in "/" so they can be joined by plain concatenation; for example, FileRoot
	 * + ImgFolder gives "gxtodo/img/".
	 */
	public static final String FileRoot = "gxtodo/"; //文件全放根目录
	public static final String ImgFolder = "img/"; //UGC的图片
	
	public static final String ApkupdatePath = "apk_update/"; // apk升级所用的目录结构
	
	public static final String BackUpFolder = "backup/"; //备份的目录
	
	public static final String CrashInfo = "log/"; //崩溃的日志
	
	/**
	 * These two are bare file names and, per their notes, must not contain a subfolder.
	 */
	public static final String UCShareImgAchieve = "achieve_share.jpg"; //成果分享时，用到的图片名, 注意不允许存在子目录
	public static final String UCShareImgRec = "rec_share.jpg"; //推荐的分享图片名, 注意不允许存在子目录
	
	public static final int MaxTitle_Length = 500; //文本框中 Todo标题的最大字符数 (包括换行符，空格等)
	public static final int MaxContent_Length = 1000;//文本框中 UGC内容的最大字符数
	public static final int MaxName_Length = 100;//文本框中 人名的字符数
	
	/**
	 * Units follow the names: the alert times are in minutes and the duration is in seconds.
	 */
	public static final int Default_DayPlanAlertTimeInMin = 510;
	public static final int Default_DayReviewAlertTimeInMin = 1350;  
	public static final int Default_WeekendReviewAlertTimeInMin = 1350;//周末
	public static final int Default_AlertDuration_InSec = 30; 
	
	public static final int MaxSpaceCapacity_Length = 3; //一行Space的最大容量
}
