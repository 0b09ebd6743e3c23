// Stand-in for the app server: the record sync (/api/v6/sync/do) and the move of the old app's
// data (/api/v5/user/login, /api/v5/sync/preparesync, /api/v5/sync/upsync, /api/v6/open/move).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.server.AppServer.Req;
import stubs.server.Store.Entry;
import stubs.server.Store.Team;
import stubs.server.Store.User;

import static stubs.server.Store.md5;
import static stubs.server.Store.ok;
import static stubs.server.Store.parseLong;
import static stubs.server.Store.status;
import static stubs.server.Store.str;

final class Sync {
	/** The app's tables whose rows the devices send up (keyed by uid, with an entropy column). */
	private static final Set<Integer> ROW_TABLES = Set.of(89, 87, 86, 49, 59, 99, 98, 88, 83, 84, 69, 79, 78, 77, 76);
	/** Rows handed down per request; the rest is announced as "remain" and fetched by the next round. */
	private static final int PAGE = 500;

	static JsonObject handle(Store s, Req r) {
		switch (r.path) {
			case "/api/v6/sync/do": {
				User u = s.auth(r.p);
				return u == null ? status("5") : sync(s, u, r);
			}
			case "/api/v6/open/move": return move(s, r);
			case "/api/v5/user/login": return v5Login(s, r, false);
			case "/api/v5/user/signup": return v5Login(s, r, true);
			case "/api/v5/sync/preparesync": return v5Prepare(s, r);
			case "/api/v5/sync/upsync": return v5Upsync(s, r);
			case "/api/v5/mail/forget_pw":
			case "/api/v5/mail/forget": return v5Mail(s, r);
			default: return null;
		}
	}

	/**
	 * One round of SyncHelper's sync. Up: the records in _data ({table, mode, edit_time, entropy,
	 * data}) go into their space's log, each answered in "data" with its new entropy. Down: for
	 * each of the user's spaces, the log entries after the entropy the device holds ("entropy":
	 * {"t<team id>": n}; absent spaces count from 0), without the rows this sync (sync_tag) sent
	 * up, in "down", and per space the entropy reached and how many are left in "down_extra".
	 * "team" lists the user's spaces; the device marks any other space as left.
	 */
	private static JsonObject sync(Store s, User u, Req r) {
		Store.Login login = s.loginOf(r.p);
		String tag = r.has("sync_tag") ? r.get("sync_tag") : Store.randomHex(8);
		List<String> sentUp = s.syncTags.computeIfAbsent(tag, k -> new ArrayList<>());

		JsonArray results = new JsonArray();
		for (JsonElement el : Store.parseArray(r.get("_data"))) {
			if (!el.isJsonObject()) continue;
			JsonObject rec = el.getAsJsonObject();
			int table = (int) parseLong(str(rec, "table"));
			int mode = (int) parseLong(str(rec, "mode"));
			JsonObject data = rec.has("data") && rec.get("data").isJsonObject() ? rec.getAsJsonObject("data") : new JsonObject();
			String uid = str(data, "uid");
			if (uid.isEmpty() || !ROW_TABLES.contains(table)) continue;
			Team t = s.team(str(data, "team_id"));
			JsonObject res = new JsonObject();
			res.addProperty("uid", uid);
			if (t == null || !t.members.containsKey(u.id) || t.status == Store.TEAM_UNPAID) {
				res.addProperty("status", t == null ? "11023" : "11042");
				res.addProperty("entropy", Math.max(0, parseLong(str(rec, "entropy"))));
			} else {
				data.remove("entropy");
				long entropy = s.logRow(t, uid, table, mode == 3 ? 3 : mode == 1 ? 1 : 2, login.loginId, data);
				sentUp.add(uid + "@" + entropy);
				res.addProperty("status", "0");
				res.addProperty("entropy", entropy);
			}
			results.add(res);
		}

		JsonArray teams = new JsonArray();
		JsonArray down = new JsonArray();
		JsonArray extra = new JsonArray();
		JsonObject held = Store.parseObject(r.get("entropy"));
		Set<String> skip = new HashSet<>(sentUp);
		int budget = PAGE;
		for (Team t : s.teamsOf(u.id)) {
			Store.refreshStatus(t);
			JsonObject team = new JsonObject();
			team.addProperty("team_id", t.id);
			team.addProperty("status", t.status);
			teams.add(team);

			long from = Math.max(0, parseLong(held.has("t" + t.id) ? str(held, "t" + t.id) : "0"));
			long reached = from;
			int remain = 0;
			for (Entry e : t.log.tailMap(from, false).values()) {
				if (budget == 0) {
					remain++;
					continue;
				}
				reached = e.entropy;
				if (skip.contains(e.key + "@" + e.entropy)) continue;
				JsonObject rec = new JsonObject();
				rec.addProperty("table_id", e.tableId);
				rec.addProperty("edit_mode", e.editMode);
				rec.addProperty("sync_entropy", e.entropy);
				rec.addProperty("login_id", e.loginId);
				rec.add("data", e.data.deepCopy());
				down.add(rec);
				budget--;
			}
			JsonObject x = new JsonObject();
			x.addProperty("team_id", t.id);
			x.addProperty("entropy", reached);
			x.addProperty("remain", remain);
			extra.add(x);
		}

		JsonObject o = ok();
		o.add("team", teams);
		o.add("data", results);
		o.add("down", down);
		o.add("down_extra", extra);
		o.addProperty("sync_tag", tag);
		return o;
	}

	// ---- the old app's data ----------------------------------------------------------------

	/** v5 replies use status 1 for success; 5 wrong password, 6 no such account, 3 email taken, 7 log in again. */
	private static JsonObject v5Status(int code) {
		JsonObject o = new JsonObject();
		o.addProperty("status", code);
		return o;
	}

	/** Old-app log-in (or sign-up) with email and pw, against the same accounts as v6. */
	private static JsonObject v5Login(Store s, Req r, boolean signup) {
		String email = r.get("email").trim();
		String pw = r.get("pw");
		User u = s.findByEmail(email);
		if (signup) {
			if (u != null) return v5Status(3);
			if (!Store.validEmail(email) || pw.length() < 6 || pw.length() > 18) return v5Status(2);
			u = s.newUser(email, pw, email.substring(0, email.indexOf('@')));
		} else {
			if (u == null) return v5Status(6);
			if (!Store.checkPassword(u, pw)) return v5Status(5);
		}
		String token = Store.randomHex(16);
		s.v5Tokens.put(token, u.id);
		JsonObject o = v5Status(1);
		o.addProperty("token", token);
		o.addProperty("id", "" + u.id);
		o.addProperty("name", u.nickname);
		o.addProperty("email", u.email);
		o.addProperty("avatar", s.avatarUrl(u, r.base));
		return o;
	}

	private static User v5Auth(Store s, Req r) {
		Long id = s.v5Tokens.get(r.get("token"));
		return id == null || id != parseLong(r.get("user_id")) ? null : s.users.get(id);
	}

	private static long v5Newest(Store s, long userId) {
		long newest = 0;
		LinkedHashMap<String, JsonObject> items = s.v5Items.get(userId);
		if (items != null) {
			for (JsonObject item : items.values()) newest = Math.max(newest, parseLong(str(item, "entropy")));
		}
		return newest;
	}

	/** sync_require: 1 the device has rows to send up, 2 the server has newer rows, 3 both, 0 neither. */
	private static JsonObject v5Prepare(Store s, Req r) {
		User u = v5Auth(s, r);
		if (u == null) return v5Status(7);
		int require = (parseLong(r.get("upsync_data_size")) > 0 ? 1 : 0)
				+ (v5Newest(s, u.id) > Math.max(0, parseLong(r.get("last_entropy"))) ? 2 : 0);
		String tag = Store.randomHex(8);
		s.v5Tags.put(tag, u.id);
		JsonObject o = v5Status(1);
		o.addProperty("sync_require", require);
		o.addProperty("sync_tag", tag);
		return o;
	}

	/** Keeps each uploaded row ({content_type, uid, edit_mode, edit_time, content_data}); mode 3 drops it. */
	private static JsonObject v5Upsync(Store s, Req r) {
		User u = v5Auth(s, r);
		if (u == null) return v5Status(7);
		Long tagOwner = s.v5Tags.get(r.get("sync_tag"));
		if (tagOwner == null || tagOwner != u.id) return v5Status(3);
		LinkedHashMap<String, JsonObject> items = s.v5Items.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
		JsonArray results = new JsonArray();
		for (JsonElement el : Store.parseArray(r.get("upsync_data"))) {
			if (!el.isJsonObject()) continue;
			JsonObject item = el.getAsJsonObject();
			String uid = str(item, "uid");
			if (uid.isEmpty()) continue;
			if (str(item, "edit_mode").equals("3")) {
				items.remove(uid);
			} else {
				item.addProperty("entropy", s.nextEntropy());
				items.put(uid, item);
			}
			JsonObject res = new JsonObject();
			res.addProperty("uid", uid);
			res.addProperty("status", 1);
			results.add(res);
		}
		JsonObject o = v5Status(1);
		o.add("upsync_results", results);
		return o;
	}

	/** Status 0 when recorded (not sent), 1 when no account has the address. */
	private static JsonObject v5Mail(Store s, Req r) {
		User u = s.findByEmail(r.get("email").trim());
		if (u == null) return v5Status(1);
		if (r.path.endsWith("forget_pw")) {
			String key = Store.randomHex(16);
			s.resetKeys.put(key, u.id);
			s.mail(u.email, "Reset your password", "To set a new password, POST key=" + key
					+ " and password=<new password> to " + r.base + "/api/v6/user/reset");
		} else {
			s.mail(u.email, "Your app lock password", "Your app lock password is: " + r.get("pwd"));
		}
		return v5Status(0);
	}

	/**
	 * The end of a move ("type" a: account made during the move, n: account from before; the same
	 * either way): every row the old app sent up is turned into the v6 rows the app reads and put
	 * into the account's personal space, so the devices get them with their next sync.
	 */
	private static JsonObject move(Store s, Req r) {
		User u = s.users.get(parseLong(r.get("user_id")));
		if (u == null) return status("10024");
		LinkedHashMap<String, JsonObject> items = s.v5Items.remove(u.id);
		int moved = items == null ? 0 : new Mover(s, u).move(items);
		JsonObject o = ok();
		o.addProperty("moved", moved);
		return o;
	}

	/**
	 * Old rows to new ones: project (5) -> project + project_user_map, position (4) -> position,
	 * label (2) -> tag, affair (1) -> task + task_user_map, media (3) -> the task's text
	 * (attached_content), label-affair (6) -> task_tag_map, schedule (7) -> schedule, plus
	 * schedule_check (and the task's map row marked done) when finished and schedule_alert when it
	 * had an alert. Old times are epoch milliseconds, new ones epoch seconds. Row ids follow the
	 * app's BaseModel.buildIdHash rules.
	 */
	private static final class Mover {
		private final Store s;
		private final Team team;
		private final String teamId, userId, now;
		/** Each moved task's task_user_map row, by task id, so a done schedule can mark it done. */
		private final Map<String, JsonObject> taskMaps = new HashMap<>();
		private int count;

		Mover(Store s, User u) {
			this.s = s;
			this.team = s.teams.get(u.personalTeam);
			this.teamId = "" + team.id;
			this.userId = "" + u.id;
			this.now = Store.now();
		}

		private JsonObject row(String uid) {
			JsonObject o = new JsonObject();
			o.addProperty("uid", uid);
			o.addProperty("team_id", teamId);
			o.addProperty("user_id", userId);
			return o;
		}

		private void put(int table, JsonObject row) {
			if (!row.has("created_at")) row.addProperty("created_at", now);
			if (!row.has("updated_at")) row.addProperty("updated_at", now);
			s.logRow(team, str(row, "uid"), table, 1, 0, row);
			count++;
		}

		private static String time(String millis) {
			long ms = parseLong(millis);
			return ms > 0 ? Store.format(ms) : Store.now();
		}

		private static long seconds(String millis) {
			return Math.max(0, parseLong(millis)) / 1000;
		}

		/** An old reference to another row; "-1", "0" and empty mean none. */
		private static String ref(String id) {
			return id.equals("-1") || id.equals("0") ? "" : id;
		}

		int move(Map<String, JsonObject> items) {
			Map<String, String> labels = new HashMap<>();
			Map<String, String> texts = new LinkedHashMap<>();
			for (int type : new int[]{5, 4, 2, 1, 3, 6, 7}) {
				for (JsonObject item : items.values()) {
					if (parseLong(str(item, "content_type")) != type) continue;
					String uid = str(item, "uid");
					JsonObject d = item.has("content_data") && item.get("content_data").isJsonObject()
							? item.getAsJsonObject("content_data") : new JsonObject();
					switch (type) {
						case 5: project(uid, d); break;
						case 4: position(uid, d); break;
						case 2: labels.put(uid, str(d, "name")); tag(str(d, "name")); break;
						case 1: task(uid, d); break;
						case 3: {
							String task = ref(str(d, "task_id"));
							if (!task.isEmpty() && !str(d, "content").isEmpty()) {
								texts.merge(task, str(d, "content"), (a, b) -> a + "\n" + b);
							}
							break;
						}
						case 6: {
							String name = labels.get(str(d, "tag_id"));
							String task = ref(str(d, "task_id"));
							if (name == null || name.isEmpty() || task.isEmpty()) break;
							JsonObject row = row(md5("84|" + task + "|" + name));
							row.addProperty("task_id", task);
							row.addProperty("tag_name", name);
							put(84, row);
							break;
						}
						default: schedule(uid, d);
					}
				}
				if (type == 3) {
					for (Map.Entry<String, String> e : texts.entrySet()) {
						JsonObject row = row(md5("86|" + e.getKey() + "|2"));
						row.addProperty("content", e.getValue());
						row.addProperty("task_id", e.getKey());
						row.addProperty("type", "2");
						put(86, row);
					}
				}
			}
			return count;
		}

		private void project(String uid, JsonObject d) {
			JsonObject row = row(uid);
			row.addProperty("name", str(d, "name"));
			row.addProperty("intro", "");
			long color = parseLong(str(d, "color"));
			row.addProperty("color", color >= 0 ? String.format("%06x", color & 0xffffff) : "ffffff");
			row.addProperty("privacy", "" + Math.max(0, parseLong(str(d, "privacy_setting"))));
			row.addProperty("status", "0");
			put(99, row);
			JsonObject map = row(md5("98|" + userId + "|" + uid));
			map.addProperty("project_id", uid);
			map.addProperty("sequence", "" + System.currentTimeMillis() * 100000);
			map.addProperty("role", "" + Store.ROLE_OWNER);
			map.addProperty("status", "0");
			put(98, map);
		}

		private void position(String uid, JsonObject d) {
			JsonObject row = row(uid);
			row.addProperty("name", str(d, "name"));
			row.addProperty("map_type", "1");
			row.addProperty("coor_type", "3");
			row.addProperty("longitude", str(d, "longitude"));
			row.addProperty("latitude", str(d, "latitude"));
			row.addProperty("country", "CN");
			row.addProperty("province", "");
			row.addProperty("city", "");
			row.addProperty("district", "");
			put(69, row);
		}

		private void tag(String name) {
			if (name.isEmpty()) return;
			JsonObject row = row(md5("59|" + teamId + "|" + name));
			row.addProperty("name", name);
			put(59, row);
		}

		private void task(String uid, JsonObject d) {
			JsonObject row = row(uid);
			long rank = parseLong(str(d, "rank"));
			row.addProperty("name", str(d, "title"));
			row.addProperty("rank", "" + (rank >= 1 && rank <= 4 ? rank : 1));
			row.addProperty("privacy", "0");
			row.addProperty("project_id", ref(str(d, "project_id")));
			row.addProperty("position_id", ref(str(d, "position_id")));
			row.addProperty("weight", "0");
			row.addProperty("created_at", time(str(d, "create_time")));
			row.addProperty("updated_at", time(str(d, "dev_update_time")));
			put(89, row);
			JsonObject map = row(md5("88|" + userId + "|" + uid));
			map.addProperty("task_id", uid);
			map.addProperty("role", "" + Store.ROLE_OWNER);
			map.addProperty("sequence", "" + System.currentTimeMillis() * 100000);
			map.addProperty("status", "0");
			taskMaps.put(uid, map);
			put(88, map);
		}

		private void schedule(String uid, JsonObject d) {
			String task = ref(str(d, "task_id"));
			if (task.isEmpty()) return;
			long start = seconds(str(d, "start_time"));
			long end = seconds(str(d, "end_time"));
			JsonObject row = row(uid);
			row.addProperty("task_id", task);
			row.addProperty("start_at", "" + start);
			row.addProperty("end_at", "" + (end > start ? end : start + 3600));
			row.addProperty("is_all_day", str(d, "is_allday").equals("1") ? "1" : "0");
			row.addProperty("is_repeat", "0");
			put(79, row);
			if (str(d, "finished_status").equals("1")) {
				JsonObject check = row(md5("76|" + userId + "|" + uid + "|" + start));
				check.addProperty("task_id", task);
				check.addProperty("schedule_id", uid);
				check.addProperty("start_at", "" + start);
				check.addProperty("begin_time", "0");
				check.addProperty("check_at", "" + seconds(str(d, "finished_time")));
				check.addProperty("cost_time", "0");
				check.addProperty("role", "" + Store.ROLE_OWNER);
				check.addProperty("score", "0");
				check.addProperty("status", "1");
				put(76, check);
				JsonObject map = taskMaps.get(task);
				if (map != null) {
					// the moved task is done, as the app marks a checked task's map row
					map.addProperty("status", "1");
					s.logRow(team, str(map, "uid"), 88, 1, 0, map);
				}
			}
			long alert = seconds(str(d, "alert_time"));
			if (alert > 0) {
				JsonObject a = row(md5("77|" + userId + "|" + uid + "|" + alert));
				a.addProperty("schedule_id", uid);
				a.addProperty("task_id", task);
				a.addProperty("alert_time", "" + alert);
				put(77, a);
			}
		}
	}
}
