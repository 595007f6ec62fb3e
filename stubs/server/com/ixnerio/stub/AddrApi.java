// Part of the stub backend, the stand-in for the app's server (see StubServer): delivery addresses.
package com.ixnerio.stub;

import static com.ixnerio.stub.StubServer.fail;
import static com.ixnerio.stub.StubServer.ok;
import static com.ixnerio.stub.StubServer.requireUser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivery addresses. A user has at most one default address, and the first one added becomes
 * it. Lists put the default first, then the newest first, so that right after new-addr the new
 * address is at 0 when it is the default and at 1 otherwise.
 */
class AddrApi {

	static void register(StubServer s) {
		// The app sends only userId here (no token).
		s.route("/api/addr/list", req -> {
			StubServer.User u = req.param("userId") == null || !req.param("userId").matches("\\d+") ? null
					: s.users.get(Integer.valueOf(req.param("userId")));
			if (u == null) {
				JSONObject o = fail("登录信息已失效，请重新登录");
				o.put("validate", false);
				return o;
			}
			List<JSONObject> all = sorted(u);
			int start = Math.max(0, Math.min(req.intParam("startIndex", 0), all.size()));
			int end = Math.min(all.size(), start + req.intParam("pageSize", all.size()));
			JSONObject o = ok();
			o.put("list", new JSONArray(new ArrayList<Object>(all.subList(start, end))));
			return o;
		});

		s.route("/api/addr/new-addr", req -> {
			StubServer.User u = requireUser(req);
			JSONObject a = new JSONObject();
			a.put("id", s.nextId());
			a.put("isDefault", 0);
			fill(a, req);
			u.addresses.add(a);
			if (req.intParam("isDefault", 0) == 1 || find(u, -1, true) == null)
				makeDefault(u, a);
			JSONObject o = ok();
			o.put("info", "添加成功");
			o.put("list", new JSONArray(new ArrayList<Object>(sorted(u))));
			return o;
		});

		s.route("/api/addr/modify-addr", req -> {
			StubServer.User u = requireUser(req);
			JSONObject a = find(u, req.intParam("id", -1), false);
			if (a == null)
				return fail("地址不存在");
			fill(a, req);
			if (req.intParam("isDefault", 0) == 1)
				makeDefault(u, a);
			else
				a.put("isDefault", 0);
			return ok();
		});

		s.route("/api/addr/del-addr", req -> {
			StubServer.User u = requireUser(req);
			JSONObject a = find(u, req.intParam("id", -1), false);
			if (a == null)
				return fail("地址不存在");
			u.addresses.remove(a);
			return ok();
		});

		s.route("/api/addr/site-default", req -> {
			StubServer.User u = requireUser(req);
			JSONObject a = find(u, req.intParam("id", -1), false);
			if (a == null)
				return fail("地址不存在");
			makeDefault(u, a);
			return ok();
		});
	}

	private static void fill(JSONObject a, StubServer.Req req) {
		for (String k : new String[] { "receiveName", "phone", "province", "city", "area", "address", "zip" })
			a.put(k, req.param(k));
		a.put("addrDetail", a.getString("province") + a.getString("city") + a.getString("area") + a.getString("address"));
	}

	/** The user's address with this id, or with defaults only, the default one. */
	private static JSONObject find(StubServer.User u, int id, boolean defaultOnly) {
		for (JSONObject a : u.addresses)
			if (defaultOnly ? a.getIntValue("isDefault") == 1 : a.getIntValue("id") == id)
				return a;
		return null;
	}

	private static void makeDefault(StubServer.User u, JSONObject a) {
		for (JSONObject other : u.addresses)
			other.put("isDefault", other == a ? 1 : 0);
	}

	private static List<JSONObject> sorted(StubServer.User u) {
		List<JSONObject> list = new ArrayList<>(u.addresses);
		list.sort((x, y) -> x.getIntValue("isDefault") != y.getIntValue("isDefault")
				? y.getIntValue("isDefault") - x.getIntValue("isDefault")
				: y.getIntValue("id") - x.getIntValue("id"));
		return list;
	}
}
