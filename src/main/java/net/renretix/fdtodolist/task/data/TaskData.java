/*
 * Holds one task being edited as four string maps (task, schedule, repeat and check), plus the
 * viewer's role, the open mode and the space type. It answers typed reads and permission questions
 * over that data. Numeric getters parse the map value and fall back to 0 when the key is missing,
 * the text is not a number or the map is null; rank falls back to 1. String getters and attribute
 * setters use the map directly, so the matching map must be non-null. Permission checks pass the
 * task's privacy and the role to Access.
 */
package net.renretix.fdtodolist.task.data;

import cn.fenvefen.xsqlite.data.DUserInfo;
import cn.fenvefen.xsqlite.util.Access;

import java.util.Map;

public class TaskData {
  /**
   * Task columns as strings; title, rank, privacy, team id and owner accessors all read and write
   * this map.
   */
  private Map<String, String> task = null;
  private Map<String, String> schedule = null;
  private Map<String, String> repeat = null;
  private Map<String, String> check = null;
  private TkEmOpenMode openMode;
  /**
   * Raw role code; Access derives the base role from it and, together with privacy, the permission
   * bits.
   */
  private int role;
  /**
   * Set directly or derived by setSpaceId from the space's type, falling back to 1.
   */
  private int spaceType;

  public TaskData() {
  }

  /**
   * Keeps the given maps by reference, so changes made through the attribute setters show up in
   * the caller's maps.
   */
  public TaskData(TkEmOpenMode openMode, int role, int spaceType, Map<String, String> task, Map<String, String> schedule, Map<String, String> repeat, Map<String, String> check) {

    this.openMode = openMode;
    this.role = role;
    this.spaceType = spaceType;
    this.task = task;
    this.schedule = schedule;
    this.repeat = repeat;
    this.check = check;

  }

  public Map<String, String> getTask() {
    return task;
  }

  /**
   * Parses the value as an int; e.g. "12" gives 12, while "12a", a missing key or a null task map
   * all give 0.
   */
  public int getTaskAttrAsInt(String attrName) {
    int ret = 0;
    try {
      ret = Integer.parseInt(task.get(attrName));
    } catch (Exception e) {
    }
    return ret;
  }

  public String getTaskAttrAsStr(String attrName) {
    return task.get(attrName);
  }

  public void setTaskAttr(String attrName, String attrValue) {
    task.put(attrName, attrValue);
  }

  public void setSchedule(Map<String, String> schedule) {
    this.schedule = schedule;
  }

  public Map<String, String> getSchedule() {
    return schedule;
  }

  public int getScheduleAttrAsInt(String attrName) {
    int ret = 0;
    try {
      ret = Integer.parseInt(schedule.get(attrName));
    } catch (Exception e) {
    }
    return ret;
  }

  /**
   * Same fallback to 0 as the int getters, but parsed as a long so values beyond the int range,
   * such as millisecond times, are kept.
   */
  public long getScheduleAttrAsLong(String attrName) {
    long ret = 0;
    try {
      ret = Long.parseLong(schedule.get(attrName));
    } catch (Exception e) {
    }
    return ret;
  }

  public String getScheduleAttrAsStr(String attrName) {
    return schedule.get(attrName);
  }

  public void setScheduleAttr(String attrName, String attrValue) {
    schedule.put(attrName, attrValue);
  }

  public void setRepeat(Map<String, String> repeat) {
    this.repeat = repeat;
  }

  public Map<String, String> getRepeat() {
    return repeat;
  }
  public int getRepeatAttrAsInt(String attrName) {
    int ret = 0;
    try {
      ret = Integer.parseInt(repeat.get(attrName));
    } catch (Exception e) {
    }
    return ret;
  }

  public long getRepeatAttrAsLong(String attrName) {
    long ret = 0;
    try {
      ret = Long.parseLong(repeat.get(attrName));
    } catch (Exception e) {
    }
    return ret;
  }

  public String getRepeatAttrAsStr(String attrName) {
    return repeat.get(attrName);
  }

  public void setRepeatAttr(String attrName, String attrValue) {
    repeat.put(attrName, attrValue);
  }

  public void setCheck(Map<String, String> check) {
    this.check = check;
  }

  public Map<String, String> getCheck() {
    return check;
  }

  public int getCheckAttrAsInt(String attrName) {
    int ret = 0;
    try {
      ret = Integer.parseInt(check.get(attrName));
    } catch (Exception e) {
    }
    return ret;
  }

  public long getCheckAttrAsLong(String attrName) {
    long ret = 0;
    try {
      ret = Long.parseLong(check.get(attrName));
    } catch (Exception e) {
    }
    return ret;
  }

  public String getCheckAttrAsStr(String attrName) {
    return check.get(attrName);
  }

  public void setCheckAttr(String attrName, String attrValue) {
    check.put(attrName, attrValue);
  }

  public TkEmOpenMode getOpenMode() {
    return openMode;
  }

  public void setOpenMode(TkEmOpenMode openMode) {
    this.openMode = openMode;
  }

  public int getSpaceType() {
    return spaceType;
  }

  public void setSpaceType(int teamType) {
    this.spaceType = teamType;
  }

  /**
   * Privacy is read from the task map and is 0 when unset or not a number.
   */
  public int getPrivacy() {
    int ret = 0;
    try {
      ret = Integer.parseInt(task.get("privacy"));
    } catch (Exception e) {
    }
    return ret;
  }

  public void setPrivacy(int privacy) {
    task.put("privacy", privacy + "");
  }

  public String getSpaceId() {
    return task.get("team_id");
  }

  /**
   * Writes the team id into the task map and into each of schedule, check and repeat that is
   * non-null. It then resets spaceType to 1 and replaces it with the integer "type" of that space
   * from DUserInfo. If the lookup or the parse throws, 1 stays.
   */
  public void setSpaceId(String spaceId) {
    task.put("team_id", spaceId);
    if (schedule != null) {
      schedule.put("team_id", spaceId);
    }
    if (check != null) {
      check.put("team_id", spaceId);
    }
    if (repeat != null) {
      repeat.put("team_id", spaceId);
    }
    this.spaceType = 1;
    try {
      spaceType = Integer.parseInt((String) DUserInfo.getInstance().getSpace(spaceId).get("type"));
    } catch (Exception e) {
    }
  }

  public String getOwnerId() {
    return task.get("user_id");
  }

  public void setOwnerId(String ownerId) {
    task.put("user_id", ownerId);
  }

  public int getBaseRole() {
    return Access.getBaseRole(role);
  }

  public int getRole() {
    return role;
  }

  public void setRole(int role) {
    this.role = role;
  }

  /**
   * Combines the task's privacy (0 when unset) with the raw role through Access.
   */
  public int getPermission() {
    return Access.getPermission(getPrivacy(), this.role);
  }

  public void setTitle(String title) {
    task.put("name", title);
  }

  public String getTitle() {
    return task.get("name");
  }

  public void setRank(int rank) {
    task.put("rank", rank + "");
  }

  public int getRank() {
    // Unlike the other numeric reads, rank falls back to 1 when missing or not a number.
    int ret = 1;
    try {
      ret = Integer.parseInt(task.get("rank"));
    } catch (Exception e) {
    }
    return ret;
  }

  // 是否可以查看
  public boolean canRead() {
    // These four checks ask Access for bits 1, 2, 4 and 8 against the task's privacy and this
    // viewer's role.
    return Access.hasPermission(getPrivacy(), this.role, 1);
  }

  // 是否可以参加
  public boolean canParticipate() {
    return Access.hasPermission(getPrivacy(), this.role, 2);
  }

  // 是否可以编辑
  public boolean canEdit() {
    return Access.hasPermission(getPrivacy(), this.role, 4);
  }

  // 是否可以管理
  public boolean canOperate() {
    return Access.hasPermission(getPrivacy(), this.role, 8);
  }

  public boolean canParticipateByOutsider() {
    // Asks the same participate bit as canParticipate, but for the outsider base role instead of
    // this.role, so the result does not depend on the current viewer.
    return Access.hasPermission(getPrivacy(), Access.ROLE_BASE_OUTSIDER, 2);
  }

  public boolean isParticipant() {
    // Compares base roles from Access, so any raw role mapping to the participant base role
    // counts, as isOwener does for admin.
    return Access.getBaseRole(role) == Access.ROLE_BASE_PARTICIPANT;
  }

  public boolean isOwener() {
    return Access.getBaseRole(role) == Access.ROLE_BASE_ADMIN;
  }

}
