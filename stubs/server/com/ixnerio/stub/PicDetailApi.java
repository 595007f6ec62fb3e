// Part of the stub backend, the stand-in for the app's server (see StubServer): picture detail: knowledge, related themes, comments.
package com.ixnerio.stub;

import static com.ixnerio.stub.StubServer.fail;
import static com.ixnerio.stub.StubServer.ok;
import static com.ixnerio.stub.StubServer.requireUser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * One picture of a user (an uploaded photo, PhotoApi, or a photo in a theme album, SubjectApi):
 * its details, the knowledge of its themes, the themes it is linked to, its comments (text,
 * sent Base64, or voice files) and its share page.
 */
public class PicDetailApi {

	private static final Map<StubServer, PicDetailApi> STATE = new IdentityHashMap<>();

	/** The picture state of a server. */
	public static synchronized PicDetailApi of(StubServer s) {
		return STATE.get(s);
	}

	/** Links of pictures to themes: {id, userId, pictureId, themeId, type, name, pic}. */
	public final List<JSONObject> links = new ArrayList<>();
	/** Comments: {id, pictureId, userId, type 0 text / 1 voice, content, createtime, voiceTime}. */
	public final List<JSONObject> comments = new ArrayList<>();

	static void register(StubServer s) {
		PicDetailApi api = new PicDetailApi();
		synchronized (PicDetailApi.class) {
			STATE.put(s, api);
		}

		s.route("/api/subject/pic-detail", req -> {
			JSONObject p = picture(s, requireUser(req), req.param("id"));
			if (p == null)
				return fail("图片不存在");
			JSONObject picture = new JSONObject();
			picture.put("saveName", p.getString("saveName"));
			picture.put("width", p.getIntValue("width"));
			picture.put("height", p.getIntValue("height"));
			JSONObject o = ok();
			o.put("picture", picture);
			return o;
		});

		// The knowledge of the picture's own theme and of the themes it is linked to.
		s.route("/api/subject/knowledge-list", req -> {
			StubServer.User u = requireUser(req);
			String id = req.param("id");
			if (picture(s, u, id) == null)
				return fail("图片不存在");
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject t : themesOf(s, api, u, id)) {
				JSONArray ids = t.getJSONArray("knowledge");
				for (Object k : s.catalog.getJSONArray("knowledge"))
					if (ids != null && ids.contains(((JSONObject) k).get("id"))) {
						JSONObject o = new JSONObject();
						o.put("id", ((JSONObject) k).get("id"));
						o.put("name", ((JSONObject) k).getString("name"));
						o.put("subjectName", t.getString("name"));
						list.add(o);
					}
			}
			JSONObject o = ok();
			o.put("list", new JSONArray(new ArrayList<Object>(SubjectApi.page(list, req))));
			return o;
		});

		// id of a row is the link's own id, which del-pic-subject takes.
		s.route("/api/subject/pic-subject-list", req -> {
			StubServer.User u = requireUser(req);
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject l : api.links)
				if (l.getIntValue("userId") == u.id && l.getString("pictureId").equals(req.param("id")))
					list.add(l);
			JSONObject o = ok();
			o.put("list", new JSONArray(new ArrayList<Object>(SubjectApi.page(list, req))));
			return o;
		});

		// The system themes and the user's own themes whose name holds the text.
		s.route("/api/subject/search-subject", req -> {
			StubServer.User u = requireUser(req);
			String name = req.param("name") == null ? "" : req.param("name").trim();
			JSONArray list = new JSONArray();
			if (!name.isEmpty())
				for (JSONObject t : allThemes(s, u))
					if (t.getString("name").contains(name)) {
						JSONObject o = new JSONObject();
						o.put("id", t.getString("id"));
						o.put("name", t.getString("name"));
						o.put("type", t.getIntValue("type"));
						list.add(o);
					}
			JSONObject o = ok();
			o.put("list", list);
			return o;
		});

		s.route("/api/subject/add-pic-subject", req -> {
			StubServer.User u = requireUser(req);
			int type = req.intParam("type", -1);
			JSONObject t = SubjectApi.of(s).theme(u, type, req.param("id"));
			String pictureId = req.param("pictureId");
			if (t == null)
				return fail("主题不存在");
			if (picture(s, u, pictureId) == null)
				return fail("图片不存在");
			for (JSONObject l : api.links)
				if (l.getIntValue("userId") == u.id && l.getString("pictureId").equals(pictureId) && l.getIntValue("type") == type
						&& l.getString("themeId").equals(t.getString("id")))
					return fail("已关联该主题");
			JSONObject l = new JSONObject();
			l.put("id", String.valueOf(s.nextId()));
			l.put("userId", u.id);
			l.put("pictureId", pictureId);
			l.put("themeId", t.getString("id"));
			l.put("type", type);
			l.put("name", t.getString("name"));
			List<JSONObject> photos = SubjectApi.of(s).album(u, type, t.getString("id")).photos;
			l.put("pic", photos.isEmpty() ? (t.containsKey("examplePic") ? t.getString("examplePic").split("[,，]")[0] : "") : photos.get(0).getString("saveName"));
			api.links.add(l);
			return ok();
		});

		s.route("/api/subject/del-pic-subject", req -> {
			StubServer.User u = requireUser(req);
			boolean gone = api.links.removeIf(l -> l.getIntValue("userId") == u.id && l.getString("id").equals(req.param("id")));
			return gone ? ok() : fail("关联不存在");
		});

		// Newest first. Text is kept as the app sends it, Base64.
		s.route("/api/subject/comment-list", req -> {
			StubServer.User u = requireUser(req);
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject c : api.comments)
				if (c.getString("pictureId").equals(req.param("id")))
					list.add(0, c);
			JSONObject o = ok();
			o.put("commentList", new JSONArray(new ArrayList<Object>(SubjectApi.page(list, req))));
			return o;
		});

		s.route("/api/subject/new-comment", req -> {
			StubServer.User u = requireUser(req);
			String content = req.param("content");
			String text;
			try {
				text = content == null ? "" : new String(Base64.getMimeDecoder().decode(content), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				text = "";
			}
			if (text.trim().isEmpty())
				return fail("输入无效，请重新输入");
			if (picture(s, u, req.param("id")) == null)
				return fail("图片不存在");
			api.comments.add(comment(s, u, req.param("id"), 0, content, 0));
			return ok();
		});

		// The file is kept and served back; comment.content is its url, whose last part the app
		// names its own copy after.
		s.route("/api/voice-comment", req -> {
			StubServer.User u = requireUser(req);
			StubServer.FilePart f = req.file("multipartFile");
			if (f == null)
				return fail("没有语音文件");
			if (picture(s, u, req.param("id")) == null)
				return fail("图片不存在");
			JSONObject c = comment(s, u, req.param("id"), 1, s.keepFile(f), req.intParam("voiceTime", 0));
			api.comments.add(c);
			JSONObject o = ok();
			o.put("comment", c);
			return o;
		});

		s.route("/api/subject/pic-share", req -> {
			StubServer.User u = requireUser(req);
			if (picture(s, u, req.param("id")) == null)
				return fail("图片不存在");
			JSONObject o = ok();
			o.put("url", s.baseUrl() + "/share/pic?userId=" + u.id + "&id=" + req.param("id"));
			return o;
		});

		s.page("/share/pic", req -> {
			StubServer.User u = s.users.get(req.intParam("userId", -1));
			JSONObject p = u == null ? null : picture(s, u, req.param("id"));
			if (p == null)
				return "<html><body>图片不存在</body></html>";
			StringBuilder html = new StringBuilder("<html><body><img src=\"" + SubjectApi.esc(p.getString("saveName")) + "\"/>");
			for (JSONObject c : api.comments)
				if (c.getString("pictureId").equals(req.param("id")) && c.getIntValue("type") == 0)
					html.append("<p>").append(SubjectApi.esc(new String(Base64.getMimeDecoder().decode(c.getString("content")), StandardCharsets.UTF_8))).append("</p>");
			return html.append("</body></html>").toString();
		});
	}

	/** The user's picture of that id: an uploaded photo, or a photo in one of the user's theme albums. */
	static JSONObject picture(StubServer s, StubServer.User u, String id) {
		if (id == null)
			return null;
		for (JSONObject p : u.photos)
			if (id.equals(p.getString("id")))
				return p;
		for (SubjectApi.Album a : SubjectApi.of(s).albums)
			if (a.userId == u.id)
				for (JSONObject p : a.photos)
					if (id.equals(p.getString("id")))
						return p;
		return null;
	}

	/** The picture's own theme and the themes linked to it. */
	private static List<JSONObject> themesOf(StubServer s, PicDetailApi api, StubServer.User u, String id) {
		List<JSONObject> themes = new ArrayList<>();
		for (SubjectApi.Album a : SubjectApi.of(s).albums)
			if (a.userId == u.id)
				for (JSONObject p : a.photos)
					if (id.equals(p.getString("id")) && SubjectApi.of(s).theme(u, a.type, a.themeId) != null)
						themes.add(SubjectApi.of(s).theme(u, a.type, a.themeId));
		for (JSONObject l : api.links)
			if (l.getIntValue("userId") == u.id && l.getString("pictureId").equals(id)) {
				JSONObject t = SubjectApi.of(s).theme(u, l.getIntValue("type"), l.getString("themeId"));
				if (t != null && !themes.contains(t))
					themes.add(t);
			}
		return themes;
	}

	/** The system themes (type 0) and the user's own themes (type 1). */
	private static List<JSONObject> allThemes(StubServer s, StubServer.User u) {
		List<JSONObject> all = new ArrayList<>();
		for (Object t : s.catalog.getJSONArray("systemThemes")) {
			JSONObject o = (JSONObject) ((JSONObject) t).clone();
			o.put("type", SubjectApi.SYSTEM);
			all.add(o);
		}
		for (JSONObject t : SubjectApi.of(s).themesOf(u)) {
			JSONObject o = (JSONObject) t.clone();
			o.put("type", SubjectApi.MINE);
			all.add(o);
		}
		return all;
	}

	private static JSONObject comment(StubServer s, StubServer.User u, String pictureId, int type, String content, int voiceTime) {
		JSONObject c = new JSONObject();
		c.put("id", s.nextId());
		c.put("pictureId", pictureId);
		c.put("userId", u.id);
		c.put("type", type);
		c.put("content", content);
		c.put("voiceTime", voiceTime);
		c.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		return c;
	}
}
