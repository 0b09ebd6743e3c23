package net.renretix.fdtodolist.task.data;

import app.core.session.AppPrefs;

import java.util.Map;

/**
 * Carries one task's data as four string maps (task table columns, schedule columns,
 * schedule_repeat columns and non-table metadata) plus the viewer's role bits, team type and open
 * mode. The numeric getters parse map values and swallow any exception, so a missing key, bad
 * number or null map yields the default: 0, or 1 for rank. Role checks compare the low bits of
 * role with the BitMask constants that TaskDbWriter.addTaskUsers writes. The constructor keeps the
 * caller's map references, so the put and set methods change those same maps.
 */
public class TaskInfo {
	
	// 当前浏览者在任务中的角色，与bitmask相关
	private int role;
	private int teamType;
	private TkEmOpenMode openMode;

	private Map<String, String> taskFields = null; // task表对应数据，创建／更新任务必备
	private Map<String, String> scheduleFields = null; // schedule表对应数据
	private Map<String, String> attachmentFields = null; // schedule_repeat表对应数据
	private Map<String, String> metaFields = null; // 元信息，非sql表格中字段
	
	public TaskInfo(){}

	public TaskInfo(TkEmOpenMode mode, int role, int teamType,
			Map<String, String> taskFields, Map<String, String> scheduleFields,
			Map<String, String> attachmentFields, Map<String, String> metaFields) {
		this.openMode = mode;
		this.role = role;
		this.teamType = teamType;
		this.taskFields = taskFields;
		this.scheduleFields = scheduleFields;
		this.attachmentFields = attachmentFields;
		this.metaFields = metaFields; 
	}

	/**
	 * Returns 0 when privacy is absent, unparsable or taskFields is null.
	 */
	public int getPrivacy(){
		int privacy = 0;
		try {
			privacy = Integer.parseInt(taskFields.get("privacy"));
		} catch (Exception e) {
		}
		return privacy;
	}
	
	public int getRole(){
		return role;
	}
	
	public int getTeamType(){
		return teamType;
	}

	public String getTeamId() {
		return taskFields.get("team_id");
	}
	
	/**
	 * Passes the parsed privacy (0 on failure) and the raw role to BitMask.hasFlag.
	 */
	public boolean hasPermission(){
		return app.schedule.repeat.BitMask.hasFlag(getPrivacy(), role, 4);
	}
	
	public boolean isAssignee(){
		return app.schedule.repeat.BitMask.lowBits(role) 
				== app.schedule.repeat.BitMask.STATUS_MASK;
	}
	
	public boolean isOwner(){
		return app.schedule.repeat.BitMask.lowBits(role) 
				== app.schedule.repeat.BitMask.ROLE_MASK;
	}
	
	public int getRoleLevel(){
		return app.schedule.repeat.BitMask.lowBits(role);
	}
	
	public String getUserId() {
		return taskFields.get("user_id");
	}

	/**
	 * Unlike getScheduleInt and getScheduleLong, this has no fallback and fails with
	 * NullPointerException when scheduleFields is null.
	 */
	public String getScheduleField(String fieldName) {
		return scheduleFields.get(fieldName);
	}
	
	public void setScheduleFields(Map<String, String> scheduleFields) {
		this.scheduleFields = scheduleFields;
	}
	
	public String getAttachmentField(String fieldName){
		return attachmentFields.get(fieldName);
	}
	
	public Map<String, String> getAttachmentFields() {
		return attachmentFields;
	}
	
	public void setAttachmentFields(Map<String, String> attachmentFields) {
		this.attachmentFields = attachmentFields;
	}
	
	public Map<String, String> getScheduleFields(){
		return scheduleFields;
	}
	
	public int getScheduleInt(String fieldName){
		int res = 0;
		try {
			res = Integer.parseInt(scheduleFields.get(fieldName));
		} catch (Exception e) {
		}
		return res;
	}
	
	public long getScheduleLong(String fieldName){
		long res = 0;
		try {
			res = Long.parseLong(scheduleFields.get(fieldName));
		} catch (Exception e) {
		}
		return res;
	}
	
	public Map<String, String> getTaskFields(){
		return taskFields;
	}
	
	public TkEmOpenMode getOpenMode(){
		return openMode;
	}
	
	/**
	 * Defaults to 1, not 0 as the other parsers do, when rank is missing or unparsable.
	 */
	public int getRank(){
		int rank = 1;
		try {
			rank = Integer.parseInt(taskFields.get("rank"));
		} catch (Exception e) {
		}
		return rank;
	}
	
	/**
	 * Stored as a string, the same form getRank parses; needs taskFields to be non-null.
	 */
	public void setRank(int rank) {
		taskFields.put("rank", rank+"");
	}
	
	public String getTaskField(String fieldName) {
		return taskFields.get(fieldName);
	}

	public Map<String, String> getMetaFields() {
		return metaFields;
	}
	
	public int getTaskInt(String fieldName){
		int res = 0;
		try {
			res = Integer.parseInt(taskFields.get(fieldName));
		} catch (Exception e) {}
		
		return res;
	}

	public void putTaskField(String key, String value) {
		taskFields.put(key, value);
	}
	
	public void putScheduleField(String key, String value) {
		scheduleFields.put(key, value);
	}
	
	public int getMetaInt(String fieldName){
		int res = 0;
		try {
			res = Integer.parseInt(metaFields.get(fieldName));
		} catch (Exception e) {
		}
		return res;
	}
	
	public void putMeta(String key, String value) {
		metaFields.put(key, value);
	}

	/**
	 * Copies the team id into every map that exists, and taskFields must exist. teamType is reset
	 * to 1 and then replaced with the "type" from the AppPrefs team entry. It stays 1 if that
	 * lookup or parse fails.
	 */
	public void setTeamId(String teamId) {
		taskFields.put("team_id", teamId);
		if(scheduleFields != null) scheduleFields.put("team_id", teamId);
		if(metaFields != null) metaFields.put("team_id", teamId);
		if(attachmentFields != null) attachmentFields.put("team_id", teamId);
		
		teamType = 1;
		try {
			Map<String, String> teamInfo = AppPrefs.getInstance().getTeam(teamId);
			teamType = Integer.parseInt(teamInfo.get("type"));
		} catch (Exception e) {
		}
	}

}
