/*
 * 替身: 代替城管通自己的后台服务器(无法获得)。
 * Stand-in for the app's own backend server, which can't be had: the data and rules behind its replies
 * (users, cases and their states, messages, census tasks, uploads), read from a data folder and kept in memory.
 */
package cgtstub.backend;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class BackendStore {
	static final String ST_CONFIRM = "待核实";
	static final String ST_CHECK = "待复核";
	static final String ST_CLOSED = "已结案";
	static final String ST_INVALID = "已作废";
	static final String ST_RETURNED = "已退回";

	static final String[] TASK_FIELDS = { "id", "to", "name", "begintime", "endtime", "description", "eorc", "eorcName", "bigtypeId", "bigtypeName",
			"smalltypeId", "smalltypeName", "communityId", "communityName", "state", "streetId" };
	static final String[] MSG_FIELDS = { "id", "to", "sender", "senderDate", "title", "content" };

	/** 用户: 登录名, 密码, 姓名, 用户ID, 网格号 */
	static class User {
		String login, password, name, id;
		List<String> grids = new ArrayList<String>();
	}

	/** 上传的附件 */
	static class Attach {
		String id, idcase, prochisid, type, name;
		byte[] bytes;
	}

	final File dataDir;
	final File dictDir;
	private final Map<String, User> usersByLogin = new LinkedHashMap<String, User>();
	private final Map<String, User> usersById = new HashMap<String, User>();
	private final Set<String> online = new HashSet<String>();
	private final Map<String, String> statusIds = new HashMap<String, String>();
	private final List<Map<String, String>> cases = new ArrayList<Map<String, String>>();
	private final Map<String, Map<String, String>> records = new HashMap<String, Map<String, String>>();
	private final List<Map<String, String>> messages;
	private final Set<String> readMessages = new HashSet<String>();
	private final List<Map<String, String>> tasks;
	private final Map<String, Attach> attaches = new LinkedHashMap<String, Attach>();
	final Map<String, String[]> positions = new HashMap<String, String[]>();
	private int nextId = 1000;

	BackendStore(File dataDir, File dictDir) throws IOException {
		this.dataDir = dataDir;
		this.dictDir = dictDir;
		Properties users = readProperties("users.properties");
		for (String login : users.stringPropertyNames()) {
			String[] f = users.getProperty(login).split(",", -1);
			User u = new User();
			u.login = login;
			u.password = f[0].trim();
			u.name = f[1].trim();
			u.id = f[2].trim();
			for (String g : f[3].split(";")) {
				if (g.trim().length() > 0) {
					u.grids.add(g.trim());
				}
			}
			usersByLogin.put(login, u);
			usersById.put(u.id, u);
		}
		messages = readTable("messages.txt", MSG_FIELDS);
		tasks = readTable("tasks.txt", TASK_FIELDS);
		File statusFile = new File(dictDir, "case_status_config.xml");
		if (statusFile.isFile()) {
			try {
				NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(statusFile).getElementsByTagName("caseStatus");
				for (int i = 0; i < list.getLength(); i++) {
					Element e = (Element) list.item(i);
					statusIds.put(e.getAttribute("name"), e.getAttribute("id"));
				}
			} catch (Exception e) {
				throw new IOException("bad " + statusFile, e);
			}
		}
	}

	Properties readProperties(String name) throws IOException {
		Properties p = new Properties();
		File f = new File(dataDir, name);
		if (f.isFile()) {
			try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
				p.load(r);
			}
		}
		return p;
	}

	/** 以制表符分隔的数据表, #开头为注释 */
	private List<Map<String, String>> readTable(String name, String[] fields) throws IOException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		File f = new File(dataDir, name);
		if (!f.isFile()) {
			return rows;
		}
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] v = line.split("\t", -1);
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < fields.length; i++) {
				row.put(fields[i], i < v.length ? v[i].trim() : "");
			}
			rows.add(row);
		}
		return rows;
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** 状态字典中该名称的ID(字典中没有时用名称本身) */
	String statusId(String name) {
		String id = statusIds.get(name);
		return id == null ? name : id;
	}

	private String newId() {
		return Integer.toString(++nextId);
	}

	static String val(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	/** 结果文字是否表示通过(核实通过/复核通过) */
	static boolean passed(String result) {
		return result.contains("通过") && !result.contains("不");
	}

	// ---------------- 用户 ----------------

	synchronized User login(String login, String password) {
		User u = usersByLogin.get(login);
		if (u == null || login.length() == 0 || !u.password.equals(password)) {
			return null;
		}
		online.add(u.id);
		return u;
	}

	synchronized boolean logout(String id) {
		return online.remove(id);
	}

	synchronized User user(String id) {
		return usersById.get(id);
	}

	/** @return 1 成功, 0 旧密码错误, -1 出错 */
	synchronized int updatePassword(String id, String oldPassword, String newPassword) {
		User u = usersById.get(id);
		if (u == null || newPassword.length() == 0) {
			return -1;
		}
		if (!u.password.equals(oldPassword)) {
			return 0;
		}
		u.password = newPassword;
		return 1;
	}

	synchronized boolean gridOfUser(String id, String grid) {
		User u = usersById.get(id);
		return u != null && u.grids.contains(grid);
	}

	// ---------------- 案件 ----------------

	/** 上报的或网格属于该用户的案件 */
	private boolean mine(Map<String, String> c, String userId) {
		User u = usersById.get(userId);
		return userId.equals(c.get("reporter")) || (u != null && u.grids.contains(c.get("gridid")));
	}

	private static final String[] CASE_FIELDS = { "eorc", "eventtypeone", "eventtypetwo", "bgcode", "fieldintro", "description", "mposl", "mposb",
			"objcode", "gridid", "deptId" };

	/** 上报案件(qtype 1 正常上报, 0 快速上报), 返回 {prochisid, idcase}, 用户不存在时为null */
	synchronized String[] saveCase(Map<String, String> p, String qtype) {
		String reporter = val(p, "bgadminid.id");
		if (!usersById.containsKey(reporter)) {
			return null;
		}
		Map<String, String> c = new LinkedHashMap<String, String>();
		String id = newId();
		String time = now();
		c.put("id", id);
		c.put("caseid", time.substring(0, 10).replace("-", "") + id);
		c.put("reporter", reporter);
		c.put("qtype", qtype);
		for (String f : CASE_FIELDS) {
			String v = p.containsKey(f + ".id") ? val(p, f + ".id") : val(p, f);
			c.put(f, v);
		}
		c.put("starttime", time);
		c.put("state", ST_CONFIRM);
		cases.add(c);
		records.put(id, c);
		return new String[] { newId(), id };
	}

	synchronized Map<String, String> findCase(String id) {
		for (Map<String, String> c : cases) {
			if (c.get("id").equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** 核实: 核实通过转待复核, 否则作废 */
	synchronized String[] confirmCase(Map<String, String> p) {
		Map<String, String> c = findCase(val(p, "id"));
		String result = p.containsKey("hsResult") ? val(p, "hsResult") : val(p, "casestateid.id");
		if (c == null || !ST_CONFIRM.equals(c.get("state")) || result.length() == 0) {
			return null;
		}
		for (String f : CASE_FIELDS) {
			String v = p.containsKey(f + ".id") ? val(p, f + ".id") : val(p, f);
			if (v.length() > 0) {
				c.put(f, v);
			}
		}
		String prochisid = newId();
		c.put("confirmer", val(p, "confirmid.id"));
		c.put("confirmResult", result);
		c.put("confirmTime", now());
		c.put("taskprocess", prochisid);
		c.put("state", passed(result) ? ST_CHECK : ST_INVALID);
		return new String[] { prochisid, c.get("id") };
	}

	/** 复核: 通过结案, 否则退回 */
	synchronized String[] checkCase(Map<String, String> p) {
		Map<String, String> c = findCase(val(p, "id"));
		String result = p.containsKey("fhResult") ? val(p, "fhResult") : val(p, "casestateid.id");
		if (c == null || !ST_CHECK.equals(c.get("state")) || result.length() == 0) {
			return null;
		}
		c.put("checker", val(p, "checkid.id"));
		c.put("checkResult", result);
		c.put("checkdesc", val(p, "checkdesc"));
		c.put("checkTime", now());
		c.put("state", passed(result) ? ST_CLOSED : ST_RETURNED);
		return new String[] { newId(), c.get("id") };
	}

	/** 部件更新, 返回 {prochisid, idcase} */
	synchronized String[] saveDepart(Map<String, String> p) {
		if (!usersById.containsKey(val(p, "bgadminid.id"))) {
			return null;
		}
		Map<String, String> d = new LinkedHashMap<String, String>(p);
		String id = newId();
		d.put("id", id);
		d.put("time", now());
		records.put(id, d);
		return new String[] { newId(), id };
	}

	/** 案件列表中的一页, 按上报时间倒序 */
	synchronized List<Map<String, String>> findCases(Predicate<Map<String, String>> filter) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (int i = cases.size() - 1; i >= 0; i--) {
			Map<String, String> c = cases.get(i);
			if (filter.test(c)) {
				Map<String, String> copy = new LinkedHashMap<String, String>(c);
				copy.put("casestateid", statusId(c.get("state")));
				found.add(copy);
			}
		}
		return found;
	}

	List<Map<String, String>> casesInState(String userId, String state) {
		return findCases(c -> state.equals(c.get("state")) && mine(c, userId));
	}

	/** 历史查询, 空的条件不过滤 */
	List<Map<String, String>> history(Map<String, String> p) {
		String user = val(p, "bgadminid.id");
		String start = val(p, "startdate");
		String end = val(p, "enddate");
		return findCases(c -> {
			if (!mine(c, user)) {
				return false;
			}
			for (String f : new String[] { "casestateid", "eorc", "eventtypeone", "eventtypetwo", "bgcode" }) {
				String want = val(p, f + ".id");
				String have = f.equals("casestateid") ? statusId(c.get("state")) : c.get(f);
				if (want.length() > 0 && !want.equals(have)) {
					return false;
				}
			}
			String qtype = val(p, "qtype");
			return (qtype.length() == 0 || qtype.equals(c.get("qtype"))) && (start.length() == 0 || c.get("starttime").compareTo(start) >= 0)
					&& (end.length() == 0 || c.get("starttime").compareTo(end) <= 0);
		});
	}

	/** 今日统计 */
	synchronized Map<String, Integer> today(String userId) {
		String day = now().substring(0, 10);
		int[] n = new int[5];
		for (Map<String, String> c : cases) {
			if (userId.equals(c.get("reporter")) && c.get("starttime").startsWith(day)) {
				n[0]++;
			}
			if (userId.equals(c.get("confirmer")) && c.get("confirmTime").startsWith(day)) {
				n[passed(c.get("confirmResult")) ? 1 : 2]++;
			}
			if (userId.equals(c.get("checker")) && c.get("checkTime").startsWith(day)) {
				n[passed(c.get("checkResult")) ? 3 : 4]++;
			}
		}
		Map<String, Integer> m = new LinkedHashMap<String, Integer>();
		m.put("已报送", n[0]);
		m.put("核实有效", n[1]);
		m.put("核实无效", n[2]);
		m.put("已核实", n[1] + n[2]);
		m.put("已复核通过", n[3]);
		m.put("已复核不通过", n[4]);
		m.put("已复核", n[3] + n[4]);
		return m;
	}

	// ---------------- 消息与普查任务 ----------------

	private static boolean addressedTo(Map<String, String> row, String userId) {
		return "*".equals(row.get("to")) || Arrays.asList(row.get("to").split(";")).contains(userId);
	}

	synchronized List<Map<String, String>> unreadMessages(String userId) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : messages) {
			if (addressedTo(m, userId) && !readMessages.contains(m.get("id"))) {
				list.add(m);
			}
		}
		return list;
	}

	synchronized boolean markRead(String msgId) {
		for (Map<String, String> m : messages) {
			if (m.get("id").equals(msgId)) {
				return readMessages.add(msgId);
			}
		}
		return false;
	}

	/** 未回复的普查任务 */
	synchronized List<Map<String, String>> openTasks(String userId) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> t : tasks) {
			if (addressedTo(t, userId) && !t.containsKey("replyId")) {
				list.add(t);
			}
		}
		return list;
	}

	/** 普查任务回复, 返回回复ID */
	synchronized String replyTask(Map<String, String> p) {
		String user = val(p, "bgadminid.id");
		for (Map<String, String> t : openTasks(user)) {
			if (t.get("id").equals(val(p, "taskId.id")) && usersById.containsKey(user)) {
				Map<String, String> reply = new LinkedHashMap<String, String>(p);
				String id = newId();
				reply.put("id", id);
				reply.put("time", now());
				records.put(id, reply);
				t.put("state", val(p, "dealType"));
				t.put("replyId", id);
				return id;
			}
		}
		return null;
	}

	// ---------------- 附件 ----------------

	synchronized Attach addAttach(String idcase, String prochisid, String type, String name, byte[] bytes) {
		if (!records.containsKey(idcase) || bytes.length == 0) {
			return null;
		}
		Attach a = new Attach();
		a.id = newId();
		a.idcase = idcase;
		a.prochisid = prochisid;
		a.type = type.length() == 0 ? "image" : type;
		a.name = name;
		a.bytes = bytes;
		attaches.put(a.id, a);
		return a;
	}

	synchronized List<Attach> attaches(String idcase, String type) {
		List<Attach> list = new ArrayList<Attach>();
		for (Attach a : attaches.values()) {
			if (a.idcase.equals(idcase) && a.type.equals(type)) {
				list.add(a);
			}
		}
		return list;
	}

	synchronized Attach attach(String id) {
		return attaches.get(id);
	}
}
