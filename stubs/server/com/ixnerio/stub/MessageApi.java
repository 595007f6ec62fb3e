// Part of the stub backend, the stand-in for the app's server (see StubServer): studios and their messages, system messages.
package com.ixnerio.stub;

import static com.ixnerio.stub.StubServer.fail;
import static com.ixnerio.stub.StubServer.ok;
import static com.ixnerio.stub.StubServer.requireUser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's studios and their messages, and the system messages, seeded from the catalog's
 * "studios" (each with its "messages") and "systemMessages". Every user is a customer of every
 * studio; reading a message's detail marks it read for that user.
 */
class MessageApi {

	static void register(StubServer s) {
		s.route("/api/studio/studio-list", req -> {
			StubServer.User u = requireUser(req);
			List<Object> list = new ArrayList<>();
			for (JSONObject studio : studios(s))
				list.add(studio(u, studio));
			return page(req, list);
		});

		s.route("/api/message/studio-message-list", req -> {
			StubServer.User u = requireUser(req);
			JSONObject studio = byId(studios(s), req.intParam("studioId", -1));
			if (studio == null)
				return fail("影楼不存在");
			List<Object> list = new ArrayList<>();
			for (JSONObject m : messages(studio))
				list.add(studioMessage(u, studio, m));
			return page(req, list);
		});

		s.route("/api/message/studio-message-detail", req -> {
			StubServer.User u = requireUser(req);
			int id = req.intParam("id", -1);
			for (JSONObject studio : studios(s)) {
				JSONObject m = byId(messages(studio), id);
				if (m != null) {
					u.readMessages.add(id);
					JSONObject o = ok();
					o.put("message", studioMessage(u, studio, m));
					return o;
				}
			}
			return fail("消息不存在");
		});

		s.route("/api/message/system-message-list", req -> {
			StubServer.User u = requireUser(req);
			List<Object> list = new ArrayList<>();
			for (JSONObject m : systemMessages(s))
				list.add(message(u, m));
			return page(req, list);
		});

		s.route("/api/message/system-message-detail", req -> {
			StubServer.User u = requireUser(req);
			int id = req.intParam("id", -1);
			JSONObject m = byId(systemMessages(s), id);
			if (m == null)
				return fail("消息不存在");
			u.readMessages.add(id);
			JSONObject message = message(u, m);
			if (m.getIntValue("type") == 0) {
				JSONArray studioList = new JSONArray();
				for (Object studioId : m.getJSONArray("studioIds"))
					studioList.add(studio(u, byId(studios(s), ((Number) studioId).intValue())));
				message.put("studioList", studioList);
			} else {
				for (Object theme : s.catalog.getJSONArray("systemThemes"))
					if (m.getString("subjectId").equals(((JSONObject) theme).getString("id")))
						message.put("subject", theme);
			}
			JSONObject o = ok();
			o.put("message", message);
			return o;
		});
	}

	private static List<JSONObject> studios(StubServer s) {
		return s.catalog.getJSONArray("studios").toJavaList(JSONObject.class);
	}

	private static List<JSONObject> messages(JSONObject studio) {
		JSONArray messages = studio.getJSONArray("messages");
		return messages == null ? new ArrayList<>() : messages.toJavaList(JSONObject.class);
	}

	private static List<JSONObject> systemMessages(StubServer s) {
		return s.catalog.getJSONArray("systemMessages").toJavaList(JSONObject.class);
	}

	private static JSONObject byId(List<JSONObject> list, int id) {
		for (JSONObject o : list)
			if (o.getIntValue("id") == id)
				return o;
		return null;
	}

	/** A studio as StudioInfo reads it, with the number of its messages this user has not read. */
	private static JSONObject studio(StubServer.User u, JSONObject studio) {
		int unread = 0;
		for (JSONObject m : messages(studio))
			if (!u.readMessages.contains(m.getIntValue("id")))
				unread++;
		JSONObject o = new JSONObject();
		o.put("id", studio.getIntValue("id"));
		o.put("name", studio.getString("name"));
		o.put("publicityPic", studio.getString("publicityPic"));
		o.put("sumNum", unread);
		return o;
	}

	/** A message as MessageInfo reads it; timeStr is the day of createTime. */
	private static JSONObject message(StubServer.User u, JSONObject m) {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "id", "type", "pushTitle", "pushContent", "createTime", "pic" })
			o.put(k, m.get(k));
		o.put("timeStr", m.getString("createTime").substring(5, 10));
		o.put("isRead", u.readMessages.contains(m.getIntValue("id")) ? 1 : 0);
		return o;
	}

	/** A studio's message, sent by the studio. */
	private static JSONObject studioMessage(StubServer.User u, JSONObject studio, JSONObject m) {
		JSONObject o = message(u, m);
		o.put("headName", studio.getString("name"));
		o.put("headPic", studio.getString("publicityPic"));
		return o;
	}

	private static JSONObject page(StubServer.Req req, List<Object> all) {
		int start = Math.max(0, Math.min(req.intParam("startIndex", 0), all.size()));
		int end = Math.min(all.size(), start + req.intParam("pageSize", all.size()));
		JSONObject o = ok();
		o.put("list", new JSONArray(new ArrayList<>(all.subList(start, end))));
		return o;
	}
}
