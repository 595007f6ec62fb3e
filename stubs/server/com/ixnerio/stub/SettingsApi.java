// Part of the stub backend, the stand-in for the app's server (see StubServer): feedback and the knowledge index page.
package com.ixnerio.stub;

import static com.ixnerio.stub.StubServer.fail;
import static com.ixnerio.stub.StubServer.ok;
import static com.ixnerio.stub.StubServer.requireUser;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Feedback, and the knowledge index page made from the catalog's `knowledge`
 * {id, name, content, knowledgeTypeName, pic}.
 */
public class SettingsApi {

	private static final Map<StubServer, SettingsApi> STATE = new IdentityHashMap<>();

	/** The settings state of a server. */
	public static synchronized SettingsApi of(StubServer s) {
		return STATE.get(s);
	}

	/** Feedback received: {userId, content, appVersion, phoneModel}. */
	public final List<JSONObject> suggestions = new ArrayList<>();

	static void register(StubServer s) {
		SettingsApi api = new SettingsApi();
		synchronized (SettingsApi.class) {
			STATE.put(s, api);
		}

		s.route("/api/suggestion/new-suggestion", req -> {
			StubServer.User u = requireUser(req);
			String content = req.param("content");
			if (content == null || content.trim().isEmpty())
				return fail("内容不能为空");
			JSONObject o = new JSONObject();
			o.put("userId", u.id);
			o.put("content", content);
			o.put("appVersion", req.param("appVersion"));
			o.put("phoneModel", req.param("phoneModel"));
			api.suggestions.add(o);
			JSONObject reply = ok();
			reply.put("info", "反馈成功");
			return reply;
		});

		// Answered without the scheme: the app prepends "http://".
		s.route("/api/knowledge/get/list-url", req -> {
			JSONObject o = ok();
			o.put("url", s.baseUrl().replaceFirst("^http://", "") + "/knowledge/list");
			return o;
		});

		s.page("/knowledge/list", req -> {
			StringBuilder html = new StringBuilder("<html><body><h1>知识百科</h1><ul>");
			for (Object k : s.catalog.getJSONArray("knowledge")) {
				JSONObject item = (JSONObject) k;
				html.append("<li><a href=\"/knowledge/info?id=").append(SubjectApi.esc(item.getString("id"))).append("\">")
						.append(SubjectApi.esc(item.getString("name"))).append("</a></li>");
			}
			return html.append("</ul></body></html>").toString();
		});
	}
}
