/*
 * Keeps an in-memory copy of the key/value user-settings table and of the current user's teams,
 * and answers typed lookups from that copy. The singleton's constructor runs init. init reads
 * every settings row into settingsCache, then loads teams by joining team and team_user_map on the
 * user id held under keyId, so settings must load before teams. Writers put the value in the cache
 * first and then persist the row, either through a direct replace or through a
 * find-then-insert-or-update model. Login and sync flags, the token timestamp, the current team id
 * and the team list live only in static fields. resetSettings clears them along with most stored
 * rows.
 */
package app.core.session;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.core.data.BaseModel;
import app.core.data.TodoDatabase;
import app.core.data.WhereBuilder;
import app.core.data.request.TaskSchedule;
import app.core.data.request.Team;
import app.db.schema.UserSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppPrefs {
    /**
     * Setting keys as they appear in the key column of the settings table. They are public,
     * non-final statics, and every lookup below compares against their current values.
     */
    public static String keyHaveV5Data = "is_have_v5_data";
    public static String keyFirstOpen = "is_first_open";
    public static String keyId = "id";
    public static String keyDevId = "dev_id";
    public static String keyLoginId = "login_id";
    public static String keyEmail = "email";
    public static String keyPassword = "password";
    public static String keyNickname = "nickname";
    public static String keyAvatar = "avatar";
    public static String keyIntro = "intro";
    public static String keyLoginStatus = "login_status";
    public static String keyLoginAccountType = "login_account_type";
    public static String keyOpenAccountInfo = "open_account_info";
    public static String keyMainInterfacePref = "main_interface_pref";
    public static String keyTimeLineOrder = "time_line_order";
    public static String keyAlertRing = "alert_ring";
    public static String keyAlertRingType = "alert_ring_type";
    public static String keyAlertVibrate = "alert_vibrate";
    public static String keyAlertMorningArrange = "alert_morning_arrange";
    public static String keyAlertNightReview = "alert_night_review";
    public static String keyAlertWeekReview = "alert_week_review";
    public static String keyShowAbstractNotif = "show_abstract_notif";
    public static String keyAccessPassword = "access_password";

    /**
     * keyTimeDif holds an offset that TaskRecordSync adds to System.currentTimeMillis when
     * stamping edit times. Writes of keyToken through either save method also refresh
     * lastTokenTime.
     */
    public static String keyTimeDif = "time_dif";
    public static String keyToken = "token";

    /**
     * 缓存所有账户信息
     */
    private final static Map<String, String> settingsCache = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * 缓存团队数据
     */
    private final static ArrayList<Map<String, String>> teamList = new ArrayList<Map<String, String>>();
    /**
     * Id of the selected team as text. It is volatile so that getCurrentTeamId, which is not
     * synchronized, sees updates from loadTeams and setCurrentTeam. A null or empty value means no
     * team is selected.
     */
    private static volatile String currentTeamId = null;

    /**
     * 上次登录态，默认未登录
     */
    private static boolean loggedIn = false;
    /**
     * 上次数据同步态，默认未同步
     */
    private static boolean synced = false;
    /**
     * Wall-clock millis of the last keyToken write in this process. It is not persisted and stays
     * 0 until then, so isTokenExpired reports true until a token is saved.
     */
    private static long lastTokenTime = 0;

    public static String defaultValue = "";

    /**
     * 构造函数
     */
    private AppPrefs() {
        // Loading happens here, once, when Holder first creates the instance.
        init();
    }

    public static AppPrefs getInstance() {
        return Holder.instance;
    }

    /**
     * Holder is initialised only on the first getInstance call, so class initialisation makes
     * creation lazy and happen just once.
     */
    private static class Holder {
        static final AppPrefs instance = new AppPrefs();
    }

    /**
     * <b>初始化</b>
     * 加载本地保存的用户信息和团队信息
     */
    public void init() {
        // Settings load first because loadTeams reads the user id from settingsCache. Both run
        // synchronously on the calling thread.
        loadSettings(false);
        loadTeams(false);
    }

    /**
     * <b>保存一条设置，数据库和内存中</b>
     */
    public long saveSettingLocal(String key, Object value) {
        // Values are stored via String.valueOf, so null becomes the text "null" and booleans
        // become "true"/"false". The numeric getters below fail to parse such text and return
        // their defaults.
        settingsCache.put(key, String.valueOf(value));
        if (key.equals(keyToken)) {
            lastTokenTime = System.currentTimeMillis();
        }
        ContentValues values = new ContentValues();
        values.put(UserSettings.keyColumn, key);
        values.put(UserSettings.valueColumn, String.valueOf(value));
        // Persisted with a replace on the settings table; the database's result for that row is
        // returned.
        return TodoDatabase.getInstance().replace(UserSettings.tableName, values);
    }

    /**
     * 保存一条设置到数据库
     */
    public long saveSettingSynced(String key, Object value) {
        long rs;
        settingsCache.put(key, String.valueOf(value));
        if (key.equals(keyToken)) {
            lastTokenTime = System.currentTimeMillis();
        }
        // The lookup and the write go through a TaskSchedule model with a where clause on the key
        // column. A missing row is inserted with key and value, while an existing row has only its
        // value updated. Because the cache is written before the database, the new value is
        // visible in memory even if the save fails.
        BaseModel model = new TaskSchedule();
        WhereBuilder builder = new WhereBuilder();
        builder.whereEquals(UserSettings.keyColumn, key);
        Map<String, String> record = model.findOneSync(builder);
        if (record == null) {//如果不存在,直接插入
            model.putValue(UserSettings.keyColumn, key);
            model.putValue(UserSettings.valueColumn, value);
            rs = model.save();
        } else {//如果存在,更新
            model.putValue(UserSettings.valueColumn, value);
            rs = model.update(builder);
        }
        return rs;
    }

    /**
     * <b>重置设置</b>
     * 其他设置清空，只保留几项设置，密码置空
     */
    public synchronized void resetSettings() {
        // All in-memory state is dropped first. The cache is then rebuilt only from the rows kept
        // in the loop below.
        settingsCache.clear();
        teamList.clear();
        currentTeamId = null;
        loggedIn = false;
        synced = false;
        lastTokenTime = 0;
        Cursor cursor = null;
        try {
            String sql = "select * from " + UserSettings.tableName;
            cursor = TodoDatabase.getInstance().rawQuery(sql, null);
            // On an empty table moveToFirst is false, so nothing is kept or deleted.
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    String key = cursor.getString(cursor.getColumnIndex(UserSettings.keyColumn));
                    // Device id, first-open flag, alert settings, main interface preference, time
                    // offset and the abstract-notification flag survive. Every other row,
                    // including password, token, email, id and login status, is deleted one key at
                    // a time while the cursor stays open.
                    if (key.equals(AppPrefs.keyDevId) || key.equals(AppPrefs.keyFirstOpen) ||
                            key.equals(AppPrefs.keyAlertMorningArrange) || key.equals(AppPrefs.keyAlertNightReview) || key.equals(AppPrefs.keyAlertRing)
                            || key.equals(AppPrefs.keyAlertRingType) || key.equals(AppPrefs.keyAlertVibrate) || key.equals(AppPrefs.keyAlertWeekReview)
                            || key.equals(AppPrefs.keyMainInterfacePref) || key.equals(AppPrefs.keyTimeDif) || key.equals(AppPrefs.keyShowAbstractNotif)) {
                        String value = cursor.getString(cursor.getColumnIndex(UserSettings.valueColumn));
                        settingsCache.put(key, value);
                    } else {
                        TodoDatabase.getInstance().delete(UserSettings.tableName, UserSettings.keyColumn + "=?", new String[]{key});
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * 设置一个登录态
     */
    public void setLoginState(boolean loginState, boolean syncState) {
        loggedIn = loginState;
        synced = syncState;
    }

    /**
     * <b>设置同步状态</b>
     */
    public void setSynced(boolean syncState) {
        synced = syncState;
    }

    /**
     * <b>设置登录状态</b>
     */
    public void setLoggedIn(boolean loginState) {
        loggedIn = loginState;
    }

    /**
     * <b>获取FDTodoApp所处的阶段</b>
     * 用户是否登录，并且数据已同步
     *
     * @return true已经登录并同步，false没有
     */
    public boolean isSessionReady() {
        return loggedIn && synced;
    }

    /**
     * 是否需要登录
     */
    public boolean needsLogin() {
        // getLoginStatus yields 1 when the status is absent or unparsable, so a missing status
        // means no login is needed. Any other stored number, such as 0, makes this true.
        return getLoginStatus() != 1;
    }

    /**
     * Token是否过期
     */
    public boolean isTokenExpired() {
        // Expiry is 86,400,000 ms, one day, after the last in-process token write. With
        // lastTokenTime at 0 after startup or reset, the difference always exceeds that.
        return (System.currentTimeMillis() - lastTokenTime) >= 1000 * 60 * 60 * 24;
    }

    /**
     * <b>是否完整数据</b>
     *
     * @return true已经有数据, false没有数据或者数据不完整
     */
    public boolean hasCompleteData() {
        boolean needTables = true;
        // True only when at least one team is loaded and the keyHaveV5Data, keyFirstOpen, keyEmail
        // and keyLoginStatus keys are all in the cache. A key holding an empty value still counts
        // as present.
        if (settingsCache == null || teamList.size() <= 0 || !settingsCache.containsKey(keyHaveV5Data)
                || !settingsCache.containsKey(keyFirstOpen) || !settingsCache.containsKey(keyEmail)
                || !settingsCache.containsKey(keyLoginStatus)) {
            needTables = false;
        }
        return needTables;
    }

    /**
     * <b>是否开启消息提醒Push</b>
     *
     * @param settingName 是keyAlertXXX类的参数
     */
    public boolean getBoolean(String settingName) {
        // Missing or unparsable values count as enabled.
        return getBooleanOr(settingName, true);
    }

    /**
     * <b>是否开启消息提醒Push</b>
     *
     * @param settingName 是keyAlertXXX类的参数
     * @param defaultTrue 默认返回真还是假
     */
    public boolean getBooleanOr(String settingName, boolean defaultTrue) {
        boolean rs = defaultTrue;
        try {
            if (settingsCache.containsKey(settingName)) {
                // Only text parsing to 1, such as "1", gives true, and "0" gives false. Text such
                // as "true" throws in parseInt, which keeps the default.
                rs = (Integer.parseInt(settingsCache.get(settingName)) == 1);
            }
        } catch (Exception ex) {
        }
        return rs;
    }

    /**
     * <b>获取设置信息</b>
     *
     * @return 如果没有返回null
     */
    public String getString(String key) {
        return settingsCache.get(key);
    }

    /**
     * <b>取设置</b>
     * 如果没取到返回-1
     *
     * @param settingName 参数传入设置对应的Name
     */
    public long getLong(String settingName) {
        // -1 stands for both a missing key and a non-numeric value, so callers can't tell either
        // apart from a stored -1.
        long rs = -1;
        try {
            if (settingsCache.containsKey(settingName)) {
                rs = Long.parseLong(settingsCache.get(settingName));
            }
        } catch (Exception ex) {
        }
        return rs;
    }

    /**
     * <b>获取登陆状态</b>
     *
     * @return 如果没取到返回1
     */
    public int getLoginStatus() {
        int rs = 1;
        try {
            // There is no containsKey check here: a missing key gives parseInt(null), whose
            // NumberFormatException is swallowed and leaves the default 1.
            rs = Integer.parseInt(settingsCache.get(keyLoginStatus));
        } catch (Exception ex) {
        }
        return rs;
    }

    /**
     * <b>获取主界面偏好</b>
     *
     * @return 默认返回0
     */
    public int getMainInterfacePref() {
        int rs = 0;
        try {
            if (settingsCache.containsKey(keyMainInterfacePref)) {
                rs = Integer.parseInt(settingsCache.get(keyMainInterfacePref));
            }
        } catch (Exception ex) {
        }
        return rs;
    }

    /**
     * <b>取整数设置</b>
     * 如果没取到返回-1
     *
     * @param key 参数传入设置对应的Key
     */
    public int getInt(String key) {
        // Same pattern as getLong, but parsed as an int. Values outside int range also fall back
        // to -1.
        int rs = -1;
        try {
            if (settingsCache.containsKey(key)) {
                rs = Integer.parseInt(settingsCache.get(key));
            }
        } catch (Exception ex) {
        }
        return rs;
    }

    /**
     * <b>取提醒铃声Uri</b>
     */
    public String getAlertRingUri() {
        String rs = null;
        if (settingsCache.containsKey(keyAlertRingType)) {
            rs = settingsCache.get(keyAlertRingType);
        }
        // A missing or empty keyAlertRingType falls back to the system's default alarm ringtone
        // URI, returned as text.
        if (TextUtils.isEmpty(rs)) {
            rs = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
        }
        return rs;
    }

    /**
     * <b>取本地密码</b>
     *
     * @return 保存的密码
     */
    public String getPassword() {
        return settingsCache.get(keyPassword);
    }

    /**
     * <b>存储用户密码</b>
     */
    public void setPassword(String password) {
        settingsCache.put(keyPassword, password);
        // This uses the same find-then-insert-or-update path as saveSettingSynced, with the result
        // discarded and lastTokenTime untouched.
        BaseModel model = new TaskSchedule();
        WhereBuilder builder = new WhereBuilder();
        builder.whereEquals(UserSettings.keyColumn, keyPassword);
        Map<String, String> record = model.findOneSync(builder);
        if (record == null) {//如果不存在,直接插入
            model.putValue(UserSettings.keyColumn, keyPassword);
            model.putValue(UserSettings.valueColumn, password);
            model.save();
        } else {//如果存在,更新
            model.putValue(UserSettings.valueColumn, password);
            model.update(builder);
        }
    }

    /**
     * <b>取用户id</b>
     * 如果没取到返回-1
     */
    public long getUserId() {
        long rs = -1;
        try {
            // parseLong on a missing key throws and is swallowed, so the result stays -1.
            rs = Long.parseLong(settingsCache.get(keyId));
        } catch (Exception ex) {
        }
        return rs;
    }

    /**
     * <b>取本地登陆用户ID</b>
     *
     * @return 本地用户ID，非本地返回null
     */
    public String getLocalUserId() {
        // Only login status 0 returns the stored id text. Status 1, any other value, or a missing
        // status (read as 1) returns null.
        if (getLoginStatus() == 0) {
            return settingsCache.get(keyId);
        } else {
            return null;
        }
    }

    /**
     * <b>取时间差</b>
     *
     * @return 如果没取到返回0
     */
    public long getTimeDif() {
        long rs = 0;
        try {
            if (settingsCache.containsKey(keyTimeDif)) {
                rs = Long.parseLong(settingsCache.get(keyTimeDif));
            }
        } catch (Exception ex) {
        }
        return rs;
    }

    /**
     * <b>获取时间线偏好，默认0</b>
     *
     * @return 如果没取到返回0
     */
    public int getTimeLineOrder() {
        int rs = 0;
        try {
            if (settingsCache.containsKey(keyTimeLineOrder)) {
                rs = Integer.parseInt(settingsCache.get(keyTimeLineOrder));
            }
        } catch (Exception ex) {
        }
        return rs;
    }

    /**
     * <b>取早安时间表示</b>
     *
     * @return 如果没取到返回默认值510
     */
    public long getAlertMorningArrangeTime() {
        // The default 510 here, like 1350 and -2 in the two getters below, is returned when the
        // key is absent or not a number.
        long rs = 510;
        try {
            if (settingsCache.containsKey(keyAlertMorningArrange)) {
                rs = Long.parseLong(settingsCache.get(keyAlertMorningArrange));
            }
        } catch (Exception ex) {
        }
        return rs;
    }

    /**
     * <b>取晚安时间表示</b>
     *
     * @return 如果没取到返回默认值1350
     */
    public long getAlertNightReviewTime() {
        long rs = 1350;
        try {
            if (settingsCache.containsKey(keyAlertNightReview)) {
                rs = Long.parseLong(settingsCache.get(keyAlertNightReview));
            }
        } catch (Exception ex) {
        }
        return rs;
    }

    /**
     * <b>取周报时间表示</b>
     * 如果没取到返回-2
     */
    public long getAlertWeekReviewTime() {
        long rs = -2;
        try {
            if (settingsCache.containsKey(keyAlertWeekReview)) {
                rs = Long.parseLong(settingsCache.get(keyAlertWeekReview));
            }
        } catch (Exception ex) {
        }
        return rs;
    }

    /**
     * With background true, the method reruns itself with false on an AsyncTask and returns at
     * once. onPostExecute adds nothing. Because the worker call is synchronized too, the two
     * cannot overlap with other synchronized team access.
     */
    public synchronized void loadTeams(boolean background) {
        if (background) {
            new AsyncTask<Object, Integer, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    loadTeams(false);
                    return null;
                }

                @Override
                protected void onPostExecute(Object rs) {
                    super.onPostExecute(rs);
                }
            }.execute();
            return;
        }
        Cursor cursor = null;
        try {
            // Selects teams with status 0 or 2 for which the user's team_user_map row has status
            // 0. Results are ordered by type ascending, then by the map's sequence descending.
            String filter = "(select team_id,sequence from team_user_map where user_id=? and status='0') as U";
            String sql = "select S.* from ((select *  from team where status in ('0','2')) as S inner join " + filter + " on S.id=U.team_id)"
                    + " order by type asc, sequence desc";

            // The user id comes from settingsCache, so settings must be loaded first.
            // String.valueOf turns a missing id into the text "null", which is bound as is.
            cursor = TodoDatabase.getInstance().rawQuery(sql, new String[]{String.valueOf(settingsCache.get(AppPrefs.keyId))});
            String primaryTeam = "";
            boolean modified = false;
            // An empty result leaves the existing teamList and currentTeamId untouched; otherwise
            // the list is rebuilt from scratch.
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                teamList.clear();
                do {
                    Map<String, String> team = new HashMap<String, String>();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // Every column is copied as a string keyed by its column name. The "id"
                        // and "type" lookups below and in the getters rely on this.
                        team.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    // modified records whether the previously selected team is still among the
                    // fetched rows.
                    if (!TextUtils.isEmpty(currentTeamId) && currentTeamId.equals(team.get("id"))) {
                        modified = true;
                    }
                    // If several rows have type "1", the last one read becomes primaryTeam, while
                    // getPrimaryTeam returns the first.
                    if ("1".equals(team.get("type"))) {
                        primaryTeam = team.get("id");
                    }
                    teamList.add(team);
                } while (cursor.moveToNext());
                // A selection that vanished, or no selection at all, is replaced by the primary
                // team id. That id stays "" when no row has type "1".
                if (!modified) {
                    currentTeamId = primaryTeam;
                }
            }
        } catch (Exception e) {
            // Errors end the load silently. Rows already added before the failure stay in
            // teamList.
            String error = "init team info error:" + e.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Not synchronized on the instance. Instead the clear-and-refill runs under the synchronized
     * map's own lock, so other map calls wait and never see it half-filled.
     */
    public void loadSettings(boolean background) {
        if (background) {
            new AsyncTask<Object, Integer, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    loadSettings(false);
                    return null;
                }

                @Override
                protected void onPostExecute(Object rs) {
                    super.onPostExecute(rs);
                }
            }.execute();
            return;
        }
        Cursor cursor = null;
        try {
            // 设置
            String sql = "select * from " + UserSettings.tableName;
            cursor = TodoDatabase.getInstance().rawQuery(sql, null);
            // An empty table leaves the current cache as it is.
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                synchronized (settingsCache) {
                    settingsCache.clear();
                    do {
                        String key = cursor.getString(cursor.getColumnIndex(UserSettings.keyColumn));
                        String value = cursor.getString(cursor.getColumnIndex(UserSettings.valueColumn));
                        settingsCache.put(key, value);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            String error = "init user info error:" + e.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public String getCurrentTeamId() {
        return currentTeamId;
    }

    public long getCurrentTeamLongId() {
        long rs = 0;
        if (!TextUtils.isEmpty(currentTeamId)) {
            try {
                // Integer.parseInt is used, so a non-numeric id or one outside int range gives 0,
                // as does no selection.
                rs = Integer.parseInt(currentTeamId);
            } catch (Exception e) {
            }
        }
        return rs;
    }

    public synchronized Map<String, String> getCurrentTeam() {
        Map<String, String> rs = null;
        // Returns null when nothing is selected or the selected id is no longer in teamList.
        if (teamList != null && !TextUtils.isEmpty(currentTeamId)) {
            for (int i = 0; i < teamList.size(); i++) {
                if (currentTeamId.equals(teamList.get(i).get("id"))) {
                    rs = teamList.get(i);
                    break;
                }
            }
        }
        return rs;
    }

    public synchronized Map<String, String> getPrimaryTeam() {
        Map<String, String> team = null;
        if (teamList != null) {
            for (int i = 0; i < teamList.size(); i++) {
                // Picks the first entry with type "1" in list order, or null when none has it.
                if ("1".equals(teamList.get(i).get("type"))) {
                    team = teamList.get(i);
                    break;
                }
            }
        }
        return team;
    }

    public String getPrimaryTeamId() {
        String rs = null;
        Map<String, String> team = getPrimaryTeam();
        if (team != null) {
            rs = team.get("id");
        }
        return rs;
    }

    public synchronized Map<String, String> getTeam(String teamId) {
        Map<String, String> rs = null;
        if (TextUtils.isEmpty(teamId)) {
            return null;
        }
        if (teamList != null) {
            for (int i = 0; i < teamList.size(); i++) {
                if (teamId.equals(teamList.get(i).get("id"))) {
                    rs = teamList.get(i);
                    break;
                }
            }
        }
        // When the id isn't in the cached list, a Team model lookup by id runs, so teams outside
        // the user's loaded list can still be returned if that lookup finds them.
        if (rs == null) {
            BaseModel model = new Team();
            WhereBuilder builder = new WhereBuilder();
            builder.whereEquals("id", teamId);
            rs = model.findOneSync(builder);
        }
        return rs;
    }

    public synchronized void setCurrentTeam(String teamId) {
        // Ids not present in teamList are ignored, so the selection only ever points at a loaded
        // team.
        if (teamList != null && !TextUtils.isEmpty(teamId)) {
            for (int i = 0; i < teamList.size(); i++) {
                if (teamId.equals(teamList.get(i).get("id"))) {
                    currentTeamId = teamId;
                    break;
                }
            }
        }
    }

    public ArrayList<Map<String, String>> getTeamList() {
        // Returns the live shared list, not a copy; loadTeams clears and refills this same object.
        return teamList;
    }
}
