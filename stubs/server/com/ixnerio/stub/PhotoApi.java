// Part of the stub backend, the stand-in for the app's server (see StubServer): photo uploads, growth diary days and the photo manager.
package com.ixnerio.stub;

import static com.ixnerio.stub.StubServer.fail;
import static com.ixnerio.stub.StubServer.ok;
import static com.ixnerio.stub.StubServer.requireUser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Photo upload and the growth diary. An upload starts with an upload record
 * (StubServer.User.uploadNotes) for a theme (type 0 system / 1 own, subjectId the theme) or the
 * growth diary (type 2); each photo is then posted to /import-pic and kept in
 * StubServer.User.photos with the time it was taken (originalTime), and, for a theme, also in the
 * user's album of that theme (SubjectApi). The diary shows the photos by the day they were taken.
 */
public class PhotoApi {

	static void register(StubServer s) {
		s.route("/api/grouthSet/new-operation-note", req -> {
			StubServer.User u = requireUser(req);
			int type = req.intParam("type", -1);
			String subjectId = req.param("subjectId") == null ? "" : req.param("subjectId");
			if (req.intParam("total", 0) <= 0)
				return fail("请选择图片");
			if (type != 2 && SubjectApi.of(s).theme(u, type, subjectId) == null)
				return fail("主题不存在");
			JSONObject n = new JSONObject();
			n.put("id", s.nextId());
			n.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			n.put("total", req.intParam("total", 0));
			n.put("type", type);
			n.put("subjectId", subjectId);
			u.uploadNotes.add(n);
			JSONObject o = ok();
			o.put("id", n.getIntValue("id"));
			o.put("subjectId", subjectId);
			o.put("type", type);
			return o;
		});

		// state 0 tells the app that this photo is already there, so it counts it as uploaded.
		s.route("/import-pic", req -> {
			StubServer.User u = requireUser(req);
			JSONObject n = noteOf(u, req.intParam("id", -1));
			StubServer.FilePart f = req.file("multipartFile");
			if (n == null || f == null) {
				JSONObject o = fail(n == null ? "上传记录不存在" : "没有上传文件");
				o.put("state", 1);
				return o;
			}
			if (f.data.length > StubServer.MAX_UPLOAD)
				throw new StubServer.Halt(413, fail("图片太大无法上传~"));
			String time = req.param("originalTime");
			if (time == null || time.trim().isEmpty())
				time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			for (JSONObject p : u.photos)
				if (p.getIntValue("noteId") == n.getIntValue("id") && time.equals(p.getString("originalTime")) && f.filename.equals(p.getString("fileName"))) {
					JSONObject o = fail("图片已上传");
					o.put("state", 0);
					return o;
				}
			int width = 0, height = 0;
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(f.data));
			if (img != null) {
				width = img.getWidth();
				height = img.getHeight();
			}
			String url = s.keepFile(f);
			int type = n.getIntValue("type");
			String id;
			if (type == 2) {
				id = String.valueOf(s.nextId());
			} else {
				JSONObject p = SubjectApi.of(s).addPhoto(u, type, n.getString("subjectId"), url, width, height);
				p.put("originalCreateTime", time);
				id = p.getString("id");
			}
			JSONObject p = new JSONObject();
			p.put("id", Integer.valueOf(id));
			p.put("noteId", n.getIntValue("id"));
			p.put("subjectId", n.getString("subjectId"));
			p.put("type", type);
			p.put("saveName", url);
			p.put("fileName", f.filename);
			p.put("width", width);
			p.put("height", height);
			p.put("originalTime", time);
			u.photos.add(p);
			return ok();
		});

		// The diary's days, newest first, from the end of the given month (or year) back.
		s.route("/api/grouthSet/grouth-list", req -> {
			StubServer.User u = requireUser(req);
			String until = monthKey(req.intParam("year", 0), req.intParam("month", 0), "9999", "99");
			List<JSONObject> days = new ArrayList<>();
			for (JSONObject d : days(u))
				if (d.getString("originalCreateTime").substring(0, 7).compareTo(until) <= 0)
					days.add(d);
			JSONObject o = ok();
			o.put("list", arr(SubjectApi.page(days, req)));
			return o;
		});

		// The pageSize days nearest after the given month (the month of the top row the app
		// shows, so no offset is needed), answered newest first as the app puts them on top.
		s.route("/api/grouthSet/front-grouth-list", req -> {
			StubServer.User u = requireUser(req);
			String after = monthKey(req.intParam("year", 0), req.intParam("month", 0), "0000", "00");
			List<JSONObject> days = new ArrayList<>();
			for (JSONObject d : days(u))
				if (d.getString("originalCreateTime").substring(0, 7).compareTo(after) > 0)
					days.add(0, d);
			List<JSONObject> list = new ArrayList<>(days.subList(0, Math.min(days.size(), Math.max(0, req.intParam("pageSize", days.size())))));
			java.util.Collections.reverse(list);
			JSONObject o = ok();
			o.put("list", arr(list));
			return o;
		});

		s.route("/api/grouthSet/operation-note-detail", req -> {
			StubServer.User u = requireUser(req);
			JSONObject n = noteOf(u, req.intParam("id", -1));
			if (n == null)
				return fail("上传记录不存在");
			JSONObject o = ok();
			o.put("list", arr(SubjectApi.page(brief(photosOfNote(u, n.getIntValue("id"))), req)));
			return o;
		});

		// originalCreateTime is the day as the app shows it, "yyyy.MM.dd".
		s.route("/api/grouthSet/grouth-detail", req -> {
			StubServer.User u = requireUser(req);
			String day = dayOf(req.param("originalCreateTime"));
			List<JSONObject> pics = new ArrayList<>();
			for (JSONObject p : newestFirst(u))
				if (p.getString("originalTime").startsWith(day))
					pics.add(p);
			JSONObject o = ok();
			o.put("list", arr(SubjectApi.page(brief(pics), req)));
			return o;
		});

		// id is the upload record; only its photos are deleted.
		s.route("/api/grouthSet/del-pic-byId", req -> {
			StubServer.User u = requireUser(req);
			JSONObject n = noteOf(u, req.intParam("id", -1));
			if (n == null)
				return fail("上传记录不存在");
			return delete(s, u, req.param("ids"), n.getIntValue("id"));
		});

		s.route("/api/grouthSet/del-pic-byTime", req -> delete(s, requireUser(req), req.param("ids"), -1));

		s.route("/api/grouthSet/pic-share", req -> {
			StubServer.User u = requireUser(req);
			String day = dayOf(req.param("originalCreateTime"));
			JSONObject o = ok();
			o.put("url", s.baseUrl() + "/share/grouth?userId=" + u.id + "&day=" + day);
			return o;
		});

		s.page("/share/grouth", req -> {
			StubServer.User u = s.users.get(req.intParam("userId", -1));
			String day = dayOf(req.param("day"));
			StringBuilder html = new StringBuilder("<html><body><h1>" + SubjectApi.esc(day) + "</h1>");
			if (u != null)
				for (JSONObject p : newestFirst(u))
					if (p.getString("originalTime").startsWith(day))
						html.append("<img src=\"").append(SubjectApi.esc(p.getString("saveName"))).append("\"/>");
			return html.append("</body></html>").toString();
		});
	}

	private static JSONArray arr(List<JSONObject> rows) {
		return new JSONArray(new ArrayList<Object>(rows));
	}

	static JSONObject noteOf(StubServer.User u, int id) {
		for (JSONObject n : u.uploadNotes)
			if (n.getIntValue("id") == id)
				return n;
		return null;
	}

	/** The photos of an upload record, in the order they arrived. */
	static List<JSONObject> photosOfNote(StubServer.User u, int noteId) {
		List<JSONObject> pics = new ArrayList<>();
		for (JSONObject p : u.photos)
			if (p.getIntValue("noteId") == noteId)
				pics.add(p);
		return pics;
	}

	/** Deletes the user's photos named in ids (comma separated), of one record if noteId >= 0. */
	static JSONObject delete(StubServer s, StubServer.User u, String ids, int noteId) {
		String list = "," + ids + ",";
		List<JSONObject> gone = new ArrayList<>();
		for (JSONObject p : u.photos)
			if (list.contains("," + p.getString("id") + ",") && (noteId < 0 || p.getIntValue("noteId") == noteId))
				gone.add(p);
		if (gone.isEmpty())
			return fail("图片不存在");
		u.photos.removeAll(gone);
		for (SubjectApi.Album a : SubjectApi.of(s).albums)
			if (a.userId == u.id)
				for (JSONObject p : gone)
					a.photos.removeIf(q -> q.getString("id").equals(p.getString("id")));
		JSONObject o = ok();
		o.put("info", "删除成功");
		return o;
	}

	/** The user's photos, the last taken first. */
	static List<JSONObject> newestFirst(StubServer.User u) {
		List<JSONObject> pics = new ArrayList<>(u.photos);
		pics.sort((a, b) -> b.getString("originalTime").compareTo(a.getString("originalTime")));
		return pics;
	}

	/** One row per day with photos, newest first: {originalCreateTime "yyyy-MM-dd", picSum, saveName of the last taken}. */
	static List<JSONObject> days(StubServer.User u) {
		Map<String, JSONObject> days = new LinkedHashMap<>();
		for (JSONObject p : newestFirst(u)) {
			String day = p.getString("originalTime").substring(0, 10);
			JSONObject d = days.get(day);
			if (d == null) {
				d = new JSONObject();
				d.put("originalCreateTime", day);
				d.put("saveName", p.getString("saveName"));
				days.put(day, d);
			}
			d.put("picSum", d.getIntValue("picSum") + 1);
		}
		return new ArrayList<>(days.values());
	}

	/** The photos as the app's photo grids read them: {id, saveName}. */
	static List<JSONObject> brief(List<JSONObject> pics) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject p : pics) {
			JSONObject o = new JSONObject();
			o.put("id", p.getString("id"));
			o.put("saveName", p.getString("saveName"));
			list.add(o);
		}
		return list;
	}

	/** "yyyy-MM" of a year and month; a missing part takes the given default. */
	private static String monthKey(int year, int month, String noYear, String noMonth) {
		return (year > 0 ? String.format("%04d", year) : noYear) + "-" + (month > 0 ? String.format("%02d", month) : noMonth);
	}

	/** "yyyy-MM-dd" of a day written with dots or dashes. */
	private static String dayOf(String text) {
		return text == null ? "" : text.trim().replace('.', '-');
	}
}
