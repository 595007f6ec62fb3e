// Part of the stub backend, the stand-in for the app's server (see StubServer): template packages, templates and my designs.
package com.ixnerio.stub;

import static com.ixnerio.stub.StubServer.fail;
import static com.ixnerio.stub.StubServer.ok;
import static com.ixnerio.stub.StubServer.requireUser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Template packages (seeded under "templatePackages": {id, name, price, pic, templates[{id, name,
 * pic, psd, number, width, height, jigsawList[{points}]}]}), the packages each user has bought, and
 * each user's made designs ({id, name, pic, createTime}).
 */
public class TemplateApi {

	private static final Map<StubServer.User, List<Integer>> bought = new IdentityHashMap<>();
	private static final Map<StubServer.User, List<JSONObject>> designs = new IdentityHashMap<>();

	/** The ids of the template packages a user has bought (the pay flow adds to it). */
	public static synchronized List<Integer> boughtPackages(StubServer s, StubServer.User u) {
		return bought.computeIfAbsent(u, k -> new ArrayList<>());
	}

	/** A user's made designs, oldest first. */
	public static synchronized List<JSONObject> designs(StubServer s, StubServer.User u) {
		return designs.computeIfAbsent(u, k -> new ArrayList<>());
	}

	static void register(StubServer s) {
		// The app sends userId without a token here.
		s.route("/api/template/package-list", req -> {
			StubServer.User u = s.users.get(req.intParam("userId", -1));
			boolean onlyBought = req.intParam("type", 0) == 1;
			List<Object> list = new ArrayList<>();
			for (JSONObject pkg : packages(s)) {
				boolean hasBuy = u != null && boughtPackages(s, u).contains(pkg.getInteger("id"));
				if (onlyBought && !hasBuy)
					continue;
				JSONObject o = new JSONObject();
				o.put("id", pkg.getInteger("id"));
				o.put("name", pkg.getString("name"));
				o.put("price", pkg.getString("price"));
				o.put("pic", pkg.getString("pic"));
				o.put("hasBuy", hasBuy);
				list.add(o);
			}
			JSONObject o = ok();
			o.put("list", page(list, req));
			return o;
		});

		s.route("/api/template/template-list", req -> {
			JSONObject pkg = findPackage(s, req.intParam("id", -1));
			if (pkg == null)
				return fail("模板包不存在");
			List<Object> list = new ArrayList<>();
			for (JSONObject t : templates(pkg)) {
				JSONObject o = new JSONObject();
				o.put("id", t.getInteger("id"));
				o.put("name", t.getString("name"));
				o.put("pic", t.getString("pic"));
				o.put("psd", t.getString("psd"));
				o.put("number", t.getIntValue("number"));
				list.add(o);
			}
			JSONObject o = ok();
			o.put("list", page(list, req));
			return o;
		});

		s.route("/api/template/template-detail", req -> {
			StubServer.User u = requireUser(req);
			int id = req.intParam("id", -1);
			for (JSONObject pkg : packages(s)) {
				for (JSONObject t : templates(pkg)) {
					if (t.getIntValue("id") != id)
						continue;
					if (!isFree(pkg) && !boughtPackages(s, u).contains(pkg.getInteger("id")))
						return fail("该模版您还未购买");
					JSONObject template = new JSONObject();
					template.put("id", id);
					template.put("width", t.get("width"));
					template.put("height", t.get("height"));
					template.put("jigsawList", t.getJSONArray("jigsawList"));
					JSONObject o = ok();
					o.put("template", template);
					return o;
				}
			}
			return fail("模板不存在");
		});

		// The app sends userId without a token here.
		s.route("/api/template/new-maker", req -> {
			StubServer.User u = s.users.get(req.intParam("userId", -1));
			if (u == null)
				return fail("用户不存在");
			if (isBlank(req.param("pic")))
				return fail("请先上传图片");
			JSONObject d = new JSONObject();
			d.put("id", s.nextId());
			d.put("name", req.param("name"));
			d.put("pic", req.param("pic"));
			d.put("createTime", ProductApi.now());
			designs(s, u).add(d);
			JSONObject o = ok();
			o.put("info", "保存成功");
			return o;
		});

		// The app sends userId without a token here. Newest first.
		s.route("/api/template/maker-list", req -> {
			StubServer.User u = s.users.get(req.intParam("userId", -1));
			if (u == null)
				return fail("用户不存在");
			List<Object> list = new ArrayList<>(designs(s, u));
			Collections.reverse(list);
			JSONObject o = ok();
			o.put("list", page(list, req));
			return o;
		});

		s.route("/api/template/del-pic", req -> {
			StubServer.User u = requireUser(req);
			Set<Integer> ids = ids(req.param("ids"));
			if (ids.isEmpty())
				return fail("请选择需删除的图片");
			designs(s, u).removeIf(d -> ids.contains(d.getInteger("id")));
			JSONObject o = ok();
			o.put("info", "删除成功");
			return o;
		});
	}

	static List<JSONObject> packages(StubServer s) {
		return objects(s.catalog.getJSONArray("templatePackages"));
	}

	static JSONObject findPackage(StubServer s, int id) {
		for (JSONObject pkg : packages(s))
			if (pkg.getIntValue("id") == id)
				return pkg;
		return null;
	}

	private static List<JSONObject> templates(JSONObject pkg) {
		return objects(pkg.getJSONArray("templates"));
	}

	static boolean isFree(JSONObject pkg) {
		return new BigDecimal(pkg.getString("price")).signum() == 0;
	}

	static List<JSONObject> objects(JSONArray a) {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; a != null && i < a.size(); i++)
			list.add(a.getJSONObject(i));
		return list;
	}

	/** The rows from startIndex, at most pageSize of them. */
	static JSONArray page(List<?> all, StubServer.Req req) {
		int start = Math.max(0, req.intParam("startIndex", 0));
		int size = Math.max(1, req.intParam("pageSize", 10));
		return new JSONArray(new ArrayList<Object>(all.subList(Math.min(start, all.size()), Math.min(start + size, all.size()))));
	}

	/** "3,5,8" → {3, 5, 8} in that order; blanks and non-numbers are skipped. */
	static Set<Integer> ids(String text) {
		Set<Integer> ids = new LinkedHashSet<>();
		if (text != null)
			for (String part : text.split(","))
				if (part.trim().matches("\\d+"))
					ids.add(Integer.valueOf(part.trim()));
		return ids;
	}

	static boolean isBlank(String v) {
		return v == null || v.trim().isEmpty();
	}
}
