// Part of the stub backend, the stand-in for the app's server (see StubServer): orders and payment signing.
package com.ixnerio.stub;

import static com.ixnerio.stub.StubServer.fail;
import static com.ixnerio.stub.StubServer.ok;
import static com.ixnerio.stub.StubServer.requireUser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders after the spec screen has created them: submit (receiver, address or studio, remark,
 * phones), payment signing, my orders, detail, cancel, confirm receipt and delete.
 * States: 1 待付款, 2 已付款, 3 制作中, 4 待发货, 5 已发货, 6 待收货, 7 售后中, 8 已完成, 9 交易关闭.
 * An order becomes paid only through {@link #recordPayment}, on a trade this server signed; no
 * app call marks it paid.
 */
public class OrderApi {

	static final String[] STATES = {"", "待付款", "已付款", "制作中", "待发货", "已发货", "待收货", "售后中", "已完成", "交易关闭"};

	/** A payment this server signed: for an order, or for a template package. */
	public static class Trade {
		public String outTradeNo;
		public int orderId;
		public int userId;
		public int packageId;
		public String totalFee;
		public boolean paid;
	}

	private static final Map<StubServer, OrderApi> byServer = new IdentityHashMap<>();

	private final StubServer s;
	/** The key pair that signs order strings, made when the server starts. */
	public final KeyPair keys;
	/** Every trade signed, oldest first. */
	public final List<Trade> trades = new ArrayList<>();

	private OrderApi(StubServer s) throws GeneralSecurityException {
		this.s = s;
		// In this stub the RSA key pair is made fresh for each server instance. A signature
		// therefore verifies only against this instance's public key in keys, and never against a
		// merchant key registered with a payment service.
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		keys = g.generateKeyPair();
	}

	public static synchronized OrderApi of(StubServer s) {
		return byServer.get(s);
	}

	static void register(StubServer s) {
		OrderApi api;
		try {
			api = new OrderApi(s);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		synchronized (OrderApi.class) {
			byServer.put(s, api);
		}

		s.route("/api/order/new-order", req -> {
			StubServer.User u = requireUser(req);
			JSONObject order = OrderStore.own(s, u, req.intParam("id", -1));
			if (order == null)
				return fail("订单不存在");
			if (order.getIntValue("state") != 1)
				return fail("订单已支付，不能修改");
			if (isBlank(req.param("addrDetail")))
				return fail("请选择收货地址");
			int studioId = req.intParam("studioId", 0);
			if (order.getIntValue("type") == 0 && studio(order, studioId) == null)
				return fail("请选择取件影楼");
			order.put("studioId", studioId);
			order.put("receiveName", req.param("receiveName"));
			order.put("phone", req.param("phone"));
			order.put("addrDetail", req.param("addrDetail"));
			order.put("remark", req.param("remark") == null ? "" : req.param("remark"));
			order.put("linkPhone", req.param("linkPhone"));
			JSONObject baby = u.majorBaby();
			order.put("babyName", baby == null ? null : baby.getString("name"));
			setState(order, 1);
			JSONObject o = ok();
			o.put("info", "订单提交成功");
			return o;
		});

		// An order needs only orderId; a template package comes with the buyer's userId (no token).
		s.route("/api/pay/alipay/requestsign", req -> {
			Trade t = new Trade();
			String subject;
			if (req.intParam("paymentType", -1) == 0) {
				JSONObject order = findOrder(s, req.intParam("orderId", -1));
				if (order == null)
					return fail("订单不存在");
				if (order.getIntValue("state") != 1)
					return fail("该订单不是待付款状态");
				if (isBlank(order.getString("addrDetail")))
					return fail("请先提交订单");
				t.orderId = order.getIntValue("id");
				t.totalFee = money(order.getBigDecimal("totalPrice"));
				subject = order.getString("productName");
			} else {
				StubServer.User u = s.users.get(req.intParam("userId", -1));
				if (u == null)
					return fail("用户不存在");
				JSONObject pkg = templatePackage(s, req.intParam("templatePackageId", -1));
				if (pkg == null)
					return fail("模板包不存在");
				if (TemplateApi.isFree(pkg) || TemplateApi.boughtPackages(s, u).contains(pkg.getInteger("id")))
					return fail("该模板包无需购买");
				t.userId = u.id;
				t.packageId = pkg.getIntValue("id");
				t.totalFee = money(pkg.getBigDecimal("price"));
				subject = pkg.getString("name");
			}
			// The trade number is a "T" prefix, the current epoch milliseconds and the next server
			// id. In this stub no payment service ever sees the number; it is only matched later
			// by recordPayment.
			t.outTradeNo = "T" + System.currentTimeMillis() + s.nextId();
			String body = (t.orderId != 0 ? t.orderId : t.packageId) + "^" + req.intParam("paymentType", -1);
			String info = "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\"" + t.outTradeNo
					+ "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + t.totalFee
					+ "\"&notify_url=\"" + s.baseUrl() + "/api\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
					+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
			api.trades.add(t);
			JSONObject o = ok();
			o.put("orderInfoStr", info);
			o.put("sign", URLEncoder.encode(api.sign(info), StandardCharsets.UTF_8));
			o.put("outTradeNo", t.outTradeNo);
			o.put("totalFee", t.totalFee);
			o.put("subject", subject);
			o.put("body", body);
			return o;
		});

		// The app sends only userId here, no token.
		s.route("/api/order/my-order-list", req -> {
			StubServer.User u = s.users.get(req.intParam("userId", -1));
			if (u == null)
				return fail("用户不存在");
			List<JSONObject> mine = new ArrayList<>(OrderStore.orders(s, u));
			java.util.Collections.reverse(mine);
			int start = Math.max(0, req.intParam("startIndex", 0));
			int size = Math.max(1, req.intParam("pageSize", 10));
			JSONObject o = ok();
			o.put("myOrderList", new JSONArray(new ArrayList<Object>(mine.subList(Math.min(start, mine.size()), Math.min(start + size, mine.size())))));
			return o;
		});

		// The app sends only orderId and type here.
		s.route("/api/order/order-detail", req -> {
			JSONObject order = findOrder(s, req.intParam("orderId", -1));
			if (order == null)
				return fail("订单不存在");
			order.putIfAbsent("remark", "");
			JSONObject o = ok();
			o.put("orderInfo", order);
			return o;
		});

		s.route("/api/order/cancel-order", req -> change(s, requireUser(req), req.intParam("orderId", -1), 9, "该订单不能取消", 1));
		s.route("/api/order/confirm-order", req -> change(s, requireUser(req), req.intParam("orderId", -1), 8, "该订单不能确认收货", 5, 6));

		s.route("/api/order/del-order", req -> {
			StubServer.User u = requireUser(req);
			JSONObject order = OrderStore.own(s, u, req.intParam("orderId", -1));
			if (order == null)
				return fail("订单不存在");
			int state = order.getIntValue("state");
			if (state != 8 && state != 9)
				return fail("该订单不能删除");
			OrderStore.orders(s, u).remove(order);
			JSONObject o = ok();
			o.put("info", "删除成功");
			return o;
		});
	}

	/**
	 * Records that a trade this server signed has been paid: its order becomes 已付款, or its
	 * template package is bought. False for an unknown or already paid trade.
	 */
	public boolean recordPayment(String outTradeNo) {
		synchronized (s) {
			for (Trade t : trades) {
				if (!t.outTradeNo.equals(outTradeNo) || t.paid)
					continue;
				t.paid = true;
				if (t.orderId != 0) {
					JSONObject order = findOrder(s, t.orderId);
					if (order != null && order.getIntValue("state") == 1)
						setState(order, 2);
				} else {
					TemplateApi.boughtPackages(s, s.users.get(t.userId)).add(t.packageId);
				}
				return true;
			}
			return false;
		}
	}

	/** The last trade signed, or null. */
	public Trade lastTrade() {
		synchronized (s) {
			return trades.isEmpty() ? null : trades.get(trades.size() - 1);
		}
	}

	/**
	 * These are fixed values in this stub, where a real integration passes the merchant's partner
	 * id and seller account.
	 */
	private static final String PARTNER = "stub-partner";
	private static final String SELLER = "seller@stub.invalid";

	private String sign(String content) throws GeneralSecurityException {
		// The signature is SHA1withRSA over the UTF-8 bytes, Base64 encoded, which is the usual
		// RSA signing for this order-string format. In this stub it is made with the server's own
		// private key rather than a merchant's.
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initSign(keys.getPrivate());
		sig.update(content.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(sig.sign());
	}

	private static JSONObject change(StubServer s, StubServer.User u, int orderId, int to, String refusal, int... from) {
		JSONObject order = OrderStore.own(s, u, orderId);
		if (order == null)
			return fail("订单不存在");
		for (int f : from) {
			if (order.getIntValue("state") == f) {
				setState(order, to);
				return ok();
			}
		}
		return fail(refusal);
	}

	public static void setState(JSONObject order, int state) {
		order.put("state", state);
		order.put("stateStr", STATES[state]);
	}

	private static JSONObject studio(JSONObject order, int id) {
		JSONArray list = order.getJSONArray("addrList");
		for (int i = 0; list != null && i < list.size(); i++)
			if (list.getJSONObject(i).getIntValue("id") == id)
				return list.getJSONObject(i);
		return null;
	}

	private static String money(BigDecimal v) {
		return (v == null ? BigDecimal.ZERO : v).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	private static JSONObject findOrder(StubServer s, int id) {
		for (StubServer.User u : s.users.values()) {
			JSONObject o = OrderStore.own(s, u, id);
			if (o != null)
				return o;
		}
		return null;
	}

	private static JSONObject templatePackage(StubServer s, int id) {
		JSONArray list = s.catalog.getJSONArray("templatePackages");
		for (int i = 0; list != null && i < list.size(); i++)
			if (list.getJSONObject(i).getIntValue("id") == id)
				return list.getJSONObject(i);
		return null;
	}

	private static boolean isBlank(String v) {
		return v == null || v.trim().isEmpty();
	}
}
