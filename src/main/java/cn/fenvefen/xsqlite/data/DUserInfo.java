/*
 * Keeps an in-memory cache of the user's settings (string key to string value, mirroring the
 * TUserSettings table) and of the user's spaces (team rows), both loaded from the local database
 * through GroupDB. The single instance is built lazily, and its constructor runs init, which loads
 * settings before spaces because the space query binds the cached ID setting. Typed getters parse
 * the cached strings and fall back to fixed defaults when a key is missing or does not parse.
 * Setters update the cache first and then persist the value, and clear wipes session state while
 * keeping a fixed set of device and alert preferences.
 */
package cn.fenvefen.xsqlite.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.fenvefen.xsqlite.Condition;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.model.MTeam;
import cn.fenvefen.xsqlite.model.PMUserSettings;
import cn.fenvefen.xsqlite.table.TUserSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DUserInfo {
	/**
	 * 是否含有v5.0数据
	 */
	public static String IS_HAVE_V5_DATA="is_have_v5_data";
	/**
	 * 首次打开程序
	 */
	public static String IS_FIRST_OPEN="is_first_open";
	/**
	 * 用户id
	 */
	public static String ID="id";
	/**
	 * 用户设备id
	 */
	public static String DEV_ID="dev_id";
	/**
	 * 用户设备id
	 */
	public static String USER_DEV_ID="login_id";
	/**
	 * 用户電子郵件
	 */
	public static String EMAIL="email";
	/**
	 * 用户账号
	 */
	public static String USERNAME="username";
	/**
	 * 用户密码
	 */
	public static String PASSWORD="password";
	/**
	 * 用户别名
	 */
	public static String NICKNAME="nickname";
	/**
	 * 用户头像
	 */
	public static String AVATAR="avatar";
	/**
	 * 用户介绍
	 */
	public static String INTRO="intro";
	/**
	 * 用户登录状态记录
	 */
	public static String LOGIN_STATUS="login_status";
	/**
	 * 用户登录的帐号类型
	 */
	public static String LOGIN_ACCOUNT_TYPE="login_account_type";
	/**
	 * 用户登录的帐号信息
	 */
	public static String OPEN_ACCOUNT_INFO="open_account_info";
	/**
	 * 用户主界面首选项设置
	 */
	public static String MAIN_INTERFACE_PREF="main_interface_pref";
	/**
	 * 时间线内部时间排序设置
	 */
	public static String TIME_LINE_ORDER="time_line_order";
	/**
	 * 提醒铃声设置
	 */
	public static String ALERT_RING="alert_ring";
	/**
	 * 提醒铃声类型设置
	 */
	public static String ALERT_RING_TYPE="alert_ring_type";
	/**
	 * 提醒震动设置
	 */
	public static String ALERT_VIBRATE="alert_vibrate";
	/**
	 * 提醒持续时间设置
	 */
	public static String ALERT_DURATION="alert_duration";
	/**
	 * 提醒Morning Arrange设置
	 */
	public static String ALERT_MORNING_ARRANGE="alert_morning_arrange";
	/**
	 * 提醒Night Review设置
	 */
	public static String ALERT_NIGHT_REVIEW="alert_night_review";
	/**
	 * 提醒Week Review设置
	 */
	public static String ALERT_WEEK_REVIEW="alert_week_review";
	/**
	 * Show abstract info in notification area
	 */
	public static String SHOW_ABSTRACT_NOTIF="show_abstract_notif";
	/**
	 * 访问控制-访问密码
	 */
	public static String ACCESS_PASSWORD="access_password";
	/**
	 * 服务器时间与本地的差异
	 */
	public static String TIME_DIF="time_dif";
	/**
	 * 数字表示NotSet
	 */
	public static final int CV_DIGITAL_NOTSET=-1;
	/**
	 * 字符串表示NotSet
	 */
	public static final String CV_STRING_NOTSET="";
	/**
	 * 登录状态-已登录
	 */
	public static final int CV_LOGIN_STATUS_IN=0;
	/**
	 * 登录状态-未登录
	 */
	public static final int CV_LOGIN_STATUS_OUT=1;
	/**
	 * Token
	 */
	public static String TOKEN="token";
	/**
	 * 登录的帐号类型-本地帐号
	 */
	public static final int CV_LOGIN_ACCOUNT_TYPE_LOCAL=-1;
	/**
	 * 登录的帐号类型-豆瓣帐号
	 */
	public static final int CV_LOGIN_ACCOUNT_TYPE_DOUBAN=0;
	/**
	 * 登录的帐号类型-新浪帐号
	 */
	public static final int CV_LOGIN_ACCOUNT_TYPE_WEIBO=1;
	/**
	 * 登录的帐号类型-QQ帐号
	 */
	public static final int CV_LOGIN_ACCOUNT_TYPE_QQ=2;
	/**
	 * 主界面首选项设置值-四象限
	 */
	public static final int CV_MAIN_FACE_FOURDIM=0;
	/**
	 * 主界面首选项设置值-时间线
	 */
	public static final int CV_MAIN_FACE_TIMELINE=1;
	/**
	 * 时间线排序-正序
	 */
	public static final int CV_TIME_LINE_ORDER_ASC=0;
	/**
	 * 时间线排序-反序
	 */
	public static final int CV_TIME_LINE_ORDER_DESC=1;
	/**
	 * 某些为整型值为布尔型的字段的布尔值-False
	 */
	public static final int CV_INT_FALSE=0;
	/**
	 * 某些为整型值为布尔型的字段的布尔值-True
	 */
	public static final int CV_INT_TRUE=1;
	/**
	 * 提醒设置-Closed
	 */
	public static final int CV_REGULAR_ALERT_CLOSED=-2;
	/**
	 * 私有化加载初始化
	 */
	private static class SingletonHolder { 
		/**
		 * The holder class is initialised on the first getInstance call, which the JVM does once,
		 * so the constructor and its database reads run then, on whichever thread calls first.
		 */
		static final DUserInfo INSTANCE = new DUserInfo(); 
	} 
	/**
	 * 获取当前私有化实例
	 */
	public static DUserInfo getInstance() { return SingletonHolder.INSTANCE; } 
	/**
	 * 认证过期时段
	 */
	private static final long TokenValidPeriod=1*24*60*60*1000;
	/**
	 * Values are always stored as text. updateUserInfo also locks this map while clearing and
	 * refilling it, and a synchronizedMap's own methods lock on the map itself, so single get and
	 * put calls wait until the refill ends.
	 */
	private final static Map<String,String> settings=Collections.synchronizedMap(new HashMap<String,String>());
	/**
	 * Each entry maps a column name to its string value for one team row, in query order (type
	 * ascending, then sequence descending). It is a plain ArrayList, guarded only by the
	 * synchronized(spaces) blocks in this class.
	 */
	private final static ArrayList<Map<String,String>> spaces=new ArrayList<Map<String,String>>();
	/**
	 * Set only by setCurSpace, to an id present in spaces, or by updateTeamInfo, which falls back
	 * to the private space id or "" when the previous id is no longer loaded.
	 */
	private static String curSpaceId=null;
	/**
	 * True after a team refresh finishes without an exception, whether or not rows were found;
	 * clear sets it false.
	 */
	private static boolean spaceInfoUpdated=true;
	private static boolean pushTagSetOk=false;
	private static boolean pushTagDelOk=false;
	/**
	 * 最后一次访问API更新Token
	 */
	private static long lastRefreshToken=0;
	public static String WeixinOrderId="";
	/**
	 * 检查用户信息完整度
	 */
	public boolean isUserInfoNormal(){
		boolean result=false;
		if(settings!=null&&spaces.size()>0){
			if(settings.containsKey(DUserInfo.IS_HAVE_V5_DATA)
			&&settings.containsKey(DUserInfo.IS_FIRST_OPEN)
			&&settings.containsKey(DUserInfo.EMAIL)
			&&settings.containsKey(DUserInfo.LOGIN_STATUS)){
				result=true;
			}
		}
		return result;
	}
	/**
	 * 获取用户ID
	 */
	public long getUserIdAsLong() {
		// Returns the parsed ID only when the login status is exactly 0; for example, a status of
		// "0" with an ID of "123" gives 123. A missing or non-numeric ID gives -1.
		long tempId=-1;
		if(getLoginStatus()==CV_LOGIN_STATUS_IN){
			try{
				tempId=Long.parseLong(settings.get(DUserInfo.ID));
			}catch(Exception e1){
				tempId=-1;
			}
		}else{
			tempId=-1;
		}
		return tempId;
	}
	/**
	 * 获取用户ID
	 */
	public String getUserIdAsStr() {
		// Returns the raw ID text, which may be null if the key is missing, and null whenever the
		// status is not exactly 0.
		return (getLoginStatus()==CV_LOGIN_STATUS_IN ? settings.get(DUserInfo.ID) : null);
	}
	/**
	 * 获取用户之前的ID
	 */
	public long getPreUserIdAsLong() {
		// Reads ID regardless of login status. Since clear removes ID from both the cache and the
		// table, this returns -1 after a clear.
		long tempId=-1;
		try{
			tempId=Long.parseLong(settings.get(DUserInfo.ID));
		}catch(Exception e1){
			tempId=-1;
		}
		return tempId;
	}
	/**
	 * 获取与服务器之间的时间差异
	 */
	public long getTimeDiff() {
		// A missing or non-numeric value yields 0, meaning no offset.
		long timeDiff=0;
		if(settings.containsKey(DUserInfo.TIME_DIF)){
			try{
				timeDiff=Long.parseLong(settings.get(DUserInfo.TIME_DIF));
			}catch(Exception e){
				timeDiff=0;
			}
		}
		return timeDiff;
	}
	/**
	 * 获取用户登录状态
	 */
	public int getLoginStatus() {
		// A missing key makes parseInt(null) throw, so the result falls back to 1 (logged out);
		// any other parsed integer is returned as-is.
		int status=DUserInfo.CV_LOGIN_STATUS_OUT;
		try{
			status=Integer.parseInt(settings.get(DUserInfo.LOGIN_STATUS));
		}catch(Exception e1){
			status=DUserInfo.CV_LOGIN_STATUS_OUT;
		}
		return status;
	}
	/**
	 * 是否已经登录
	 */
	public boolean isLogin(){
		// Any status other than 1 counts here, so a stored 2 reads as logged in even though
		// getUserIdAsLong and getUserIdAsStr accept only 0.
		return getLoginStatus()!=DUserInfo.CV_LOGIN_STATUS_OUT;
	}
	/**
	 * 获取主界面首选项值
	 */
	public int getMainFacePref() {
		// Defaults to 0 when the key is absent or not an integer.
		int mainFace=DUserInfo.CV_MAIN_FACE_FOURDIM;
		if(settings.containsKey(DUserInfo.MAIN_INTERFACE_PREF)){
			try{
				mainFace=Integer.parseInt(settings.get(DUserInfo.MAIN_INTERFACE_PREF));
			}catch(Exception e){
				mainFace=DUserInfo.CV_MAIN_FACE_FOURDIM;
			}
		}
		return mainFace;
	}
	/**
	 * 获取时间线内部时间排序方式
	 */
	public int getTimeLineOrder() {
		int order=DUserInfo.CV_TIME_LINE_ORDER_ASC;
		if(settings.containsKey(DUserInfo.TIME_LINE_ORDER)){
			try{
				order=Integer.parseInt(settings.get(DUserInfo.TIME_LINE_ORDER));
			}catch(Exception e){
				order=DUserInfo.CV_TIME_LINE_ORDER_ASC;
			}
		}
		return order;
	}
	/**
	 * 获取提醒铃声路径
	 */
	public String getAlertRingPath() {
		// Returns the value stored under ALERT_RING_TYPE, or the system default alarm URI as text
		// when that value is null or empty.
		String ringName=null;
		if(settings.containsKey(DUserInfo.ALERT_RING_TYPE)){
			ringName=settings.get(DUserInfo.ALERT_RING_TYPE);
		}
		if(TextUtils.isEmpty(ringName)){
			ringName=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
		}
		return ringName;
	}
	/**
	 * 获取用户每天计划时间
	 */
	public long getDayPlanTime() {
		// The containsKey check sits inside the try, so both a missing key and unparsable text
		// leave the default of 510.
		long result=510;
		try {
			if(settings.containsKey(DUserInfo.ALERT_MORNING_ARRANGE)){
				result=Long.parseLong(settings.get(DUserInfo.ALERT_MORNING_ARRANGE));
			}
		} catch (Exception e) {
			result=510;
		}
		return result;
	}
	/**
	 * 获取用户每天回顾时间
	 */
	public long getDayReviewTime() {
		// Same pattern as getDayPlanTime, with a default of 1350.
		long result=1350;
		try {
			if(settings.containsKey(DUserInfo.ALERT_NIGHT_REVIEW)){
				result=Long.parseLong(settings.get(DUserInfo.ALERT_NIGHT_REVIEW));
			}
		} catch (Exception e) {
			result=1350;
		}
		return result;
	}
	
	/**
	 * 获取用户每周回顾时间
	 */
	public long getWeekReviewTime() {
		// Defaults to -2 (CV_REGULAR_ALERT_CLOSED) when the key is absent or unparsable.
		long result=CV_REGULAR_ALERT_CLOSED;
		try{
			if(settings.containsKey(DUserInfo.ALERT_WEEK_REVIEW)){
				result=Long.parseLong(settings.get(DUserInfo.ALERT_WEEK_REVIEW));
			}
		}catch(Exception e){
			result=CV_REGULAR_ALERT_CLOSED;
		}
		return result;
	}
	
	/**
	 * 获取用户PASSWORD类型设置值
	 */
	public String getPassword() {
		String result = settings.get(DUserInfo.PASSWORD);
		return result;
	}	
	
	/**
	 * 设置用户PASSWORD类型设置值
	 */
	public void setPassword(String password) {
		// The cache is updated before the write. Persisting looks up the row whose id column is
		// PASSWORD, then adds a new row if none exists or updates the value in place.
		settings.put(DUserInfo.PASSWORD, password); 
		PMUserSettings ps=new PMUserSettings();
		Condition c=new Condition();
		c.rawAdd(TUserSettings.Field_Id, PASSWORD);
		Map<String,String> rs=ps.find(c);
		if(rs==null){
			ps.setData(TUserSettings.Field_Id, PASSWORD).setData(TUserSettings.Field_Value, password).add();
		}else{
			ps.setData(TUserSettings.Field_Value, password).update(c);
		}
	}
	
	/**
	 * 直接设置用户PASSWORD类型设置值
	 */
	public void rawSetPassword(String password) {
		// Goes through rawSet, which writes with one replace call instead of a lookup followed by
		// add or update.
		rawSet(PASSWORD, password);
	}		
	/**
	 * 是否应该刷新Token
	 */
	public boolean isTokenShouldRefresh(){
		// The window is 1*24*60*60*1000 = 86,400,000 ms. lastRefreshToken starts at 0 and is reset
		// to 0 by clear, so the first check after start-up or a clear returns true.
		return System.currentTimeMillis()-lastRefreshToken>=TokenValidPeriod;
	}
	/**
	 * 获取用户布尔型整型值设置值
	 */
	public boolean getAsBoolean(String key){
		return getAsBoolean(key,true);
	}
	
	/**
	 * 获取用户布尔型整型值设置值
	 */
	public boolean getAsBoolean(String key, boolean defaultVal) {
		// A stored 1 gives true and any other integer gives false, so "0" and "2" both give false.
		// A missing key or non-integer text gives defaultVal.
		boolean value=defaultVal;
		try{
			if(settings.containsKey(key)){
				int temp=Integer.parseInt(settings.get(key));
				if(temp==DUserInfo.CV_INT_TRUE){
					value=true;
				}else{
					value=false;
				}
			}
		}catch(Exception e){
			value=defaultVal;
		}
		return value;
		
	}
	
	/**
	 * 获取用户长整型设置值
	 */
	public long getAsLong(String key) {
		// A stored "-1" and a missing key both return -1, so callers cannot tell them apart.
		long result=DUserInfo.CV_DIGITAL_NOTSET;
		try{
			if(settings.containsKey(key)){
				result=Long.parseLong(settings.get(key));
			}
		}catch(Exception e){
			result=DUserInfo.CV_DIGITAL_NOTSET;
		}
		return result;
	}
	
	/**
	 * 获取用户整型值设置值
	 */
	public int getAsInt(String key) {
		int result=DUserInfo.CV_DIGITAL_NOTSET;
		try{
			if(settings.containsKey(key)){
				result=Integer.parseInt(settings.get(key));
			}
		}catch(Exception e){
			result=DUserInfo.CV_DIGITAL_NOTSET;
		}
		return result;
	}
	
	/**
	 * 获取用户字符串类型设置值
	 */
	public String getAsStr(String key) {
		// Returns null when the key is absent.
		String result=settings.get(key);
		return result;
	}
	
	/**
	 * 设置用户其他类型设置值
	 */
	public long set(String key,Object value) {
		// The cache holds String.valueOf(value), so a null value is cached as the text "null".
		// Writing TOKEN also restarts the refresh window checked by isTokenShouldRefresh.
		settings.put(key, String.valueOf(value));
		if(key.equals(TOKEN)){
			lastRefreshToken=System.currentTimeMillis();
		}
		PMUserSettings ps=new PMUserSettings();
		Condition c=new Condition();
		c.rawAdd(TUserSettings.Field_Id, key);
		Map<String,String> rs=ps.find(c);
		// Returns whatever add or update returns, chosen by whether a row with this id already
		// existed.
		return (rs==null ? ps.setData(TUserSettings.Field_Id, key).setData(TUserSettings.Field_Value, value).add() 
				: ps.setData(TUserSettings.Field_Value, value).update(c));
	}
	
	/**
	 * 设置用户其他类型设置值
	 */
	public long rawSet(String key,Object value) {
		// Same cache and token handling as set, but persists both columns as strings through a
		// single GroupDB.replace call.
		settings.put(key, String.valueOf(value));
		if(key.equals(TOKEN)){
			lastRefreshToken=System.currentTimeMillis();
		}
		ContentValues cv=new ContentValues();
		cv.put(TUserSettings.Field_Id, key);
		cv.put(TUserSettings.Field_Value, String.valueOf(value));
		return GroupDB.getInstance().replace(TUserSettings.Table_Name, cv);
	}
	
	/**
	 * 获取所有空间信息
	 */
	public ArrayList<Map<String,String>> getSpaceList() {
		// Returns the shared list itself, so iterating it is not covered by the synchronized
		// blocks used here.
		return spaces;
	}
	
	/**
	 * 获取用户给定空间id的空间信息
	 */
	public Map<String,String> getSpace(String spaceId) {
		// A null or empty id returns null. Cached spaces are searched first; if none matches,
		// MTeam.find looks up the id directly, which can return a team that the space query
		// excludes by status or user mapping.
		Map<String,String> result=null;
		if(!TextUtils.isEmpty(spaceId)){
			if(spaces!=null){
				synchronized(spaces){
				for(int i=0;i<spaces.size();i++){
					if(spaces.get(i).get("id").equals(spaceId)){
						result=spaces.get(i);
						break;
					}
				}
				}
			}
			if(result==null){
				MTeam mTeam=new MTeam();
				Condition c=new Condition();
				c.rawAdd("id", spaceId);
				result=mTeam.find(c);
			}
		}
		return result;
	}
	
	/**
	 * 获取用户当前空间id
	 */
	public String getCurSpaceId() {
		return curSpaceId;
	}
	
	/**
	 * 获取用户当前空间id
	 */
	public long getCurSpaceIdAsLong() {
		// Returns 0 when no current space is set or the id does not parse.
		long tempId=0;
		if(!TextUtils.isEmpty(curSpaceId)){
			try{
				tempId=Integer.parseInt(curSpaceId);
			}catch(Exception e1){
				tempId=0;
			}
		}
		return tempId;
	}
	
	/**
	 * 获取用户私有空间信息
	 */
	public Map<String,String> getPrivateSpace() {
		// Returns the first cached row whose type is "1", or null when no such row is loaded.
		Map<String,String> result=null;
		if(spaces!=null){
			synchronized(spaces){
			for(int i=0;i<spaces.size();i++){
				if(spaces.get(i).get("type").equals("1")){
					result=spaces.get(i);
					break;
				}
			}
			}
		}
		return result;
	}
	
	/**
	 * 获取用户私有空间id
	 */
	public String getPrivateSpaceId() {
		String result=null;
		Map<String,String> spaceInfo=getPrivateSpace();
		if(spaceInfo!=null) result=spaceInfo.get("id");
		return result;
	}
	
	/**
	 * 获取用户私有空间id
	 */
	public long getPrivateSpaceIdAsLong() {
		// Returns -1 when there is no private space or its id is not numeric.
		long result=-1;
		Map<String,String> spaceInfo=getPrivateSpace();
		if(spaceInfo!=null){
			try {
				result=Long.parseLong(spaceInfo.get("id"));
			} catch (Exception e) {
				result=-1;		
			}
		}
		return result;
	}
	
	/**
	 * 获取用户当前空间信息
	 */
	public Map<String,String> getCurSpace() {
		// Returns null when no current id is set or it matches no loaded space.
		Map<String,String> result=null;
		if((spaces!=null)&&!TextUtils.isEmpty(curSpaceId)){
			synchronized(spaces){
			for(int i=0;i<spaces.size();i++){
				if(spaces.get(i).get("id").equals(curSpaceId)){
					result=spaces.get(i);
					break;
				}
			}
			}
		}
		return result;
	}
	
	/**
	 * 设置当前空间
	 */
	public void setCurSpace(String spaceId) {
		// Ids that are not in the loaded list are ignored, so curSpaceId keeps its previous value.
		if(spaces!=null&&!TextUtils.isEmpty(spaceId)){
			synchronized(spaces){
			for(int i=0;i<spaces.size();i++){
				if(spaces.get(i).get("id").equals(spaceId)){
					curSpaceId=spaceId;
					break;
				}
			}
			}
		}
	}
	
	/**
	 * 初始化用户信息与空间信息
	 */
	private DUserInfo(){
		// Runs the synchronous loads of init inside the holder's one-time initialisation.
		init();
	}
	/**
	 * 初始化所有信息
	 */
	public void init(){
		// Settings must load first because updateTeamInfo binds settings.get(ID) as the user id.
		updateUserInfo(false);
		updateTeamInfo(false);
	}
	/**
	 * 清除当前所有信息
	 */
	public void clear(){
		// Memory is reset first, then the table is re-read. Rows with the listed keys are copied
		// back into the cache, and every other row (including ID, LOGIN_STATUS, TOKEN and
		// PASSWORD) is deleted, so getLoginStatus reports logged out afterwards.
		settings.clear();
		spaces.clear();
		curSpaceId=null;
		spaceInfoUpdated=false;
		pushTagSetOk=false;
		pushTagDelOk=false;
		lastRefreshToken=0;
		Cursor userCur=null;
		try{
			userCur=GroupDB.getInstance().rawQuery("select * from "+TUserSettings.Table_Name, null);
			// On an empty table moveToFirst is false, so nothing is restored or deleted.
			if(userCur.moveToFirst()&&userCur.getCount()>0){
				do{
					String key=userCur.getString(userCur.getColumnIndex(TUserSettings.Field_Id));
					if(key.equals(DEV_ID)
					 ||key.equals(IS_FIRST_OPEN)
					 ||key.equals(ALERT_MORNING_ARRANGE)
					 ||key.equals(ALERT_NIGHT_REVIEW)
					 ||key.equals(ALERT_RING)
					 ||key.equals(ALERT_RING_TYPE)
					 ||key.equals(ALERT_VIBRATE)
					 ||key.equals(ALERT_WEEK_REVIEW)
					 ||key.equals(MAIN_INTERFACE_PREF)
					 ||key.equals(TIME_DIF)
					 ||key.equals(SHOW_ABSTRACT_NOTIF)){
						settings.put(key, userCur.getString(userCur.getColumnIndex(TUserSettings.Field_Value)));
					}else{
						GroupDB.getInstance().delete(TUserSettings.Table_Name, TUserSettings.Field_Id+"=?", new String[]{key});
					}
				}while(userCur.moveToNext());
			}
		}finally{
			if(userCur!=null) userCur.close();
		}
	}
	/**
	 * 更新用户信息
	 * @param isAsync
	 */
	public void updateUserInfo(boolean isAsync){
		// With isAsync the same method runs with false on an AsyncTask background thread. The call
		// returns at once, and no completion is reported to the caller.
		if(isAsync){
			AsyncTask updateUserInforAsync=new AsyncTask(){
				@Override
				protected Object doInBackground(Object... params) {
					updateUserInfo(false);
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
				}
			};
			updateUserInforAsync.execute();
		}else{
			Cursor userCur=null;
			try{
				userCur=GroupDB.getInstance().rawQuery("select * from "+TUserSettings.Table_Name, null);
				if(userCur.moveToFirst()&&userCur.getCount()>0){
					// The clear and refill happen only when at least one row exists, so an empty
					// table leaves the previous cached values in place.
					synchronized(settings){
					settings.clear();
					do{
						settings.put(userCur.getString(userCur.getColumnIndex(TUserSettings.Field_Id)), userCur.getString(userCur.getColumnIndex(TUserSettings.Field_Value)));
					}while(userCur.moveToNext());
					}
				}
			}catch(Exception e1){
				// Database errors are logged and not rethrown.
				Log.e("DB", "init user info error:"+e1.toString());
			}finally{
				if(userCur!=null) userCur.close();
			}
		}
	}
	/**
	 * 更新空间信息
	 * @param isAsync
	 */
	public void updateTeamInfo(boolean isAsync){
		if(isAsync){
			AsyncTask updateTeamInfoAsync=new AsyncTask(){
				@Override
				protected Object doInBackground(Object... params) {
					updateTeamInfo(false);
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
				}
			};
			updateTeamInfoAsync.execute();
		}else{
			try{
				// Selects teams with status '0' or '2' that the user maps to with status '0',
				// keeping only the team columns.
				String sqlSpace="(select * "
						+" from team where status in ('0','2')) as S";
				String sqlSpaceUser="(select team_id,sequence"
						+" from team_user_map"
						+" where user_id=?"
						+" and status='0') as U";
				String sqlSU="select S.* from ("+sqlSpace+" inner join "+sqlSpaceUser+" on S.id=U.team_id) order by type asc, sequence desc";
				Cursor curTeam=null;
				try{
					// If ID is missing, String.valueOf binds the text "null" as the user id.
					curTeam=GroupDB.getInstance().rawQuery(sqlSU,new String[]{String.valueOf(settings.get(ID))});
					String privateSpaceId="";
					boolean curSpaceIdOk=false;
					// When no rows come back, spaces and curSpaceId keep their previous contents.
					if(curTeam.moveToFirst()&&curTeam.getCount()>0){
						synchronized(spaces){
						spaces.clear();
						do{
							HashMap<String,String> teamItem=new HashMap<String,String>();
							for(int i=0;i<curTeam.getColumnCount();i++){
								teamItem.put(curTeam.getColumnName(i),curTeam.getString(i));
							}
							// The current id is kept if its team is still present. Otherwise it
							// becomes the id of the last type "1" row seen, which may differ from
							// the first one that getPrivateSpace returns, or "" if no such row
							// exists.
							if(!TextUtils.isEmpty(curSpaceId)&&teamItem.get("id").equals(curSpaceId)){
								curSpaceIdOk=true;
							}
							if(teamItem.get("type").equals("1")){
								privateSpaceId=teamItem.get("id");
							}
							spaces.add(teamItem);
						}while(curTeam.moveToNext());
						if(!curSpaceIdOk) 
							curSpaceId=privateSpaceId;
						}
					}
				}finally{
					if(curTeam!=null) curTeam.close();
				}
				// Reached even when the query returned no rows; an exception skips it and leaves
				// the flag unchanged.
				spaceInfoUpdated=true;
			}catch(Exception e){
				Log.e("DB", "init team info error:"+e.toString());
			}
		}
	}
	
	/**
	 * 设置空间信息更新状态
	 * @param status
	 */
	public void setSpaceInfoUpdated(boolean status){
		spaceInfoUpdated=status;
	}
	
	/**
	 * 空间信息是否已经更新
	 */
	public boolean isSpaceInfoUpdated(){
		return spaceInfoUpdated;
	}
	
	/**
	 * 返回Push的Tag状态
	 */
	public boolean getPushTagStatus(){
		// Returns true only when both the set step and the delete step are marked successful.
		return (pushTagSetOk&&pushTagDelOk);
	}
	
	/**
	 * 设置Push的Tag状态
	 * @param setStatus
	 * @param delStatus
	 */
	public void setPushTagStatus(boolean setStatus,boolean delStatus){
		// Overwrites both flags at once; the two methods below change just one.
		pushTagSetOk=setStatus;
		pushTagDelOk=delStatus;
	}
	
	/**
	 * 设置Push的Tag设置状态
	 * @param status
	 */
	public void setPushTagSetStatus(boolean status){
		pushTagSetOk=status;
	}
	
	/**
	 * 设置Push的Tag删除状态
	 * @param status
	 */
	public void setPushTagDelStatus(boolean status){
		pushTagDelOk=status;
	}
}
