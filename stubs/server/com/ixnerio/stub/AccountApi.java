// Part of the stub backend, the stand-in for the app's server (see StubServer): accounts: SMS code, register, log in, password change, push client id.
package com.ixnerio.stub;

import static com.ixnerio.stub.StubServer.fail;
import static com.ixnerio.stub.StubServer.ok;
import static com.ixnerio.stub.StubServer.requireUser;

import com.alibaba.fastjson.JSONObject;

import java.util.Random;

/** Accounts: SMS code, register, login, password change, push client id. */
class AccountApi {

	private static final Random random = new Random();

	static void register(StubServer s) {
		s.route("/api/user/code", req -> {
			String phone = req.param("phone");
			if (isBlank(phone))
				return fail("手机号不能为空");
			String code = String.format("%06d", random.nextInt(1000000));
			s.codes.put(phone, code);
			// In this stub the code is only printed to standard output and no SMS is sent, so
			// whoever logs in must read the code from the server's console.
			System.out.println("SMS code for " + phone + ": " + code);
			JSONObject o = ok();
			o.put("info", "验证码已发送");
			return o;
		});

		s.route("/api/user/register", req -> {
			String phone = req.param("phone");
			String password = req.param("password");
			if (isBlank(phone) || isBlank(password))
				return fail("手机号和密码不能为空");
			if (s.userByPhone(phone) != null)
				return fail("该手机号已注册");
			if (!codeMatches(s, phone, req.param("code")))
				return fail("验证码错误");
			s.codes.remove(phone);
			StubServer.User u = s.addUser(phone, password);
			JSONObject o = ok();
			o.put("info", "注册成功");
			o.put("user", u.toJson());
			return o;
		});

		s.route("/api/user/login", req -> {
			StubServer.User u = s.userByPhone(String.valueOf(req.param("phone")));
			if (u == null || !u.password.equals(req.param("password")))
				return fail("手机号或密码错误");
			u.token = StubServer.newToken();
			JSONObject o = ok();
			o.put("info", "登录成功");
			o.put("user", u.toJson());
			JSONObject baby = u.majorBaby();
			if (baby != null)
				o.put("babyObject", baby);
			return o;
		});

		s.route("/api/user/modify-password", req -> {
			String phone = req.param("phone");
			String password = req.param("password");
			if (isBlank(phone) || isBlank(password))
				return fail("手机号和密码不能为空");
			StubServer.User u = s.userByPhone(phone);
			if (u == null)
				return fail("该手机号未注册");
			if (!codeMatches(s, phone, req.param("code")))
				return fail("验证码错误");
			s.codes.remove(phone);
			u.password = password;
			JSONObject o = ok();
			o.put("info", "修改密码成功");
			o.put("user", u.toJson());
			return o;
		});

		s.route("/api/user/update-push-token", req -> {
			StubServer.User u = requireUser(req);
			u.clientId = req.param("clientId");
			return ok();
		});
	}

	private static boolean codeMatches(StubServer s, String phone, String code) {
		String sent = s.codes.get(phone);
		return sent != null && sent.equals(code == null ? null : code.trim());
	}

	private static boolean isBlank(String v) {
		return v == null || v.trim().isEmpty();
	}
}
