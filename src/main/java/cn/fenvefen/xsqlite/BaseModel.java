/*
 * Base model for one SQLite table: callers stage column values with setData, then call add,
 * addOrReplace or update, or pass ContentValues straight to insert, replace, update or delete.
 * Reads use options set by field, group, order and limit; each query consumes them and clears
 * them. Every database call synchronizes on GroupDB.DbLock. When isSync is true, insert,
 * bulkInsert, update and delete run in a transaction and report each affected key to pRecord.
 * Inserts and replaces fill a missing generated uid and the created_at, updated_at, user_id and
 * team_id columns according to baseTable's flags. Async reads run as AsyncTasks and hand results
 * to dbAsynRecv.
 */
package cn.fenvefen.xsqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.core.data.HashUtil;
import cn.fenvefen.xsqlite.data.DUserInfo;

import java.lang.reflect.Field;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements DbAsynRecv with empty handlers, so async results are dropped unless setAsynRecv
 * points elsewhere or a subclass overrides the handlers.
 */
public class BaseModel implements DbAsynRecv{

	public final static String DBLogTag = "DB";

	/**
	 * Every query and write dereferences this helper, so setDb must run before any other call.
	 */
	public BaseDBHelper db;//db object

	/**
	 * When non-null and isSync is true, writes report the keys of changed rows here inside the
	 * same transaction; null skips the reporting.
	 */
	public XMRecord pRecord = null;

	/**
	 * Passed with every pRecord call, and written as team_id when baseTable.hasTeam is 1 and the
	 * values carry no team_id.
	 */
	public long teamId = 0L;

	/**
	 * False takes the plain path: no transaction and no pRecord reporting.
	 */
	public boolean isSync = true;//是否需要同步

	/**
	 * Read through getTableName by queries, updates, deletes and inserts; replace writes to
	 * baseTable.Table_Name instead, and the non-sync bulkInsert reads this field directly.
	 */
	protected String tableName = "";//表名

	/**
	 * Values staged by setData; getUID reads its key parts from here rather than from the
	 * ContentValues passed to insert or replace, so composite keys resolve only from values staged
	 * here.
	 */
	private ContentValues rs = new ContentValues();//装载业务;

	/**
	 * Pending query options: the next find, select or selectNoLock uses them and then sets all
	 * four back to null.
	 */
	public String[] fieldList;
	public String groupStr;
	public String orderStr;
	public String limitStr;

	/**
	 * Field_Id names the key column, and the value "uid" turns on generated keys; Table_ID selects
	 * the getUID recipe and is passed to pRecord; hasCreate, hasUpdate, hasUser and hasTeam equal
	 * to 1 enable the automatic columns. Insert, replace and getUID dereference it without a null
	 * check.
	 */
	public BaseTable baseTable;

	/**
	 * Static, so one list is shared by every instance and subclass; initPrivateList fills it only
	 * once.
	 */
	public static List privateList;

	/**
	 * Starts as this model, whose handlers do nothing.
	 */
	protected DbAsynRecv dbAsynRecv = this;

	public void setAsynRecv(DbAsynRecv dbRecv)
	{
		this.dbAsynRecv = dbRecv;
	}

	public void setSync(boolean b){
		isSync = b;
	}

	/**
	 * String.valueOf stores a null value as the text "null"; returns this so calls can be chained.
	 */
	public BaseModel setData(String key,Object value){
		rs.put(key, String.valueOf(value));
		return this;
	}

	/**
	 * Staged values are discarded after the call even when the insert fails and returns -1.
	 */
	public long add(){

		long ret = 0;
		if(rs!=null) ret =  insert(rs);

		rs = new ContentValues();

		return ret;
	}

	/**
	 * Goes through replace, so no pRecord reporting happens whatever isSync is.
	 */
	public long addOrReplace(){

		long ret = 0;
		if(rs!=null) ret =  replace(rs);

		rs = new ContentValues();

		return ret;
	}

	public long update(Condition c){

		long ret = 0;
		if(rs!=null) ret = update(rs, c);


		rs = new ContentValues();

		return ret;
	}

	/**
	 * Leaves db, baseTable and tableName unset; they must be assigned before any query or write.
	 */
	public BaseModel(){

	}

	/**
	 * Keeps the fields the model's class declares itself, minus any whose name matches a public
	 * field, including inherited public fields. Example: declared {a private, b public} leaves
	 * [a]. Because privateList is static and only filled while null, the first class to call this
	 * decides the list for all later classes. List order follows HashMap iteration.
	 */
	public void initPrivateList(BaseModel model)
	{
		//获取所有属性
		if(privateList==null){//first

			// 获取所有字段(private)
	        Field[] private_fields = model.getClass().getDeclaredFields();
	        // 获取public字段
	        Field[] public_fields  = model.getClass().getFields();
	        // 去除public字段
	        Map<String, Field> map = new HashMap<String, Field>();
	        for (int i = 0; i < private_fields.length; i++) {
	            Field field = private_fields[i];
	            map.put(field.getName(), field);
	        }
	        for (int i = 0; i < public_fields.length; i++) {
	            Field field = public_fields[i];
	            map.remove(field.getName());
	        }
	        // 仅获取private字段
	        List<Field> priList = new ArrayList<Field>(map.size());
	        Set<Map.Entry<String, Field>> sets = map.entrySet();
	        for (Iterator<Map.Entry<String, Field>> iterator = sets.iterator(); iterator.hasNext();) {
	            Map.Entry<String, Field> entry = iterator.next();
	            priList.add(entry.getValue());
	        }

			privateList = priList;
		}
	}

	/**
	 * The builder setters only store a value and return this; nothing is checked until the next
	 * query uses it.
	 */
	public BaseModel limit(String value)
	{
		limitStr = value;

		return  this;
	}

	public BaseModel group(String value)
	{
		groupStr = value;

		return  this;
	}

	public BaseModel order(String value)
	{
		orderStr = value;

		return  this;
	}

	public BaseModel field(String[] value)
	{
		fieldList = value;

		return  this;
	}

	public int update(ContentValues values, Condition c){

		int num = 0;
		String whereStr = "";
		String[] agrcList = null;

		// getRealWhere fills whereStr and agrcList on the condition; both are read right after.
		c.getRealWhere();
		whereStr = c.whereStr;
		agrcList = c.agrcList;

		//加上updated_at updateTime
		if ((((BaseTable)baseTable).hasUpdate == 1)&&!hasSet(values, "updated_at")) {
			// Local time formatted to seconds, for example yyyy-MM-dd HH:mm:ss filled from the
			// current clock.
			values.put("updated_at",   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
		}

		if(!isSync){
			synchronized(GroupDB.DbLock){
                num = db.update(getTableName(), values, whereStr,agrcList);
            }
		}
		else
		{
			List<Map<String, String>> pList = null;

			synchronized(GroupDB.DbLock){

				//查询条件选项
				if ((baseTable != null)&&(pRecord!=null)) {
					// Keys are collected before the update, while the condition still matches the
					// rows. field() replaces only fieldList, so any pending group, order or limit
					// also shapes this lookup, and selectNoLock then clears them all.
					pList = this.field(new String[] { ((BaseTable)baseTable).Field_Id }).selectNoLock(c);
				}
				else
				{
					pList = null;
				}

				db.getRawDb().beginTransaction();

				// Any exception sets the count to 0, and endTransaction without
				// setTransactionSuccessful rolls back both the update and the reports.
				try{
					num = db.update(getTableName(), values, whereStr,agrcList);

					// Reports each matched key once, and only if the update changed at least one
					// row.
					if ((num > 0)&& (pList != null) && (pRecord != null)) {
						for (int ia = 0; ia < pList.size(); ia++) {
							pRecord.r_update(teamId, ((BaseTable)baseTable).Table_ID,
									(String)((Map)pList.get(ia)).get(((BaseTable)baseTable).Field_Id));
						}
					}

					db.getRawDb().setTransactionSuccessful();
				}catch(Exception e){
					num = 0;
				}finally{
					db.getRawDb().endTransaction();
				}
			}
		}

		return num;
	}

	public boolean hasSet(ContentValues value, String key)
	{
		// getAsString turns non-string values into text; an absent key, null or "" counts as
		// unset.
		String v = value.getAsString(key);
		if(!TextUtils.isEmpty(v))
			return true;
		else
			return false;
	}

	public boolean hasSet(String key)
	{
		// Checks the staged values rather than a passed set; a null rs reports false.
		if( rs!=null)
		{
			String v = rs.getAsString(key);
			if((v!=null)&&(v!=""))
				return true;
			else
				return false;
		}else{
			return false;
		}
	}

	/**
	 * For uid tables the key is generated here, before insert, so it can be returned; other tables
	 * return the row id as text, for example 42 gives "42". A row id of 0 or below, or a failed
	 * insert, returns null.
	 */
	public String insert_back_uid( ContentValues values){

		String ret_uid = null;

		if(((BaseTable)baseTable).Field_Id.equals("uid"))
		{
			//判断是否包含id
			ret_uid = values.getAsString(((BaseTable)baseTable).Field_Id);
			if (TextUtils.isEmpty(ret_uid)) {
				ret_uid = this.getUID();
				values.put(((BaseTable)baseTable).Field_Id, ret_uid);
			}
		}

		long row_id = insert(values);

		if(row_id<=0){
			ret_uid = null;
		}
		else
		{
			if(ret_uid==null) ret_uid = "" + row_id;
		}

		return ret_uid;
	}

	/**
	 * Fills the automatic columns, then writes either directly or, when isSync is true, inside a
	 * transaction that also reports the new key to pRecord. Returns the row id, or -1 when the
	 * synced path catches an exception.
	 */
	public long insert(ContentValues values) {

		long rddb = -1L;
		if(((BaseTable)baseTable).Field_Id.equals("uid") &&
				(!hasSet(values, ((BaseTable)baseTable).Field_Id))) {
				// getUID can throw NullPointerException for composite-key tables whose parts are
				// not staged in rs; it is thrown before the lock is taken and reaches the caller.
				values.put(((BaseTable)baseTable).Field_Id, this.getUID());
			}


		if ((((BaseTable)baseTable).hasCreate == 1)&&(!hasSet(values, "created_at"))) {
			values.put("created_at",  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
		}

		//加上updated_at updateTime
		if ((((BaseTable)baseTable).hasUpdate == 1)&&(!hasSet(values, "updated_at"))) {
			values.put("updated_at",  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
		}

		//加上user_id
		if ((((BaseTable)baseTable).hasUser == 1)&&(!hasSet(values, "user_id"))) {
			values.put("user_id", DUserInfo.getInstance().getUserIdAsStr());
		}

		//加上team_id
		if ((((BaseTable)baseTable).hasTeam == 1)&&(!hasSet(values, "team_id"))) {
			// Stored as a long, unlike user_id, which is stored as text.
			values.put("team_id", teamId);
		}

		if (!this.isSync) {
			synchronized (GroupDB.DbLock) {
				rddb = this.db.insert(getTableName(), values);
				// Plain path: the helper's result is returned as is.
				return rddb;
			}
		}

		synchronized (GroupDB.DbLock) {
			this.db.getRawDb().beginTransaction();
			try {
				rddb = this.db.insert(getTableName(), values);

				// For uid tables the reported key is the generated uid; otherwise it is whatever
				// the values hold under Field_Id.
				if ((rddb >= 0L)&&(baseTable != null)&&(pRecord != null))
					this.pRecord.r_add(teamId, ((BaseTable)baseTable).Table_ID,
							values.getAsString(((BaseTable)baseTable).Field_Id));

				this.db.getRawDb().setTransactionSuccessful();
			}
			catch (Exception e) {
				rddb = -1L;
			} finally {
				this.db.getRawDb().endTransaction();
			}
		}

		return rddb;
	}

	/**
	 * Writes rows exactly as given: no uid generation and no automatic columns in either path.
	 */
	public int bulkInsert(ContentValues[] arrayValues){

		int num = 0;
		if(!isSync){
			synchronized(GroupDB.DbLock){
				// Non-sync path reads the tableName field directly and returns the helper's count.
				num = db.bulkInsert(tableName, arrayValues);
			}
		}
		else
		{
            String table = this.getTableName();
			synchronized(GroupDB.DbLock){
				db.getRawDb().beginTransaction();
				try{
					// One transaction for the whole batch: an exception sets the count to 0 and
					// rolls back every row.
					long rddb = -1;
					for(int i =0;i<arrayValues.length;i++){
                        ContentValues values=arrayValues[i];
						rddb = db.insert(table, values);

						// The count grows only for rows that were inserted and also reported, so
						// with pRecord or baseTable null this path returns 0 even when rows were
						// written.
						if ((rddb > 0)&&(baseTable != null)&&(pRecord != null)) {
							pRecord.r_add(teamId,
									((BaseTable)baseTable).Table_ID,
									values.getAsString(((BaseTable)baseTable).Field_Id));
							num++;
						}
					}

					db.getRawDb().setTransactionSuccessful();
				}catch(Exception e){
					num = 0;
				}finally{
					db.getRawDb().endTransaction();
				}
			}
		}

		return num;
	}

	/**
	 * Fills the same automatic columns as insert, but never opens a transaction or reports to
	 * pRecord, whatever isSync is.
	 */
	public long replace(ContentValues values){

		long rddb = -1l;

		if(((BaseTable)baseTable).Field_Id.equals("uid")&&
				(!hasSet(values, ((BaseTable)baseTable).Field_Id))){
			values.put(((BaseTable)baseTable).Field_Id, this.getUID());
		}

		//加上created_at updateTime
		if (((BaseTable)baseTable).hasCreate == 1&&
				(!hasSet(values, "created_at"))) {
			values.put("created_at",   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
		}

		//加上updated_at updateTime
		if (((BaseTable)baseTable).hasUpdate == 1&&
				(!hasSet(values, "updated_at"))) {
			values.put("updated_at",   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
		}

		//加上user_id
		if (((BaseTable)baseTable).hasUser == 1&&
				(!hasSet(values, "user_id"))) {
			values.put("user_id", DUserInfo.getInstance().getUserIdAsStr());
		}

		//加上team_id
		if (((BaseTable)baseTable).hasTeam == 1&&
				(!hasSet(values, "team_id"))) {
			values.put("team_id", teamId);
		}

		synchronized(GroupDB.DbLock){

				// Targets baseTable.Table_Name rather than getTableName().
				rddb = db.replace(((BaseTable)baseTable).Table_Name, values);
		}

		return rddb;
	}

	public int delete(Condition c){

		int num = 0;
		String whereStr = "";
		String[] agrcList = null;

		c.getRealWhere();
		whereStr = c.whereStr;
		agrcList = c.agrcList;

		if(!isSync){
			synchronized(GroupDB.DbLock){
				num = db.delete(getTableName(), whereStr,agrcList);
			}
		}
		else
		{
			List<Map<String, String>> pList = null;

			synchronized(GroupDB.DbLock){

				//查询条件选项
				if ((baseTable != null)&&(pRecord!=null)) {
					// Key and entropy are read before the delete, since the rows cannot be queried
					// afterwards; pending group, order and limit also apply to this lookup.
					pList = this.field(new String[] { ((BaseTable)baseTable).Field_Id, "entropy" }).
							selectNoLock(c);
				}
				else
				{
					pList = null;
				}

				db.getRawDb().beginTransaction();

				try{
					num = db.delete(getTableName(), whereStr,agrcList);

					// Each deleted row's key and entropy go to r_del; an exception zeroes the
					// count and rolls back the delete and the reports.
					if ((num > 0)&&(pList != null)&&(baseTable != null)&&(pRecord!=null))
						for (int ia = 0; ia < pList.size(); ia++)
							pRecord.r_del(teamId,
									((BaseTable)baseTable).Table_ID,
									(String)((Map)pList.get(ia)).get(((BaseTable)baseTable).Field_Id),
									(String)((Map)pList.get(ia)).get("entropy"));

					db.getRawDb().setTransactionSuccessful();
				}catch(Exception e){
					num = 0;
				}finally{
					db.getRawDb().endTransaction();
				}
			}
		}


		return num;
	}

	public HashMap<String, String> find(Condition c){

        return find(c,false,0);
	}

	public HashMap<String, String>  find(Condition cp,boolean isAsyn){

		return find(cp,isAsyn,0);
	}

	/**
	 * Async calls return null at once; the row arrives later through receFindResult, and the
	 * builder fields are taken (and cleared) at the call.
	 */
	public HashMap<String, String>  find(Condition cp,boolean isAsyn,int asynId){

		HashMap<String, String> rsMap = null;

		if(isAsyn){
			AsynFind af = new AsynFind(cp,asynId);
			af.execute(0);
			return rsMap;
		}
		else
		{
			// limitStr is not passed, because findWith always limits to one row, but
			// clearQueryOptions still clears it.
			rsMap = findWith(cp, fieldList, groupStr, orderStr);
			clearQueryOptions();
		}
		
		return rsMap;
	}

	/** Forgets the fields, grouping, order and limit set for the last query. */
	private void clearQueryOptions(){
		fieldList = null;
		groupStr = null;
		orderStr = null;
		limitStr = null;
	}

	/** The first matching row under GroupDB.DbLock, every column as a string; null when none. */
	private HashMap<String, String> findWith(Condition cp, String[] fields, String group, String order){
		// The where clause is built before the lock is taken.
		cp.getRealWhere();
		synchronized(GroupDB.DbLock){
			Cursor cursor = null;
			try{
				// Limit "1" returns at most one row; duplicate column names in the result
				// overwrite earlier ones in the map.
				cursor = db.query(getTableName(), fields, cp.whereStr, cp.agrcList, group, null, order, "1");
				if (cursor != null&&cursor.moveToFirst()) {
					HashMap<String, String> rsMap = new HashMap<String, String>();
					for(int i=0; i < cursor.getColumnCount(); i++)
					{
						rsMap.put(cursor.getColumnName(i),cursor.getString(i));
					}
					return rsMap;
				}
			}finally{
				if (cursor != null)
					cursor.close();
			}
			return null;
		}
	}

	/**
	 * Takes no lock; callers such as update and delete already hold GroupDB.DbLock. Returns null,
	 * not an empty list, when nothing matches.
	 */
	public ArrayList<Map<String, String>> selectNoLock(Condition cp){

		String whereStr = "";
		String[] agrcList = null;
		cp.getRealWhere();
		whereStr = cp.whereStr;
		agrcList = cp.agrcList;

		ArrayList<Map<String, String>> rsList = new ArrayList<Map<String, String>>();

		Cursor cursor = null;
		try{

				cursor = db.query(getTableName(), 
					fieldList,
					whereStr,agrcList,
					groupStr,
					null,
					orderStr,
					limitStr);

				// Options are cleared only after db.query returns, so a query that throws leaves
				// them pending.
				fieldList = null;
				groupStr = null;
				orderStr = null;
				limitStr = null;

				if (cursor != null&&cursor.moveToFirst()) {
					rsList = db.cursor2mapList(cursor);
					return rsList;
				}
		}finally{

				if (cursor != null) {
					cursor.close();
				}
		}
		
		rsList = null;

		return rsList;
	}

	public ArrayList<Map<String, String>> select(Condition cp){

		return select(cp,false,0);
	}

	public ArrayList<Map<String, String>> select(Condition cp,boolean isAsyn){

		return select(cp,isAsyn,0);
	}

	/**
	 * The async path reads the options at once and returns null; rows arrive later through
	 * receSelectResult.
	 */
	public ArrayList<Map<String, String>> select(Condition cp,boolean isAsyn,int asynId){

		if(isAsyn){
			AsynSelect as = new AsynSelect(cp,asynId);
			as.execute(0);

			return null;
		}
		else
		{
			ArrayList<Map<String, String>> rsList = selectWith(cp, fieldList, groupStr, orderStr, limitStr);
			clearQueryOptions();
			return rsList;
		}
	}

	/** One query under GroupDB.DbLock with the given options; null when no row matches. */
	private ArrayList<Map<String, String>> selectWith(Condition cp, String[] fields, String group, String order, String limit){
		cp.getRealWhere();
		synchronized(GroupDB.DbLock){
			Cursor cursor = null;
			try{
				// Cursor rows are converted by cursor2mapList; the finally block closes the cursor
				// before the list is returned.
				cursor = db.query(getTableName(), fields, cp.whereStr, cp.agrcList, group, null, order, limit);
				if (cursor != null&&cursor.moveToFirst()) {
					return db.cursor2mapList(cursor);
				}
			}finally{
				if (cursor != null) {
					cursor.close();
				}
			}
			return null;
		}
	}

	public ArrayList<Map<String, String>> rawSelect(String sql){

		return rawSelect(sql,null);
	}

	/**
	 * The synchronous overloads return null when no row matches; builder options are ignored for
	 * raw SQL.
	 */
	public ArrayList<Map<String, String>> rawSelect(String sql, String[] selectionArgs) {
		return rawSelect(sql, selectionArgs, false, 0);
	}

	public ArrayList<HashMap<String, String>> rawSelect(String sql, String[] selectionArgs,boolean isAsyn){

		return (ArrayList) rawSelect(sql, selectionArgs, isAsyn, 0);
	}

	public ArrayList<Map<String, String>> rawSelect(String sql, String[] selectionArgs, boolean isAsyn,int asynId)
	{
		// Async path returns null at once; AsynRawSelect later runs the synchronous overload on a
		// worker thread.
		if (isAsyn) {
			AsynRawSelect as = new AsynRawSelect(sql, selectionArgs, asynId);
			as.execute(0);

			return null;
		}
		else{
			ArrayList<Map<String, String>> rsList = new ArrayList<Map<String, String>>();

			synchronized(GroupDB.DbLock){
				Cursor cursor = null;

				try{

						cursor = db.rawQuery(sql, selectionArgs);

						if (cursor != null&&cursor.moveToFirst()) {
							rsList = db.cursor2mapList(cursor);
							return rsList;
						}
				}finally{
					if (cursor != null) {
						cursor.close();
					}
				}
				
				return null;
			}
		}
	}

	public Context getContext() {
		return db.getContext();
	}

	/**
	 * Returns the same helper, so a call can be chained into further use.
	 */
	public BaseDBHelper setDb(BaseDBHelper _db){
		db = _db;
		return db;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String _tableName) {
		tableName = _tableName;
	}

	/**
	 * 打印数据
	 * @param rs
	 */
	public void dump(Map<String, String> rs)
	{
		// Logs under the runtime class name as tag.
		dump(rs,this.getClass().getName());
	}

	/**
	 * 打印数据
	 * @param rs
	 * @param logTag
	 */
	public void dump(Map<String, String> rs,String logTag)
	{
		// Writes one debug line of key:value pairs separated by two spaces; a null map logs
		// nothing.
		if(rs!=null){

			Iterator<Map.Entry<String, String>> iter = rs.entrySet().iterator();

			StringBuffer buffer = new StringBuffer();

			while (iter.hasNext()) {

				Map.Entry<String, String> entry = iter.next();

				String key = entry.getKey();

				String value = entry.getValue();

				buffer.append(key+":"+value+"  ");
			}

			Log.d(logTag, buffer.toString());
		}
	}

	/**
	 * 获取主键
	 */
	public String getUID() {
		// Entropy "1" makes tables 76 and 78 throw NullPointerException, so those tables need the
		// one-argument form.
		return getUID("1");
	}

	/**
	 * get table key value
	 * @param entropy
	 */
	public String getUID(String entropy)
	{

		// Builds the key recipe from Table_ID; IDs without a case return null. Device-based cases
		// hash prefix, device id, current millis, a number from 1000 to 9999 and entropy: for
		// example Math.random() of 0.5 gives 0.5*8999+1000 = 5499.5, which rounds to 5500.
		// Composite cases read their parts from rs and throw NullPointerException when one is
		// missing or empty.
		String uid = null;

		String tempTeamId = null;
		String tempTaskId = null;
		String tempTagName = null;
		String tempScheduleId = null;
		String tempUserId = null;
		String tempProjectId = null;
		String tempTime = "" + System.currentTimeMillis();
		String tempRandom = "" + Math.round(Math.random() * 8999 + 1000 );

		switch (((BaseTable)baseTable).Table_ID)
		{
			case 11:{
				//| team_id |  user_id
				if (this.rs.containsKey("team_id"))
					tempTeamId = this.rs.getAsString("team_id");
				if (this.rs.containsKey("user_id"))
					tempUserId = this.rs.getAsString("user_id");
				if ((TextUtils.isEmpty(tempTeamId))||
						TextUtils.isEmpty(tempUserId))
				{
					throw new NullPointerException();
				}
				uid = buildUID("11", tempTeamId, tempUserId);
			}
				break;
			case 49:
				//userdevid |  timestamp |  entropy (bool)
				uid = buildUID("49",
						DUserInfo.getInstance().getAsStr(DUserInfo.USER_DEV_ID),tempTime,tempRandom,entropy);
				break;

			case 59:
				//team_id | name
				if (this.rs.containsKey("name"))
					tempTagName = this.rs.getAsString("name");
				if (this.rs.containsKey("team_id"))
					tempTeamId = this.rs.getAsString("team_id");
				if ((TextUtils.isEmpty(tempTagName))||
						TextUtils.isEmpty(tempTeamId))
				{
					throw new NullPointerException();
				}
				uid = buildUID("59", tempTeamId, tempTagName);
				break;

			case 69:
				//userdevid |  timestamp |  entropy (bool)
				uid = buildUID("69",
						DUserInfo.getInstance().getAsStr(DUserInfo.USER_DEV_ID),tempTime,tempRandom,entropy);
				break;

			case 76:
				// (user_id | schedule_id | entropy)
				if (this.rs.containsKey("schedule_id"))
					tempScheduleId = this.rs.getAsString("schedule_id");
				// Entropy "1" is rejected; "0" gives a three-part key, and any other value is
				// added as a fourth part.
				if (entropy.equals("1")||
						TextUtils.isEmpty(tempScheduleId))
				{
					throw new NullPointerException();
				}

				if(entropy.equals("0")) uid = buildUID("76", DUserInfo.getInstance().getUserIdAsStr(), tempScheduleId);
				else uid = buildUID("76", DUserInfo.getInstance().getUserIdAsStr(), tempScheduleId,entropy);
				break;

			case 77:
				// (user_id | schedule_id | alert_time)
				String tempAlert = null;
				if (this.rs.containsKey("schedule_id"))
					tempScheduleId = this.rs.getAsString("schedule_id");
				if (this.rs.containsKey("alert_time"))
					tempAlert = this.rs.getAsString("alert_time");
				if (TextUtils.isEmpty(tempScheduleId)||
						TextUtils.isEmpty(tempAlert))
				{
					throw new NullPointerException();
				}

				uid = buildUID("77", DUserInfo.getInstance().getUserIdAsStr(), tempScheduleId,tempAlert);
				break;

			case 78:
				//schedule_id | one or zero
				if (this.rs.containsKey("schedule_id"))
					tempScheduleId = this.rs.getAsString("schedule_id");
				if (entropy.equals("1")||
						TextUtils.isEmpty(tempScheduleId))
				{
					throw new NullPointerException();
				}
				uid = buildUID("78", tempScheduleId, entropy);
				break;

			case 79:
				//userdevid |  timestamp |  entropy (bool)
				uid =  buildUID("79",
						DUserInfo.getInstance().getAsStr(DUserInfo.USER_DEV_ID),tempTime,tempRandom,entropy);
				break;

			case 83:
				//(user_id |childid)
				String childId = null;
				if (this.rs.containsKey("child_task_id"))
				{
					childId = this.rs.getAsString("child_task_id");
				}
				if (TextUtils.isEmpty(childId))
				{
					throw new NullPointerException();
				}
				// Takes the current user from DUserInfo, not from rs; only child_task_id must be
				// staged.
				uid = buildUID("83",DUserInfo.getInstance().getUserIdAsStr(),childId);
				break;

			case 84:
				//(task_id |tag_name)
				if (this.rs.containsKey("task_id"))
					tempTaskId = this.rs.getAsString("task_id");
				if (this.rs.containsKey("tag_name"))
					tempTagName = this.rs.getAsString("tag_name");
				if ((TextUtils.isEmpty(tempTaskId))||
						TextUtils.isEmpty(tempTagName)
						)
				{
					throw new NullPointerException();
				}
				uid = buildUID("84",tempTaskId,tempTagName);
				break;

			case 86:
				//(task_id | type )
				if (this.rs.containsKey("type"))
				{
					// The type value is carried in tempTagName as the second key part.
					tempTagName = this.rs.getAsString("type");
				}
				if (this.rs.containsKey("task_id"))
					tempTaskId = this.rs.getAsString("task_id");
				if ((TextUtils.isEmpty(tempTaskId))|| TextUtils.isEmpty(tempTagName))
				{
					throw new NullPointerException();
				}
				uid = buildUID("86",tempTaskId,tempTagName);
				break;

			case 87:
				//userdevid |  timestamp |  entropy (bool)
				uid =  buildUID("87",
						DUserInfo.getInstance().getAsStr(DUserInfo.USER_DEV_ID),tempTime,tempRandom,entropy);
				break;

			case 88:
				//uid userid |  taskid
				if (this.rs.containsKey("task_id"))
					tempTaskId = this.rs.getAsString("task_id");
				if (this.rs.containsKey("user_id"))
					tempUserId = this.rs.getAsString("user_id");
				if ((TextUtils.isEmpty(tempTaskId))||
						TextUtils.isEmpty(tempUserId))
				{
					throw new NullPointerException();
				}
				uid = buildUID("88",tempUserId,tempTaskId);
				break;

			case 89:
				//userdevid |  timestamp |  entropy (bool)
				uid =  buildUID("89",
						DUserInfo.getInstance().getAsStr(DUserInfo.USER_DEV_ID),tempTime,tempRandom,entropy);
				break;

			case 98:
				//user_id |  project_id
				if (this.rs.containsKey("project_id"))
					tempProjectId = this.rs.getAsString("project_id");
				if (TextUtils.isEmpty(tempProjectId))
				{
					throw new NullPointerException();
				}
				// User id comes from DUserInfo; only project_id is read from rs.
				uid = buildUID("98", DUserInfo.getInstance().getUserIdAsStr(),tempProjectId);
				break;

			case 99:
				//userdevid |  timestamp |  entropy (bool)
				uid =  buildUID("99",
						DUserInfo.getInstance().getAsStr(DUserInfo.USER_DEV_ID),tempTime,tempRandom,entropy);
				break;
			default:
				break;
		}

		return uid;
	}

	/**
	 * Joins the parts with "|", drops the trailing separator and hashes the result with
	 * HashUtil.md5; for example ("59","7","work") becomes 59|7|work before hashing. Any exception,
	 * including deleteCharAt(-1) when called with no parts, returns "".
	 */
	public static String buildUID(String... arrays)
	{
		String id = "";

		StringBuilder preMd5 = new StringBuilder();

		try{

			for (int indexer = 0 ; indexer < arrays.length;  indexer++) {
				preMd5.append(arrays[indexer]);
				preMd5.append("|");
			}
			preMd5.deleteCharAt(preMd5.length()-1);
			// Logs the pre-hash text at debug level under the tag ICY.
			Log.d("ICY", "the id pre md5:" + preMd5.toString());
			id = HashUtil.md5(preMd5.toString());
			Log.d("ICY", "the id md5:" + id);
		}
		catch(NoSuchAlgorithmException e)
		{

		}
		catch(Exception e)
		{

		}

		return id;
	}

	/**
	 * No-op handlers; a receiver set through setAsynRecv or a subclass override is needed to see
	 * async results.
	 */
	@Override
	public void receSelectResult(ArrayList<Map<String, String>> rsList, int asynId) {

	}

	@Override
	public void receObjectResult(ArrayList<ArrayList> rsList, int asynId) {

	}

	@Override
	public void receFindResult(Map<String, String> rs, int asynId) {

	}

	@Override
	public void receOperateResult(boolean result, int operateId) {

	}

	/**
	 * Copies the pending options at construction and clears them, so builder calls made after
	 * queueing cannot change this query.
	 */
	public class AsynSelect extends AsyncTask<Integer, Integer,ArrayList> {

		private int searchId = 0;
		private Condition c = null;
		private String[] taskFieldList = null;
		private String taskGroupStr = null;
		private String taskOrderStr = null;
		private String taskLimitStr = null;

		public AsynSelect(Condition cp,int asynId)
		{
			searchId = asynId;
			c = cp;
			taskFieldList = fieldList;
			taskGroupStr = groupStr;
			taskOrderStr = orderStr;
			taskLimitStr = limitStr;
			clearQueryOptions();
		}

		@Override
		protected ArrayList doInBackground(Integer... integers) {

			// Runs on a worker thread; selectWith takes GroupDB.DbLock there.
			return selectWith(c, taskFieldList, taskGroupStr, taskOrderStr, taskLimitStr);
		}

		@Override
		protected void onPostExecute(ArrayList result) {

			super.onPostExecute(result);

			// Runs on the main thread and reads dbAsynRecv at delivery time, not when the task was
			// created.
			if(dbAsynRecv!=null)	dbAsynRecv.receSelectResult(result, searchId);
		}
	}

    /**
     * No limit is captured because findWith always uses "1"; clearQueryOptions still drops any
     * pending limit.
     */
    public class AsynFind extends AsyncTask<Integer, Integer,Map<String, String>> {

        private int searchId = 0;
        private Condition c = null;
        private String[] taskFieldList = null;
        private String taskGroupStr = null;
        private String taskOrderStr = null;

        public AsynFind(Condition cp,int asynId)
        {
            searchId = asynId;
            c = cp;
            taskFieldList = fieldList;
            taskGroupStr = groupStr;
            taskOrderStr = orderStr;
            clearQueryOptions();
        }

        @Override
        protected Map<String, String> doInBackground(Integer... integers) {

            return findWith(c, taskFieldList, taskGroupStr, taskOrderStr);
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {

            super.onPostExecute(result);

            // Casts to HashMap, which is what findWith returns; no match delivers null.
            if(dbAsynRecv!=null)	dbAsynRecv.receFindResult((HashMap<String, String>) result, searchId);
        }
    }

	/**
	 * Stores only the SQL and its arguments; builder options are neither read nor cleared.
	 */
	public class AsynRawSelect extends AsyncTask<Integer, Integer,ArrayList> {

		private String sql;
		private String[] args;
		private int searchId = 0;

		public AsynRawSelect(String sqlStr,String[] selectArgs,int asynId)
		{
			sql = sqlStr;
			args = selectArgs;
			searchId = asynId;
		}

		@Override
		protected ArrayList doInBackground(Integer... integers) {

			return BaseModel.this.rawSelect(this.sql, this.args);
		}

		@Override
		protected void onPostExecute(ArrayList result) {

			super.onPostExecute(result);

			// Delivered through receSelectResult like AsynSelect, so receivers tell the two apart
			// by asynId.
			if(dbAsynRecv!=null)	dbAsynRecv.receSelectResult(result, searchId);
		}
	}
}
