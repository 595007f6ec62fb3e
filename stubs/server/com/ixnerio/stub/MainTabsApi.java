// Part of the stub backend, the stand-in for the app's server (see StubServer): the main screen tabs: recommended themes, growth counts, find entries.
package com.ixnerio.stub;

import static com.ixnerio.stub.StubServer.ok;
import static com.ixnerio.stub.StubServer.requireUser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The main screen's tabs.
 * - Recommended (system) themes, seeded as catalog "systemThemes" (see SubjectApi; width and
 *   height of the example picture are optional). Their picSum and cover (newest photo) come from
 *   the user's album of the theme in SubjectApi; without photos, pic is "" and the app shows the
 *   example picture.
 * - The growth archive, computed from the user's upload records (StubServer.User.uploadNotes) and
 *   uploaded photos (StubServer.User.photos): the record list, the photo count of each month of
 *   a year, and the years that can be chosen.
 * - The find tab's entries, seeded as catalog "findEntries" {findName, logo, pic, link, type, url}:
 *   link 1 opens an app screen chosen by type (1 products, 2 templates, 3 themes, 4 knowledge),
 *   any other link opens url (without "http://") in the web screen. The app sends no user there.
 */
public class MainTabsApi {

	static void register(StubServer s) {
		s.route("/api/subject/system-subject", req -> {
			StubServer.User u = requireUser(req);
			List<JSONObject> themes = s.catalog.getJSONArray("systemThemes").toJavaList(JSONObject.class);
			JSONArray list = new JSONArray();
			for (JSONObject t : page(themes, req.intParam("startIndex", 0), req.intParam("pageSize", 11))) {
				JSONObject o = new JSONObject();
				o.put("id", t.getString("id"));
				o.put("name", t.getString("name"));
				o.put("remark", t.getString("remark"));
				o.put("subjectTypeId", t.getLongValue("subjectTypeId"));
				o.put("typeName", typeName(s, t.getLongValue("subjectTypeId")));
				o.put("type", SubjectApi.SYSTEM);
				o.put("examplePic", t.getString("examplePic"));
				o.put("createtime", t.getString("createtime"));
				List<JSONObject> photos = SubjectApi.of(s).album(u, SubjectApi.SYSTEM, t.getString("id")).photos;
				JSONObject cover = photos.isEmpty() ? null : photos.get(0);
				o.put("picSum", photos.size());
				o.put("pic", cover == null ? "" : cover.getString("saveName"));
				o.put("width", cover == null ? t.getIntValue("width") : cover.getIntValue("width"));
				o.put("height", cover == null ? t.getIntValue("height") : cover.getIntValue("height"));
				list.add(o);
			}
			JSONObject o = ok();
			o.put("list", list);
			return o;
		});

		// Newest record first. A record is {id, createtime, total, pic, picCount, count}: pic is the
		// first photo that arrived for it ("" before any), picCount and count the photos arrived.
		s.route("/api/grouthSet/operation-note", req -> {
			StubServer.User u = requireUser(req);
			List<JSONObject> notes = new ArrayList<>(u.uploadNotes);
			notes.sort((a, b) -> Integer.compare(b.getIntValue("id"), a.getIntValue("id")));
			JSONArray list = new JSONArray();
			for (JSONObject n : page(notes, req.intParam("startIndex", 0), req.intParam("pageSize", 20))) {
				List<JSONObject> pics = PhotoApi.photosOfNote(u, n.getIntValue("id"));
				JSONObject o = new JSONObject();
				o.put("id", n.getIntValue("id"));
				o.put("createtime", n.getString("createtime"));
				o.put("total", n.getIntValue("total"));
				o.put("picCount", pics.size());
				o.put("count", pics.size());
				o.put("pic", pics.isEmpty() ? "" : pics.get(0).getString("saveName"));
				list.add(o);
			}
			JSONObject o = ok();
			o.put("list", list);
			return o;
		});

		// Months of the year that have photos, by the time each photo was taken.
		s.route("/api/grouthSet/calendar-count", req -> {
			StubServer.User u = requireUser(req);
			int year = req.intParam("year", LocalDate.now().getYear());
			Map<Integer, Integer> months = new TreeMap<>();
			for (JSONObject p : u.photos) {
				LocalDate d = takenOn(p);
				if (d != null && d.getYear() == year)
					months.merge(d.getMonthValue(), 1, Integer::sum);
			}
			JSONArray list = new JSONArray();
			for (Map.Entry<Integer, Integer> e : months.entrySet()) {
				JSONObject m = new JSONObject();
				m.put("month", e.getKey());
				m.put("sumTotal", e.getValue());
				list.add(m);
			}
			JSONObject o = ok();
			o.put("list", list);
			return o;
		});

		// The years that have photos, and the current year, oldest first.
		s.route("/api/grouthSet/year", req -> {
			StubServer.User u = requireUser(req);
			TreeSet<Integer> years = new TreeSet<>();
			years.add(LocalDate.now().getYear());
			for (JSONObject p : u.photos) {
				LocalDate d = takenOn(p);
				if (d != null)
					years.add(d.getYear());
			}
			JSONArray list = new JSONArray();
			for (int y : years) {
				JSONObject o = new JSONObject();
				o.put("year", y);
				list.add(o);
			}
			JSONObject o = ok();
			o.put("list", list);
			return o;
		});

		s.route("/api/system/list-find", req -> {
			JSONArray list = new JSONArray();
			for (Object e : s.catalog.getJSONArray("findEntries")) {
				JSONObject f = (JSONObject) e;
				JSONObject o = new JSONObject();
				for (String k : new String[] { "findName", "logo", "pic", "url" })
					o.put(k, f.getString(k) == null ? "" : f.getString(k));
				o.put("link", f.getIntValue("link"));
				o.put("type", f.getIntValue("type"));
				list.add(o);
			}
			JSONObject o = ok();
			o.put("list", list);
			return o;
		});
	}

	/** The name of a theme category (catalog "themeCategories" {id, name}), or "". */
	static String typeName(StubServer s, long subjectTypeId) {
		JSONArray cats = s.catalog.getJSONArray("themeCategories");
		for (int i = 0; cats != null && i < cats.size(); i++)
			if (cats.getJSONObject(i).getLongValue("id") == subjectTypeId)
				return cats.getJSONObject(i).getString("name");
		return "";
	}

	static List<JSONObject> page(List<JSONObject> all, int startIndex, int pageSize) {
		int from = Math.max(0, Math.min(startIndex, all.size()));
		int to = Math.min(all.size(), from + Math.max(0, pageSize));
		return all.subList(from, to);
	}

	/** The day in a photo's originalTime ("yyyy-MM-dd HH:mm:ss"), or null. */
	static LocalDate takenOn(JSONObject photo) {
		String t = photo.getString("originalTime");
		try {
			return t == null || t.length() < 10 ? null : LocalDate.parse(t.substring(0, 10));
		} catch (RuntimeException e) {
			return null;
		}
	}
}
