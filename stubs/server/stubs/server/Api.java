// Stand-in for the app server: accounts, team spaces, members and join requests, messages, task
// comments, upload tokens and orders (/api/v6/..., /api/v7/...). Status "0" is success, "5" asks
// the app to log in again, other codes are the ones the app's StatusWeb lists.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.AppServer.Req;
import stubs.server.Store.Comment;
import stubs.server.Store.Message;
import stubs.server.Store.Order;
import stubs.server.Store.Team;
import stubs.server.Store.User;

import static stubs.server.Store.ok;
import static stubs.server.Store.parseLong;
import static stubs.server.Store.status;
import static stubs.server.Store.str;

final class Api {
	/** The reply for r, or null when the path is not one of these. */
	static JsonObject handle(Store s, Req r) {
		switch (r.path) {
			case "/api/v6/user/login": return login(s, r);
			case "/api/v6/user/open": return openLogin(s, r);
			case "/api/v6/user/mail": return resetMail(s, r);
			case "/api/v6/user/reset": return resetPassword(s, r);
			case "/api/v6/user/base":
				if (r.method.equals("POST")) return register(s, r);
				break;
			default:
				if (!r.path.startsWith("/api/v6/") && !r.path.startsWith("/api/v7/")) return null;
		}
		User u = s.auth(r.p);
		switch (r.path) {
			case "/api/v6/user/base":
			case "/api/v6/user/upToken":
			case "/api/v6/team/list":
			case "/api/v6/team/user":
			case "/api/v6/team/prepare":
			case "/api/v6/team/base":
			case "/api/v6/message/base":
			case "/api/v6/message/detail":
			case "/api/v6/comment/list":
			case "/api/v6/comment/create":
			case "/api/v6/order/prepare":
			case "/api/v6/order/base":
			case "/api/v6/order/code":
			case "/api/v7/order/base":
			case "/api/v7/vip":
				if (u == null) return status("5");
				break;
			default:
				return null;
		}
		switch (r.path) {
			case "/api/v6/user/base": return r.method.equals("PUT") ? updateUser(s, u, r) : s.accountReply(u, null, r.base);
			case "/api/v6/user/upToken": return upToken(s, u, r);
			case "/api/v6/team/list": return teamList(s, u, r);
			case "/api/v6/team/user": return teamUsers(s, u, r);
			case "/api/v6/team/prepare": return teamPrepare(s, u, r);
			case "/api/v6/team/base": return r.method.equals("PUT") ? editTeam(s, u, r) : createTeam(s, u, r);
			case "/api/v6/message/base":
				if (r.method.equals("GET")) return messageList(s, u, r);
				return r.method.equals("PUT") ? markMessage(s, u, r) : sendMessage(s, u, r);
			case "/api/v6/message/detail": return messageDetail(s, u, r);
			case "/api/v6/comment/list": return commentList(s, u, r, false);
			case "/api/v6/comment/create": return commentList(s, u, r, true);
			case "/api/v6/order/prepare": return orderPrepare(s, u, r);
			case "/api/v6/order/base":
			case "/api/v7/order/base": return order(s, u, r);
			case "/api/v6/order/code": return status(r.has("code") ? "12001" : "12004");
			default: return vip(u);
		}
	}

	// ---- accounts --------------------------------------------------------------------------

	private static String devId(Req r) {
		return r.has("dev_id") ? r.get("dev_id") : "unknown";
	}

	/** Email log-in, also the app's silent re-login when its token has expired. */
	private static JsonObject login(Store s, Req r) {
		String email = r.get("email").trim();
		if (email.isEmpty()) return status("10020");
		if (!r.has("password")) return status("10030");
		User u = s.findByEmail(email);
		if (u == null) return status("10024");
		if (!Store.checkPassword(u, r.get("password"))) return status("10039");
		return s.accountReply(u, s.login(u, devId(r), r.get("_data")), r.base);
	}

	/** Register by email: the account gets its personal space (team type 1), as the app expects. */
	private static JsonObject register(Store s, Req r) {
		String email = r.get("email").trim();
		String password = r.get("password");
		if (email.isEmpty()) return status("10020");
		if (!Store.validEmail(email)) return status("10021");
		if (s.findByEmail(email) != null) return status("10022");
		if (password.isEmpty()) return status("10030");
		if (password.length() < 6 || password.length() > 18) return status("10031");
		User u = s.newUser(email, password, email.substring(0, email.indexOf('@')));
		return s.accountReply(u, s.login(u, devId(r), r.get("_data")), r.base);
	}

	/** QQ, Weibo or Douban log-in: the open id finds its account, or a new one is made from _openData. */
	private static JsonObject openLogin(Store s, Req r) {
		String key = r.get("open_type") + ":" + r.get("open_id");
		if (!r.has("open_type") || !r.has("open_id")) return status("3");
		Long id = s.openIds.get(key);
		User u;
		if (id == null) {
			JsonObject od = Store.parseObject(r.get("_openData"));
			String nickname = str(od, "nickname");
			u = s.newUser("", null, nickname.isEmpty() ? "user" + r.get("open_id") : nickname);
			u.avatar = str(od, "avatar");
			u.intro = str(od, "intro");
			s.openIds.put(key, u.id);
		} else {
			u = s.users.get(id);
		}
		return s.accountReply(u, s.login(u, devId(r), r.get("_data")), r.base);
	}

	/** Profile changes sent as PUT with a JSON _data: nickname, intro, password, email, avatar. */
	private static JsonObject updateUser(Store s, User u, Req r) {
		JsonObject d = Store.parseObject(r.get("_data"));
		if (d.has("password0")) {
			if (!Store.checkPassword(u, str(d, "password0"))) return status("10034");
			String pw = str(d, "password");
			if (pw.length() < 6 || pw.length() > 18) return status("10031");
			Store.setPassword(u, pw);
		} else if (d.has("email")) {
			if (!u.email.isEmpty()) {
				JsonObject o = status("10025");
				o.add("data", s.userJson(u, r.base));
				return o;
			}
			String email = str(d, "email").trim();
			String pw = str(d, "password");
			if (!Store.validEmail(email)) return status("10021");
			if (s.findByEmail(email) != null) return status("10022");
			if (pw.length() < 6 || pw.length() > 18) return status("10031");
			u.email = email;
			Store.setPassword(u, pw);
		}
		if (d.has("nickname")) {
			String nickname = str(d, "nickname").trim();
			if (nickname.isEmpty()) return status("10010");
			u.nickname = nickname;
		}
		if (d.has("intro")) u.intro = str(d, "intro");
		if (str(d, "_upload").equals("1")) {
			u.avatarVersion++;
			u.pendingUploadKey = null;
			// the personal space's icon is the avatar: its row goes to the next sync with the new version
			s.logTeam(s.teams.get(u.personalTeam));
		}
		JsonObject o = ok();
		o.add("data", s.userJson(u, r.base));
		o.addProperty("avatar", s.avatarUrl(u, r.base));
		return o;
	}

	/** The reset mail is recorded in the outbox (and printed), not sent. */
	private static JsonObject resetMail(Store s, Req r) {
		String email = r.get("email").trim();
		if (email.isEmpty()) return status("10020");
		User u = s.findByEmail(email);
		if (u == null) return status("10024");
		String key = Store.randomHex(16);
		s.resetKeys.put(key, u.id);
		s.mail(u.email, "Reset your password",
				"To set a new password, POST key=" + key + " and password=<new password> to "
						+ r.base + "/api/v6/user/reset");
		return ok();
	}

	private static JsonObject resetPassword(Store s, Req r) {
		Long id = s.resetKeys.get(r.get("key"));
		if (id == null) return status("10061");
		String pw = r.get("password");
		if (pw.length() < 6 || pw.length() > 18) return status("10031");
		Store.setPassword(s.users.get(id), pw);
		s.resetKeys.remove(r.get("key"));
		return ok();
	}

	/**
	 * A token in the upload service's format (access key, signature, encoded put policy) for the
	 * avatar (u<id>.jpg) or a space icon (g<id>.jpg). It is signed with this server's own secret.
	 */
	private static JsonObject upToken(Store s, User u, Req r) {
		String key;
		if (r.get("type").equals("team")) {
			if (r.has("team_id")) {
				Team t = s.team(r.get("team_id"));
				if (t == null) return status("11023");
				if (t.ownerId != u.id) return status("11043");
				key = "g" + t.id + ".jpg";
			} else {
				key = "g-new-" + u.id + "-" + System.currentTimeMillis() + ".jpg";
			}
		} else {
			key = "u" + u.id + ".jpg";
		}
		u.pendingUploadKey = key;
		JsonObject policy = new JsonObject();
		policy.addProperty("scope", "fdtodolist:" + key);
		policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
		String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
		JsonObject o = ok();
		o.addProperty("uptoken", "stand-in:" + sign(s, encoded) + ":" + encoded);
		o.addProperty("key", key);
		return o;
	}

	private static String sign(Store s, String encoded) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(s.uploadSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getUrlEncoder().encodeToString(mac.doFinal(encoded.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether the upload token is one that upToken signed for this key and its deadline is still ahead. */
	static boolean signedFor(Store s, String token, String key) {
		String[] t = token.split(":");
		if (t.length != 3 || !t[1].equals(sign(s, t[2]))) return false;
		JsonObject policy = Store.parseObject(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8));
		return str(policy, "scope").equals("fdtodolist:" + key) && parseLong(str(policy, "deadline")) > System.currentTimeMillis() / 1000;
	}

	// ---- team spaces -----------------------------------------------------------------------

	private static int pageSize(Req r, int dflt) {
		long n = parseLong(r.get("page_size"));
		return (int) (n < 1 ? dflt : Math.min(n, 500));
	}

	/** Without a keyword: the user's spaces with their role. With one: a search by id or name. */
	private static JsonObject teamList(Store s, User u, Req r) {
		JsonArray data = new JsonArray();
		if (!r.has("keyword")) {
			for (Team t : s.teamsOf(u.id)) data.add(s.teamJson(t, u.id, r.base));
		} else {
			String keyword = r.get("keyword").trim();
			if (keyword.length() < 2) return status("11013");
			int size = pageSize(r, 20);
			for (Team t : s.teams.values()) {
				if (t.deleted || t.type == 1 || data.size() >= size) continue;
				if (keyword.equals("" + t.id) || t.name.toLowerCase().contains(keyword.toLowerCase())) {
					JsonObject o = s.teamJson(t, u.id, r.base);
					o.addProperty("join", t.members.containsKey(u.id) ? 1 : 0);
					data.add(o);
				}
			}
		}
		JsonObject o = ok();
		o.add("data", data);
		return o;
	}

	/** A space's members keyed by membership uid, or (no team_id) everyone sharing a space with the user. */
	private static JsonObject teamUsers(Store s, User u, Req r) {
		JsonObject data = new JsonObject();
		if (r.has("team_id")) {
			Team t = s.team(r.get("team_id"));
			if (t == null) return status("11023");
			if (!t.members.containsKey(u.id)) return status("11042");
			for (Long id : t.members.keySet()) data.add(Store.memberUid(t.id, id), s.memberJson(t, id, r.base));
		} else {
			for (Team t : s.teamsOf(u.id)) {
				for (Long id : t.members.keySet()) {
					User m = s.users.get(id);
					JsonObject o = new JsonObject();
					o.addProperty("user_id", "" + id);
					o.addProperty("nickname", m.nickname);
					o.addProperty("avatar", s.avatarUrl(m, r.base));
					data.add("" + id, o);
				}
			}
		}
		JsonObject o = ok();
		o.add("data", data);
		return o;
	}

	/**
	 * Prices per member and whether the trial is used; with team_id and order_id, those too. A space
	 * still waiting for payment comes with its order even without order_id (AcSpaceDetail sends only
	 * the space).
	 */
	private static JsonObject teamPrepare(Store s, User u, Req r) {
		JsonObject o = ok();
		JsonObject data = new JsonObject();
		data.addProperty("has_try", u.triedTeam ? 1 : 0);
		data.addProperty("month_price", Store.MONTH_PRICE);
		data.addProperty("year_price", Store.YEAR_PRICE);
		o.add("data", data);
		Order od = s.orders.get(parseLong(r.get("order_id")));
		if (r.has("team_id")) {
			Team t = s.team(r.get("team_id"));
			if (t == null) return status("11023");
			if (t.ownerId != u.id) return status("11043");
			o.add("team", s.teamJson(t, u.id, r.base));
			for (Order each : s.orders.values()) {
				if (od == null && t.status == Store.TEAM_UNPAID && each.teamId == t.id && each.orderType == 1) od = each;
			}
		}
		if (od != null && od.userId == u.id) o.add("order", Store.orderJson(od));
		return o;
	}

	/**
	 * Creates a paid space (or changes one still waiting for payment) with its order. The space
	 * stays unpaid (status 1) until a payment that this stand-in never takes; the trial (once per
	 * account, 5 members, one month) is the only way to a space in service.
	 */
	private static JsonObject createTeam(Store s, User u, Req r) {
		String name = r.get("name").trim();
		int size = (int) parseLong(r.get("total_size"));
		int priceType = (int) parseLong(r.get("price_type"));
		boolean trial = r.get("_try").equals("1");
		if (name.isEmpty()) return status("11011");
		if (size < 1 || size > 1000) return status("11031");
		if (priceType != 1 && priceType != 12) return status("3");
		if (r.has("code")) return status("12001");
		if (trial && u.triedTeam) return status("12011");
		if (trial && (size != Store.TRIAL_SIZE || priceType != 1)) return status("3");
		double price = Store.round2(size * (priceType == 1 ? Store.MONTH_PRICE : Store.YEAR_PRICE));
		if (!samePrice(r, price)) return status("12012");

		Team t;
		if (r.has("team_id")) {
			t = s.team(r.get("team_id"));
			if (t == null) return status("11023");
			if (t.ownerId != u.id) return status("11043");
			if (t.status != Store.TEAM_UNPAID) return status("1");
			t.name = name;
			t.totalSize = size;
			if (r.get("_update_icon").equals("1")) t.iconVersion++;
		} else {
			t = s.newTeam(u, name, 11, size);
			t.status = Store.TEAM_UNPAID;
			if (r.get("_hasIcon").equals("1")) {
				t.iconVersion++;
				// the picture uploaded under the new-space key of the user's last token becomes the icon
				if (u.pendingUploadKey != null && u.pendingUploadKey.startsWith("g-new-")) {
					s.files.put("g" + t.id + ".jpg", s.files.remove(u.pendingUploadKey));
				}
			}
		}
		JsonObject o = ok();
		if (trial) {
			u.triedTeam = true;
			t.status = Store.TEAM_ACTIVE;
			t.expireAt = System.currentTimeMillis() + 30 * Store.DAY;
			o.add("order", new JsonObject());
		} else {
			Order od = s.orders.get(parseLong(r.get("order_id")));
			if (od == null || od.userId != u.id || od.teamId != t.id || od.orderType != 1) {
				od = s.newOrder(u, t, 1, priceType, 1, price);
			}
			od.priceType = priceType;
			od.originalPrice = od.discountPrice = price;
			od.serviceEndAt = Store.format(System.currentTimeMillis() + (priceType == 1 ? 30 : 365) * Store.DAY);
			o.add("order", Store.orderJson(od));
		}
		t.updatedAt = Store.now();
		s.logTeam(t);
		o.add("team", s.teamJson(t, u.id, r.base));
		return o;
	}

	/** The owner edits name, intro or notice (JSON _data), or marks a new icon uploaded. */
	private static JsonObject editTeam(Store s, User u, Req r) {
		Team t = s.team(r.get("team_id"));
		if (t == null) return status("11023");
		if (t.ownerId != u.id) return status("11043");
		JsonObject d = Store.parseObject(r.get("_data"));
		if (d.has("name")) {
			String name = str(d, "name").trim();
			if (name.isEmpty()) return status("11011");
			t.name = name;
		}
		if (d.has("intro")) t.intro = str(d, "intro");
		if (d.has("notice")) t.notice = str(d, "notice");
		if (r.get("_update_icon").equals("1")) t.iconVersion++;
		t.updatedAt = Store.now();
		s.logTeam(t);
		JsonObject o = ok();
		o.add("data", s.teamJson(t, u.id, r.base));
		return o;
	}

	// ---- messages --------------------------------------------------------------------------

	private static JsonObject messageList(Store s, User u, Req r) {
		List<Message> mine = new ArrayList<>();
		for (Message m : s.messages.values()) {
			if (m.to == u.id && !m.deleted) mine.add(0, m);
		}
		int size = pageSize(r, 20);
		int page = (int) Math.max(1, parseLong(r.get("page")));
		JsonArray data = new JsonArray();
		for (int i = (page - 1) * size; i < mine.size() && i < page * size; i++) data.add(s.messageJson(mine.get(i), r.base));
		JsonObject o = ok();
		o.add("data", data);
		return o;
	}

	private static Message ownMessage(Store s, User u, Req r) {
		Message m = s.messages.get(parseLong(r.get("message_id")));
		return m == null || m.deleted || m.to != u.id ? null : m;
	}

	private static JsonObject messageDetail(Store s, User u, Req r) {
		Message m = ownMessage(s, u, r);
		if (m == null) return status("13011");
		JsonObject o = ok();
		o.add("data", s.messageJson(m, r.base));
		return o;
	}

	/** Marks a message read, or deletes it with is_delete=1. */
	private static JsonObject markMessage(Store s, User u, Req r) {
		Message m = ownMessage(s, u, r);
		if (m == null) return status("13011");
		if (r.get("is_delete").equals("1")) m.deleted = true;
		else m.status = 1;
		return ok();
	}

	private static JsonObject teamContent(Team t, int operate, int type) {
		JsonObject c = new JsonObject();
		c.addProperty("id", "" + t.id);
		c.addProperty("name", t.name);
		if (operate >= 0) c.addProperty("operate", operate);
		if (type > 0) c.addProperty("type", type);
		return c;
	}

	/**
	 * Space events the app posts: 11 ask to join (to the owner), 12 the owner's answer to a request
	 * (operate 1 accept, 2 refuse), 15 leave a space, 16 the owner removes a member, 17 the owner
	 * closes the space. Leaving, removal and closing reach the others as event 10 (type 3, 1, 2).
	 */
	private static JsonObject sendMessage(Store s, User u, Req r) {
		int type = (int) Math.max(1, parseLong(r.get("type")));
		int event = (int) parseLong(r.get("event"));
		JsonObject c = Store.parseObject(r.get("_data"));
		Team t = s.team(str(c, "id"));
		if (t == null) return status(s.teams.containsKey(parseLong(str(c, "id"))) ? "11024" : "11023");
		Store.refreshStatus(t);
		switch (event) {
			case 11: {
				if (t.type == 1) return status("11023");
				if (t.members.containsKey(u.id)) return status("11041");
				if (t.status != Store.TEAM_ACTIVE) return status("11044");
				if (t.members.size() >= t.totalSize) return status("11045");
				s.newMessage(u.id, t.ownerId, type, 11, teamContent(t, 0, 0));
				return ok();
			}
			case 12: {
				Message req = ownMessage(s, u, r);
				if (req == null || req.event != 11 || !str(req.content, "id").equals("" + t.id)) return status("13011");
				if (t.ownerId != u.id) return status("11043");
				int operate = c.has("operate") ? (int) parseLong(str(c, "operate")) : 0;
				if (operate != 1 && operate != 2) return status("3");
				if (!str(req.content, "operate").equals("0")) return status("1");
				if (operate == 1 && !t.members.containsKey(req.from)) {
					if (t.members.size() >= t.totalSize) return status("11045");
					s.addMember(t, req.from, Store.ROLE_MEMBER);
				}
				req.content.addProperty("operate", operate);
				req.status = 1;
				s.newMessage(u.id, req.from, type, 12, teamContent(t, operate, 0));
				return ok();
			}
			case 15: {
				if (!t.members.containsKey(u.id)) return status("11042");
				if (t.ownerId == u.id) return status("11043");
				s.removeMember(t, u.id);
				s.newMessage(u.id, t.ownerId, type, 10, teamContent(t, -1, 3));
				return ok();
			}
			case 16: {
				long who = parseLong(r.get("recipient"));
				if (t.ownerId != u.id || who == u.id) return status("11043");
				if (!t.members.containsKey(who)) return status("11042");
				s.removeMember(t, who);
				s.newMessage(u.id, who, type, 10, teamContent(t, -1, 1));
				return ok();
			}
			case 17: {
				if (t.ownerId != u.id) return status("11043");
				if (t.type == 1) return status("1");
				for (Long id : t.members.keySet()) {
					if (id != u.id) s.newMessage(u.id, id, type, 10, teamContent(t, -1, 2));
				}
				t.deleted = true;
				return ok();
			}
			default:
				return status("3");
		}
	}

	// ---- task comments ---------------------------------------------------------------------

	/**
	 * Comments of a task, newest first. "up" gives those newer than comment_id (the newest ones
	 * when it is 0), "down" those older. Creating one answers like "up" from the given comment_id.
	 */
	private static JsonObject commentList(Store s, User u, Req r, boolean create) {
		Team t = s.team(r.get("team_id"));
		if (t == null) return status("11023");
		if (!t.members.containsKey(u.id)) return status("11042");
		String taskId = r.get("task_id");
		if (taskId.isEmpty()) return status("3");
		if (create) {
			String text = r.get("comment").trim();
			if (text.isEmpty() || text.length() > 500) return status("3");
			s.newComment(t.id, taskId, u.id, text);
		}
		List<Comment> all = new ArrayList<>();
		for (Comment c : s.comments.values()) {
			if (c.teamId == t.id && c.taskId.equals(taskId)) all.add(0, c);
		}
		long anchor = Math.max(0, parseLong(r.get("comment_id")));
		int size = create ? 500 : pageSize(r, 10);
		List<Comment> page = new ArrayList<>();
		if (!create && r.get("type").equals("down")) {
			for (Comment c : all) {
				if (c.id < anchor && page.size() < size) page.add(c);
			}
		} else if (anchor == 0) {
			page.addAll(all.subList(0, Math.min(size, all.size())));
		} else {
			for (int i = all.size() - 1; i >= 0 && page.size() < size; i--) {
				if (all.get(i).id > anchor) page.add(0, all.get(i));
			}
		}
		JsonArray data = new JsonArray();
		for (Comment c : page) data.add(s.commentJson(c, r.base));
		JsonObject o = ok();
		o.add("data", data);
		o.addProperty("total_num", all.size());
		return o;
	}

	// ---- orders ----------------------------------------------------------------------------

	/** Price of one more member for the rest of the space's service period (at least a month), in whole units. */
	private static double upgradePrice(Team t) {
		long left = t.expireAt - System.currentTimeMillis();
		if (left <= 30 * Store.DAY) return Store.MONTH_PRICE;
		return Math.ceil(Store.MONTH_PRICE * Math.ceil((double) left / Store.DAY) / 30);
	}

	/** The app rounds its float totals up to the cent, so a cent of difference still matches. */
	private static boolean samePrice(Req r, double price) {
		return Math.abs(Store.parseDouble(r.get("original_price")) - price) < 0.015;
	}

	/**
	 * With order_id: the pay info for the pay service (no merchant key, so it carries no
	 * signature and no payment can come of it). Without: renewal (order_type 2, whole-space prices)
	 * or upgrade (3, price per added member) information.
	 */
	private static JsonObject orderPrepare(Store s, User u, Req r) {
		JsonObject o = ok();
		JsonObject data = new JsonObject();
		if (r.has("order_id")) {
			Order od = s.orders.get(parseLong(r.get("order_id")));
			if (od == null || od.userId != u.id) return status("3");
			data.addProperty("pay_info", "out_trade_no=\"" + od.id + "\"&subject=\"order " + od.id
					+ "\"&body=\"order type " + od.orderType + "\"&total_fee=\"" + od.discountPrice + "\"");
			o.add("data", data);
			return o;
		}
		Team t = s.team(r.get("team_id"));
		if (t == null) return status("11023");
		if (t.ownerId != u.id) return status("11043");
		int orderType = (int) parseLong(r.get("order_type"));
		if (orderType == 2) {
			data.addProperty("month_price", Store.round2(Store.MONTH_PRICE * t.totalSize));
			data.addProperty("year_price", Store.round2(Store.YEAR_PRICE * t.totalSize));
		} else if (orderType == 3) {
			data.addProperty("price", upgradePrice(t));
		} else {
			return status("3");
		}
		o.add("team", s.teamJson(t, u.id, r.base));
		o.add("data", data);
		return o;
	}

	/**
	 * GET reads an order back (it is never paid: status 1). POST makes one: 2 renew a space, 3 add
	 * members, 4 a year of VIP. original_price must match the server's price (12012 otherwise).
	 */
	private static JsonObject order(Store s, User u, Req r) {
		JsonObject o = ok();
		if (r.method.equals("GET")) {
			Order od = s.orders.get(parseLong(r.get("order_id")));
			if (od == null || od.userId != u.id) return status("3");
			o.add("data", Store.orderJson(od));
			return o;
		}
		int orderType = (int) parseLong(r.get("order_type"));
		long now = System.currentTimeMillis();
		Order od;
		if (orderType == 4) {
			int years = (int) parseLong(r.get("goods_num"));
			if (years < 1) return status("12013");
			double price = Store.round2(Store.VIP_PRICE * years);
			if (!samePrice(r, price)) return status("12012");
			od = s.newOrder(u, null, 4, (int) parseLong(r.get("price_type")), years, price);
			od.goods = "VIP";
			od.serviceEndAt = Store.format(Math.max(now, u.vipUntil) + years * 365 * Store.DAY);
		} else {
			Team t = s.team(r.get("team_id"));
			if (t == null) return status("11023");
			if (t.ownerId != u.id) return status("11043");
			if (orderType == 2) {
				int count = (int) parseLong(r.get("goods_num"));
				int priceType = (int) parseLong(r.get("price_type"));
				if (count < 1) return status("12013");
				if (priceType != 1 && priceType != 12) return status("3");
				double price = Store.round2(count * t.totalSize * (priceType == 1 ? Store.MONTH_PRICE : Store.YEAR_PRICE));
				if (!samePrice(r, price)) return status("12012");
				od = s.newOrder(u, t, 2, priceType, count, price);
				od.serviceEndAt = Store.format(Math.max(now, t.expireAt) + count * (priceType == 1 ? 30 : 365) * Store.DAY);
			} else if (orderType == 3) {
				int newSize = (int) parseLong(r.get("new_total_size"));
				if (newSize <= t.totalSize || newSize > 1000) return status("12014");
				double price = Store.round2(upgradePrice(t) * (newSize - t.totalSize));
				if (!samePrice(r, price)) return status("12012");
				od = s.newOrder(u, t, 3, 0, newSize - t.totalSize, price);
				od.newTotalSize = newSize;
				od.serviceEndAt = t.expireAt > 0 ? Store.format(t.expireAt) : "";
			} else {
				return status("3");
			}
		}
		o.add("data", Store.orderJson(od));
		return o;
	}

	private static JsonObject vip(User u) {
		JsonObject data = new JsonObject();
		data.addProperty("price", Store.VIP_PRICE);
		data.addProperty("month", 12);
		data.addProperty("vip_expired_at", u.vipUntil > 0 ? Store.format(u.vipUntil) : "");
		data.add("benefits", new JsonArray());
		JsonObject o = ok();
		o.add("data", data);
		return o;
	}
}
