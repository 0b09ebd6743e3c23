// Stand-in for the app server: the in-memory state (accounts, logins, team spaces, messages,
// comments, orders, the per-space change logs of the sync) and the JSON the app reads from it.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Store {
	/** Member roles as the app's BitMask has them: ROLE_MASK for the owner, STATUS_MASK for a member. */
	static final int ROLE_OWNER = 7680, ROLE_MEMBER = 56;
	/** Team status: 0 in service, 1 waiting for its first payment (AcSpaceDetail leads its owner back to AcSpaceCreate), 2 service expired. */
	static final int TEAM_ACTIVE = 0, TEAM_EXPIRED = 2, TEAM_UNPAID = 1;
	/** Price list, per member: a month and a year of a team space; a year of VIP. */
	static final double MONTH_PRICE = 5.0, YEAR_PRICE = 50.0, VIP_PRICE = 60.0;
	static final int TRIAL_SIZE = 5;
	static final long DAY = 24L * 3600 * 1000;

	static final class User {
		long id;
		String email = "", salt = "", passHash = "", nickname = "", intro = "";
		String avatar = "";        // an open account's picture, until one is uploaded
		int avatarVersion;
		boolean triedTeam;
		long vipUntil;
		long personalTeam;
		String pendingUploadKey;
	}

	static final class Login {
		long loginId, userId;
		String devId, token, devInfo;
	}

	static final class Member {
		int role;
		long sequence;
		Member(int role, long sequence) { this.role = role; this.sequence = sequence; }
	}

	static final class Team {
		long id, ownerId;
		String name = "", intro = "", notice = "", createdAt, updatedAt;
		int type = 11, totalSize = 1, status = TEAM_ACTIVE, iconVersion;
		long expireAt;             // 0: no service period
		boolean deleted;
		final LinkedHashMap<Long, Member> members = new LinkedHashMap<>();
		/** The change log: entropy -> entry, one entry per row key (the latest change wins). */
		final TreeMap<Long, Entry> log = new TreeMap<>();
		final HashMap<String, Long> keyEntropy = new HashMap<>();
	}

	/** One row change as the sync hands it down: table, mode (1 new, 2 changed, 3 deleted), data. */
	static final class Entry {
		String key;
		int tableId, editMode;
		long entropy, loginId;
		JsonObject data;
	}

	static final class Message {
		long id, from, to;
		int type, event, status;   // status 0 unread, 1 read
		boolean deleted;
		JsonObject content;
		String createdAt;
	}

	static final class Comment {
		long id, teamId, userId;
		String taskId, text, createdAt;
	}

	static final class Order {
		long id, userId, teamId;
		int orderType, priceType, goodsNum, newTotalSize;
		double originalPrice, couponPrice, discountPrice;
		String createdAt, serviceEndAt = "", goods = "";
		final int status = 1;      // 0 paid, 1 not paid: nothing here ever takes a payment
	}

	static final class Mail {
		final String to, subject, body, sentAt;
		Mail(String to, String subject, String body) { this.to = to; this.subject = subject; this.body = body; this.sentAt = now(); }
	}

	final Map<Long, User> users = new LinkedHashMap<>();
	final Map<String, Long> openIds = new HashMap<>();         // "type:id" -> user id
	final Map<Long, Login> logins = new HashMap<>();
	final Map<Long, Team> teams = new LinkedHashMap<>();
	final Map<String, Long> rowTeam = new HashMap<>();         // row key -> team holding it
	/** sync_tag -> "key@entropy" of the rows sent up under it (the last 1000 syncs are kept). */
	final Map<String, List<String>> syncTags = new LinkedHashMap<String, List<String>>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, List<String>> eldest) {
			return size() > 1000;
		}
	};
	final Map<Long, Message> messages = new LinkedHashMap<>();
	final Map<Long, Comment> comments = new LinkedHashMap<>();
	final Map<Long, Order> orders = new LinkedHashMap<>();
	final List<Mail> outbox = new ArrayList<>();
	final Map<String, Long> resetKeys = new HashMap<>();
	final Map<String, Long> v5Tokens = new HashMap<>();
	final Map<String, Long> v5Tags = new HashMap<>();
	/** Per account, the rows the old (v5) app uploaded, by uid, until they are moved into v6. */
	final Map<Long, LinkedHashMap<String, JsonObject>> v5Items = new HashMap<>();
	final String uploadSecret = randomHex(20);
	/** The uploaded pictures by key (u<id>.jpg, g<id>.jpg), served under /icon/. */
	final Map<String, byte[]> files = new HashMap<>();

	private long nextUser = 10001, nextLogin = 1, nextTeam = 20001, nextMessage = 1, nextComment = 1, nextOrder = 100001;
	/** Entropy is one counter for all spaces, so a value orders every change the server has seen. */
	private long entropy = System.currentTimeMillis();

	long nextEntropy() {
		return ++entropy;
	}

	static final SecureRandom RANDOM = new SecureRandom();

	// ---- accounts --------------------------------------------------------------------------

	User findByEmail(String email) {
		for (User u : users.values()) {
			if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email)) return u;
		}
		return null;
	}

	User newUser(String email, String password, String nickname) {
		User u = new User();
		u.id = nextUser++;
		u.email = email;
		if (password != null) setPassword(u, password);
		u.nickname = nickname;
		users.put(u.id, u);
		Team t = newTeam(u, nickname, 1, 1);
		u.personalTeam = t.id;
		return u;
	}

	static void setPassword(User u, String password) {
		u.salt = randomHex(8);
		u.passHash = sha256(u.salt + password);
	}

	static boolean checkPassword(User u, String password) {
		return !u.passHash.isEmpty() && u.passHash.equals(sha256(u.salt + password));
	}

	/** One login per account and device: a new log-in keeps its id and gets a fresh token. */
	Login login(User u, String devId, String devInfo) {
		Login l = null;
		for (Login x : logins.values()) {
			if (x.userId == u.id && x.devId.equals(devId)) l = x;
		}
		if (l == null) {
			l = new Login();
			l.loginId = nextLogin++;
			l.userId = u.id;
			l.devId = devId;
			logins.put(l.loginId, l);
		}
		l.token = randomHex(16);
		l.devInfo = devInfo;
		return l;
	}

	/** The account behind user_id, login_id and token, or null when they don't match a live login. */
	User auth(Map<String, String> p) {
		Login l = logins.get(parseLong(p.get("login_id")));
		if (l == null || l.token == null || !l.token.equals(p.get("token"))) return null;
		if (l.userId != parseLong(p.get("user_id"))) return null;
		return users.get(l.userId);
	}

	Login loginOf(Map<String, String> p) {
		return logins.get(parseLong(p.get("login_id")));
	}

	String avatarUrl(User u, String base) {
		if (u.avatarVersion > 0) return base + "/icon/u" + u.id + ".jpg?v=" + u.avatarVersion;
		return u.avatar;
	}

	JsonObject userJson(User u, String base) {
		JsonObject o = new JsonObject();
		o.addProperty("user_id", "" + u.id);
		o.addProperty("email", u.email);
		o.addProperty("nickname", u.nickname);
		o.addProperty("avatar", avatarUrl(u, base));
		o.addProperty("intro", u.intro);
		return o;
	}

	/** The sign-in reply the app's UserTeamSync.applyServerData reads. */
	JsonObject accountReply(User u, Login l, String base) {
		JsonObject o = ok();
		o.addProperty("user_id", "" + u.id);
		if (l != null) {
			o.addProperty("login_id", "" + l.loginId);
			o.addProperty("token", l.token);
		}
		o.add("data", userJson(u, base));
		JsonArray teamData = new JsonArray();
		for (Team t : teamsOf(u.id)) teamData.add(teamJson(t, u.id, base));
		o.add("teamData", teamData);
		return o;
	}

	// ---- team spaces -----------------------------------------------------------------------

	Team newTeam(User owner, String name, int type, int size) {
		Team t = new Team();
		t.id = nextTeam++;
		t.ownerId = owner.id;
		t.name = name;
		t.type = type;
		t.totalSize = size;
		t.createdAt = t.updatedAt = now();
		teams.put(t.id, t);
		addMember(t, owner.id, ROLE_OWNER);
		return t;
	}

	Team team(String id) {
		Team t = teams.get(parseLong(id));
		return t == null || t.deleted ? null : t;
	}

	List<Team> teamsOf(long userId) {
		List<Team> list = new ArrayList<>();
		for (Team t : teams.values()) {
			if (!t.deleted && t.members.containsKey(userId)) list.add(t);
		}
		return list;
	}

	/** A paid space whose service period has passed turns expired. */
	static void refreshStatus(Team t) {
		if (t.status == TEAM_ACTIVE && t.expireAt > 0 && t.expireAt < System.currentTimeMillis()) t.status = TEAM_EXPIRED;
	}

	/** The picture served at /icon/<key>; a personal space's icon (g<id>.jpg) is its owner's avatar, as iconUrl says. */
	byte[] picture(String key) {
		Team t = key.startsWith("g") && key.endsWith(".jpg") ? teams.get(parseLong(key.substring(1, key.length() - 4))) : null;
		return files.get(t != null && t.type == 1 ? "u" + t.ownerId + ".jpg" : key);
	}

	String iconUrl(Team t, String base) {
		if (t.type == 1) {
			User owner = users.get(t.ownerId);
			if (owner != null) return avatarUrl(owner, base);
		}
		return t.iconVersion > 0 ? base + "/icon/g" + t.id + ".jpg?v=" + t.iconVersion : "";
	}

	/** A team row in the app's columns (all text); with a viewer, also that user's role. */
	JsonObject teamJson(Team t, long viewer, String base) {
		refreshStatus(t);
		JsonObject o = new JsonObject();
		o.addProperty("id", "" + t.id);
		o.addProperty("name", t.name);
		o.addProperty("icon", iconUrl(t, base));
		o.addProperty("intro", t.intro);
		o.addProperty("notice", t.notice);
		o.addProperty("type", "" + t.type);
		o.addProperty("total_size", "" + t.totalSize);
		o.addProperty("real_size", "" + t.members.size());
		o.addProperty("user_id", "" + t.ownerId);
		o.addProperty("service_expire_time", t.expireAt > 0 ? format(t.expireAt) : "0");
		o.addProperty("created_at", t.createdAt);
		o.addProperty("updated_at", t.updatedAt);
		o.addProperty("status", "" + t.status);
		Member m = t.members.get(viewer);
		if (m != null) o.addProperty("role", "" + m.role);
		return o;
	}

	static String memberUid(long teamId, long userId) {
		return md5("11|" + teamId + "|" + userId);
	}

	JsonObject memberJson(Team t, long userId, String base) {
		Member m = t.members.get(userId);
		JsonObject o = new JsonObject();
		o.addProperty("uid", memberUid(t.id, userId));
		o.addProperty("team_id", "" + t.id);
		o.addProperty("user_id", "" + userId);
		o.addProperty("role", "" + m.role);
		o.addProperty("remark", "");
		o.addProperty("status", "0");
		o.addProperty("sequence", "" + m.sequence);
		User u = users.get(userId);
		if (u != null) {
			o.addProperty("nickname", u.nickname);
			o.addProperty("avatar", avatarUrl(u, base));
		}
		return o;
	}

	void addMember(Team t, long userId, int role) {
		t.members.put(userId, new Member(role, System.currentTimeMillis() * 100000));
		t.updatedAt = now();
		JsonObject row = memberJson(t, userId, "");
		row.remove("nickname");
		row.remove("avatar");
		logRow(t, row.get("uid").getAsString(), 11, 1, 0, row);
		logTeam(t);
	}

	void removeMember(Team t, long userId) {
		if (t.members.remove(userId) == null) return;
		t.updatedAt = now();
		JsonObject row = new JsonObject();
		String uid = memberUid(t.id, userId);
		row.addProperty("uid", uid);
		row.addProperty("team_id", "" + t.id);
		logRow(t, uid, 11, 3, 0, row);
		logTeam(t);
	}

	/** Logs the team row for the members' next sync; the app builds the icon from icon_version. */
	void logTeam(Team t) {
		JsonObject row = teamJson(t, -1, "");
		User owner = t.type == 1 ? users.get(t.ownerId) : null;
		row.addProperty("icon_version", "" + (owner != null ? owner.avatarVersion : t.iconVersion));
		logRow(t, "id:" + t.id, 12, 2, 0, row);
	}

	// ---- the change logs -------------------------------------------------------------------

	/** Records a row change in a space's log under a new entropy, replacing the row's older entry. */
	long logRow(Team t, String key, int tableId, int editMode, long loginId, JsonObject data) {
		Long moved = rowTeam.get(key);
		if (moved != null && moved != t.id && teams.containsKey(moved) && !key.startsWith("id:")) {
			Team old = teams.get(moved);
			JsonObject gone = new JsonObject();
			gone.addProperty("uid", key);
			gone.addProperty("team_id", "" + old.id);
			putEntry(old, key, tableId, 3, loginId, gone);
		}
		rowTeam.put(key, t.id);
		return putEntry(t, key, tableId, editMode, loginId, data);
	}

	private long putEntry(Team t, String key, int tableId, int editMode, long loginId, JsonObject data) {
		Long prev = t.keyEntropy.remove(key);
		if (prev != null) t.log.remove(prev);
		Entry e = new Entry();
		e.key = key;
		e.tableId = tableId;
		e.editMode = editMode;
		e.loginId = loginId;
		e.data = data;
		e.entropy = nextEntropy();
		t.log.put(e.entropy, e);
		t.keyEntropy.put(key, e.entropy);
		return e.entropy;
	}

	// ---- messages, orders, mail ------------------------------------------------------------

	Message newMessage(long from, long to, int type, int event, JsonObject content) {
		Message m = new Message();
		m.id = nextMessage++;
		m.from = from;
		m.to = to;
		m.type = type;
		m.event = event;
		m.content = content;
		m.createdAt = now();
		messages.put(m.id, m);
		return m;
	}

	JsonObject messageJson(Message m, String base) {
		JsonObject o = new JsonObject();
		User from = users.get(m.from);
		o.addProperty("message_id", "" + m.id);
		o.addProperty("type", "" + m.type);
		o.addProperty("event", "" + m.event);
		o.addProperty("from_user_id", "" + m.from);
		o.addProperty("from_user_nickname", from == null ? "" : from.nickname);
		o.addProperty("from_user_avatar", from == null ? "" : avatarUrl(from, base));
		o.addProperty("to_user_id", "" + m.to);
		o.add("content", m.content.deepCopy());
		o.addProperty("status", "" + m.status);
		o.addProperty("created_at", m.createdAt);
		return o;
	}

	Comment newComment(long teamId, String taskId, long userId, String text) {
		Comment c = new Comment();
		c.id = nextComment++;
		c.teamId = teamId;
		c.taskId = taskId;
		c.userId = userId;
		c.text = text;
		c.createdAt = now();
		comments.put(c.id, c);
		return c;
	}

	JsonObject commentJson(Comment c, String base) {
		JsonObject o = new JsonObject();
		o.addProperty("id", "" + c.id);
		o.addProperty("task_id", c.taskId);
		o.addProperty("team_id", "" + c.teamId);
		o.addProperty("user_id", "" + c.userId);
		o.addProperty("comment", c.text);
		o.addProperty("created_at", c.createdAt);
		User u = users.get(c.userId);
		o.addProperty("nickname", u == null ? "" : u.nickname);
		o.addProperty("avatar", u == null ? "" : avatarUrl(u, base));
		return o;
	}

	Order newOrder(User u, Team t, int orderType, int priceType, int goodsNum, double price) {
		Order o = new Order();
		o.id = nextOrder++;
		o.userId = u.id;
		o.teamId = t == null ? 0 : t.id;
		o.orderType = orderType;
		o.priceType = priceType;
		o.goodsNum = goodsNum;
		o.originalPrice = price;
		o.discountPrice = price;
		o.createdAt = now();
		orders.put(o.id, o);
		return o;
	}

	static JsonObject orderJson(Order o) {
		JsonObject j = new JsonObject();
		j.addProperty("id", "" + o.id);
		j.addProperty("order_type", "" + o.orderType);
		j.addProperty("team_id", "" + o.teamId);
		j.addProperty("price_type", "" + o.priceType);
		j.addProperty("goods_num", "" + o.goodsNum);
		j.addProperty("goods", o.goods);
		if (o.newTotalSize > 0) j.addProperty("new_total_size", "" + o.newTotalSize);
		j.addProperty("original_price", o.originalPrice);
		j.addProperty("coupon_price", o.couponPrice);
		j.addProperty("discount_price", o.discountPrice);
		j.addProperty("code", "");
		j.addProperty("service_end_at", o.serviceEndAt);
		j.addProperty("status", o.status);
		j.addProperty("created_at", o.createdAt);
		return j;
	}

	void mail(String to, String subject, String body) {
		outbox.add(new Mail(to, subject, body));
		System.out.println("[mail to " + to + "] " + subject + "\n" + body);
	}

	// ---- helpers ---------------------------------------------------------------------------

	static JsonObject ok() {
		return status("0");
	}

	static JsonObject status(String code) {
		JsonObject o = new JsonObject();
		o.addProperty("status", code);
		return o;
	}

	static String now() {
		return format(System.currentTimeMillis());
	}

	static String format(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	static double parseDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	static double round2(double d) {
		return Math.round(d * 100) / 100.0;
	}

	/** The JSON object in a parameter, or an empty one when it is missing or not an object. */
	static JsonObject parseObject(String s) {
		try {
			JsonElement e = JsonParser.parseString(s);
			if (e.isJsonObject()) return e.getAsJsonObject();
		} catch (Exception ignored) {
		}
		return new JsonObject();
	}

	static JsonArray parseArray(String s) {
		try {
			JsonElement e = JsonParser.parseString(s);
			if (e.isJsonArray()) return e.getAsJsonArray();
		} catch (Exception ignored) {
		}
		return new JsonArray();
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static boolean validEmail(String email) {
		return email.matches("^[a-zA-Z0-9_\\-.]+@([a-zA-Z0-9\\-]+\\.)+[a-zA-Z]{2,}$");
	}

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return hex(b);
	}

	/** The id hash the app uses for rows keyed by their content (BaseModel.buildIdHash). */
	static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String sha256(String s) {
		try {
			return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}
}
