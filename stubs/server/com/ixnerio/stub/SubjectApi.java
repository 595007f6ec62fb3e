// Part of the stub backend, the stand-in for the app's server (see StubServer): themes (albums) and their photos.
package com.ixnerio.stub;

import static com.ixnerio.stub.StubServer.fail;
import static com.ixnerio.stub.StubServer.ok;
import static com.ixnerio.stub.StubServer.requireUser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Themes (albums). A system theme (type 0) comes from the catalog's `systemThemes`
 * {id, name, remark, subjectTypeId, examplePic, createtime, knowledge: [knowledge ids]}, grouped by
 * `themeCategories` {id, name}. A user's own theme (type 1) is {id, name, remark, type, createtime}.
 * Each user keeps one album per theme, holding the photos uploaded into it; its mySubjectId is the
 * theme's id for an own theme and an id of its own for a system theme.
 */
public class SubjectApi {

	public static final int SYSTEM = 0;
	public static final int MINE = 1;

	private static final Map<StubServer, SubjectApi> STATE = new IdentityHashMap<>();

	/** The theme state of a server. */
	public static synchronized SubjectApi of(StubServer s) {
		return STATE.get(s);
	}

	/** One user's photos in one theme. */
	public static class Album {
		public int userId;
		public int type;
		public String themeId;
		public String mySubjectId;
		public final List<JSONObject> photos = new ArrayList<>();
	}

	private final StubServer s;
	/** Users' own themes by user id, newest first. */
	public final Map<Integer, List<JSONObject>> themes = new HashMap<>();
	public final List<Album> albums = new ArrayList<>();

	private SubjectApi(StubServer s) {
		this.s = s;
	}

	static void register(StubServer s) {
		SubjectApi api = new SubjectApi(s);
		synchronized (SubjectApi.class) {
			STATE.put(s, api);
		}

		s.route("/api/subject/my-subject", req -> {
			StubServer.User u = requireUser(req);
			JSONArray list = new JSONArray();
			for (JSONObject t : page(api.themesOf(u), req)) {
				JSONObject o = brief(t);
				List<JSONObject> photos = api.album(u, MINE, t.getString("id")).photos;
				JSONObject first = photos.isEmpty() ? null : photos.get(0);
				o.put("pic", first == null ? "" : first.getString("saveName"));
				o.put("width", first == null ? 0 : first.getIntValue("width"));
				o.put("height", first == null ? 0 : first.getIntValue("height"));
				o.put("picSum", photos.size());
				list.add(o);
			}
			JSONObject o = ok();
			o.put("myList", list);
			return o;
		});

		s.route("/api/subject/new-subject", req -> {
			StubServer.User u = requireUser(req);
			String name = req.param("name");
			if (name == null || name.trim().isEmpty())
				return fail("请输入标题");
			JSONObject t = api.addTheme(u, name, req.param("remark") == null ? "" : req.param("remark"));
			JSONObject o = ok();
			o.put("info", "创建成功");
			o.put("mySubject", brief(t));
			return o;
		});

		s.route("/api/subject/modify-subject", req -> {
			StubServer.User u = requireUser(req);
			JSONObject t = api.mine(u, req.param("id"));
			if (t == null)
				return fail("主题不存在");
			String name = req.param("name");
			if (name == null || name.trim().isEmpty())
				return fail("请输入标题");
			t.put("name", name);
			t.put("remark", req.param("remark") == null ? "" : req.param("remark"));
			return ok();
		});

		s.route("/api/subject/del-subject", req -> {
			StubServer.User u = requireUser(req);
			JSONObject t = api.mine(u, req.param("id"));
			if (t == null)
				return fail("主题不存在");
			api.themesOf(u).remove(t);
			api.albums.remove(api.album(u, MINE, t.getString("id")));
			return ok();
		});

		// Every page carries all of the user's own themes; the categories are paged.
		s.route("/api/subject/subject-manage", req -> {
			StubServer.User u = requireUser(req);
			JSONArray mine = new JSONArray();
			for (JSONObject t : api.themesOf(u))
				mine.add(brief(t));
			JSONArray groups = new JSONArray();
			for (Object c : page(s.catalog.getJSONArray("themeCategories"), req)) {
				JSONObject category = (JSONObject) c;
				JSONArray subjects = new JSONArray();
				for (Object t : s.catalog.getJSONArray("systemThemes")) {
					JSONObject theme = (JSONObject) t;
					if (category.getString("id").equals(theme.getString("subjectTypeId")))
						subjects.add(brief(theme));
				}
				JSONObject g = new JSONObject();
				g.put("subjectTypeId", category.getString("id"));
				g.put("name", category.getString("name"));
				g.put("subjects", subjects);
				groups.add(g);
			}
			JSONObject o = ok();
			o.put("mySubjects", mine);
			o.put("subjectList", groups);
			return o;
		});

		s.route("/api/subject/subject-detail", req -> {
			StubServer.User u = requireUser(req);
			int type = req.intParam("type", -1);
			JSONObject t = api.theme(u, type, req.param("id"));
			if (t == null)
				return fail("主题不存在");
			JSONObject subject = new JSONObject();
			for (String k : new String[] { "id", "name", "remark", "subjectTypeId", "createtime" })
				subject.put(k, t.containsKey(k) ? t.getString(k) : "");
			subject.put("examplePic", t.containsKey("examplePic") ? t.getString("examplePic") : "");
			JSONArray knowledge = new JSONArray();
			JSONArray ids = t.getJSONArray("knowledge");
			for (Object k : s.catalog.getJSONArray("knowledge"))
				if (ids != null && ids.contains(((JSONObject) k).get("id")))
					knowledge.add(k);
			subject.put("knowledgeList", knowledge);
			JSONObject o = ok();
			o.put("subject", subject);
			return o;
		});

		s.route("/api/subject/subject-detail-pic", req -> {
			StubServer.User u = requireUser(req);
			int type = req.intParam("type", -1);
			if (api.theme(u, type, req.param("id")) == null)
				return fail("主题不存在");
			JSONArray list = new JSONArray();
			list.addAll(page(api.album(u, type, req.param("id")).photos, req));
			JSONObject o = ok();
			o.put("list", list);
			return o;
		});

		// id names the album (its mySubjectId), ids the photos, comma separated.
		s.route("/api/subject/del-pic", req -> {
			StubServer.User u = requireUser(req);
			Album album = null;
			for (Album a : api.albums)
				if (a.userId == u.id && a.mySubjectId.equals(req.param("id")))
					album = a;
			String ids = "," + req.param("ids") + ",";
			int before = album == null ? 0 : album.photos.size();
			if (album != null)
				album.photos.removeIf(p -> ids.contains("," + p.getString("id") + ","));
			if (album == null || album.photos.size() == before)
				return fail("图片不存在");
			return ok();
		});

		// The app sends userId without a token here.
		s.route("/api/subject/subject-detail-share", req -> {
			StubServer.User u = s.users.get(req.intParam("userId", -1));
			int type = req.intParam("type", -1);
			if (u == null || api.theme(u, type, req.param("id")) == null)
				return fail("主题不存在");
			JSONObject o = ok();
			o.put("url", s.baseUrl() + "/share/subject?userId=" + u.id + "&type=" + type + "&id=" + req.param("id"));
			return o;
		});

		s.page("/share/subject", req -> {
			StubServer.User u = s.users.get(req.intParam("userId", -1));
			int type = req.intParam("type", -1);
			JSONObject t = u == null ? null : api.theme(u, type, req.param("id"));
			if (t == null)
				return "<html><body>主题不存在</body></html>";
			StringBuilder html = new StringBuilder("<html><body><h1>" + esc(t.getString("name")) + "</h1><p>" + esc(t.getString("remark")) + "</p>");
			for (JSONObject p : api.album(u, type, t.getString("id")).photos)
				html.append("<img src=\"").append(esc(p.getString("saveName"))).append("\"/>");
			return html.append("</body></html>").toString();
		});

		// Answered without the scheme; the app appends "?id=<knowledge id>".
		s.route("/api/knowledge/get/info-url", req -> {
			JSONObject o = ok();
			o.put("url", s.baseUrl().replaceFirst("^http://", "") + "/knowledge/info");
			return o;
		});

		s.page("/knowledge/info", req -> {
			for (Object k : s.catalog.getJSONArray("knowledge")) {
				JSONObject item = (JSONObject) k;
				if (item.getString("id").equals(req.param("id")))
					return "<html><body><h1>" + esc(item.getString("name")) + "</h1><p>" + esc(item.getString("knowledgeTypeName"))
							+ "</p><p>" + esc(item.getString("content")) + "</p></body></html>";
			}
			return "<html><body>没有这条知识</body></html>";
		});
	}

	/** Adds an own theme for a user; answers it. */
	public synchronized JSONObject addTheme(StubServer.User u, String name, String remark) {
		JSONObject t = new JSONObject();
		t.put("id", String.valueOf(s.nextId()));
		t.put("name", name);
		t.put("remark", remark);
		t.put("type", MINE);
		t.put("createtime", now());
		themesOf(u).add(0, t);
		return t;
	}

	/** Adds a photo to a user's theme, as an upload does; answers the photo. */
	public synchronized JSONObject addPhoto(StubServer.User u, int type, String themeId, String saveName, int width, int height) {
		Album a = album(u, type, themeId);
		JSONObject p = new JSONObject();
		p.put("id", String.valueOf(s.nextId()));
		p.put("mySubjectId", a.mySubjectId);
		p.put("saveName", saveName);
		p.put("width", width);
		p.put("height", height);
		p.put("name", saveName.replaceAll(".*/", ""));
		p.put("type", type);
		p.put("size", 0);
		p.put("commentCount", 0);
		p.put("createTime", now());
		p.put("originalCreateTime", now());
		p.put("localPath", "");
		p.put("userBabyId", "");
		a.photos.add(0, p);
		return p;
	}

	/** A user's album of a theme, made empty on first use. */
	public synchronized Album album(StubServer.User u, int type, String themeId) {
		for (Album a : albums)
			if (a.userId == u.id && a.type == type && a.themeId.equals(themeId))
				return a;
		Album a = new Album();
		a.userId = u.id;
		a.type = type;
		a.themeId = themeId;
		a.mySubjectId = type == MINE ? themeId : String.valueOf(s.nextId());
		albums.add(a);
		return a;
	}

	public synchronized List<JSONObject> themesOf(StubServer.User u) {
		return themes.computeIfAbsent(u.id, k -> new ArrayList<>());
	}

	/** A user's own theme, or null. */
	public JSONObject mine(StubServer.User u, String id) {
		for (JSONObject t : themesOf(u))
			if (t.getString("id").equals(id))
				return t;
		return null;
	}

	/** A system theme or the user's own theme, or null. */
	JSONObject theme(StubServer.User u, int type, String id) {
		if (type == MINE)
			return mine(u, id);
		if (type == SYSTEM)
			for (Object t : s.catalog.getJSONArray("systemThemes"))
				if (((JSONObject) t).getString("id").equals(id))
					return (JSONObject) t;
		return null;
	}

	private static JSONObject brief(JSONObject t) {
		JSONObject o = new JSONObject();
		o.put("id", t.getString("id"));
		o.put("name", t.getString("name"));
		o.put("remark", t.getString("remark"));
		o.put("type", t.containsKey("type") ? t.getIntValue("type") : SYSTEM);
		return o;
	}

	/** The rows from startIndex, at most pageSize of them. */
	static <T> List<T> page(List<T> all, StubServer.Req req) {
		int from = Math.max(0, Math.min(all.size(), req.intParam("startIndex", 0)));
		int size = Math.max(0, req.intParam("pageSize", all.size()));
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
