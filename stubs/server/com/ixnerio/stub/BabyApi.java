// Part of the stub backend, the stand-in for the app's server (see StubServer): babies.
package com.ixnerio.stub;

import static com.ixnerio.stub.StubServer.fail;
import static com.ixnerio.stub.StubServer.ok;
import static com.ixnerio.stub.StubServer.requireUser;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

/**
 * A user's babies. A baby is {id, name, birth, allBirth, pic, sex, isMajor}: allBirth is the
 * birthday as yyyy-MM-dd, birth the age it gives (as "1岁2个月"), sex 0 boy / 1 girl, and isMajor 1
 * on the user's main baby.
 */
public class BabyApi {

	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT);

	static void register(StubServer s) {
		s.route("/api/baby/new-baby", req -> {
			StubServer.User u = requireUser(req);
			LocalDate birth = day(req.param("birth"));
			if (birth == null)
				return fail("生日格式不正确");
			addBaby(s, u, req.param("name"), birth.format(DAY), req.intParam("sex", 0), req.param("pic"));
			JSONObject o = ok();
			o.put("info", "添加成功");
			o.put("list", u.babies);
			return o;
		});

		// The app sends only userId here, no token.
		s.route("/api/baby/list", req -> {
			StubServer.User u = s.users.get(req.intParam("userId", -1));
			if (u == null)
				return fail("用户不存在");
			for (JSONObject b : u.babies)
				b.put("birth", age(LocalDate.parse(b.getString("allBirth"), DAY)));
			JSONObject o = ok();
			o.put("list", u.babies);
			return o;
		});

		s.route("/api/baby/site-major", req -> {
			StubServer.User u = requireUser(req);
			JSONObject baby = babyOf(u, req.intParam("id", -1));
			if (baby == null)
				return fail("宝宝不存在");
			for (JSONObject b : u.babies)
				b.put("isMajor", b == baby ? 1 : 0);
			return ok();
		});

		s.route("/api/baby/modify-baby", req -> {
			StubServer.User u = requireUser(req);
			JSONObject baby = babyOf(u, req.intParam("id", -1));
			if (baby == null)
				return fail("宝宝不存在");
			LocalDate birth = day(req.param("birth"));
			if (birth == null)
				return fail("生日格式不正确");
			baby.put("name", req.param("name"));
			baby.put("sex", req.intParam("sex", 0));
			baby.put("allBirth", birth.format(DAY));
			baby.put("birth", age(birth));
			if (req.param("pic") != null)
				baby.put("pic", req.param("pic"));
			JSONObject o = ok();
			o.put("info", "保存成功");
			return o;
		});
	}

	/** Adds a baby to the user; the user's first baby becomes the main one. */
	public static JSONObject addBaby(StubServer s, StubServer.User u, String name, String allBirth, int sex, String pic) {
		JSONObject b = new JSONObject();
		b.put("id", s.nextId());
		b.put("name", name);
		b.put("allBirth", allBirth);
		b.put("birth", age(LocalDate.parse(allBirth, DAY)));
		b.put("pic", pic);
		b.put("sex", sex);
		b.put("isMajor", u.babies.isEmpty() ? 1 : 0);
		u.babies.add(b);
		return b;
	}

	private static JSONObject babyOf(StubServer.User u, int id) {
		for (JSONObject b : u.babies)
			if (b.getIntValue("id") == id)
				return b;
		return null;
	}

	private static LocalDate day(String text) {
		try {
			return text == null ? null : LocalDate.parse(text.trim(), DAY);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/** The age on a birthday, as "1岁2个月", "3个月5天" or "6天"; "未出生" for a day to come. */
	static String age(LocalDate birth) {
		Period p = Period.between(birth, LocalDate.now());
		if (p.isNegative())
			return "未出生";
		if (p.getYears() > 0)
			return p.getYears() + "岁" + p.getMonths() + "个月";
		if (p.getMonths() > 0)
			return p.getMonths() + "个月" + p.getDays() + "天";
		return p.getDays() + "天";
	}
}
