// Part of the stub backend, the stand-in for the app's server (see StubServer): the product catalogue, specs, cities and order creation.
package com.ixnerio.stub;

import static com.ixnerio.stub.StubServer.fail;
import static com.ixnerio.stub.StubServer.ok;
import static com.ixnerio.stub.StubServer.requireUser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Printed products (seeded under "products": {id, name, typeName, introduce, pic, makeType (0
 * template designs, 1 picture book), minPage, maxPage, studioReceivePrice, manualWorkCost,
 * productSpecList[{name, specParamsList[{id, name}]}], sizePriceList[{specParamFirstId,
 * specParamSecondId, studioReceivePrice, expressReceivePrice}]}), cities ("cities"), picture-book
 * photo uploads, order creation from the spec screen (each order gets the catalogue's after-sale
 * "servicePhone") and the production history.
 */
public class ProductApi {

	private static final Map<StubServer.User, List<JSONObject>> photos = new IdentityHashMap<>();

	/** A user's uploaded picture-book photos ({id, pic}). */
	public static synchronized List<JSONObject> photos(StubServer s, StubServer.User u) {
		return photos.computeIfAbsent(u, k -> new ArrayList<>());
	}

	static void register(StubServer s) {
		s.route("/api/product/product-list", req -> {
			List<Object> list = new ArrayList<>();
			for (JSONObject p : products(s)) {
				JSONObject o = new JSONObject();
				for (String k : new String[] {"id", "name", "typeName", "introduce", "pic", "makeType", "minPage", "maxPage",
						"studioReceivePrice", "manualWorkCost"})
					o.put(k, p.get(k));
				list.add(o);
			}
			JSONObject o = ok();
			o.put("list", TemplateApi.page(list, req));
			return o;
		});

		s.route("/api/template/size-choose", req -> {
			JSONObject p = product(s, req.intParam("productId", -1));
			if (p == null)
				return fail("产品不存在");
			JSONObject o = ok();
			o.put("productSpecList", p.getJSONArray("productSpecList"));
			o.put("sizePriceList", p.getJSONArray("sizePriceList"));
			return o;
		});

		s.route("/api/studio/city-list", req -> {
			JSONObject o = ok();
			o.put("list", s.catalog.getJSONArray("cities"));
			return o;
		});

		// Picture-book photos: one "file" part each, plus userId (no token). Answers their ids.
		s.route("/batch/upload", req -> {
			StubServer.User u = s.users.get(req.intParam("userId", -1));
			if (u == null)
				return fail("用户不存在");
			for (StubServer.FilePart f : req.files)
				if (f.data.length > StubServer.MAX_UPLOAD)
					throw new StubServer.Halt(413, fail("图片太大无法上传~"));
			StringBuilder ids = new StringBuilder();
			for (StubServer.FilePart f : req.files) {
				if (!f.field.equals("file"))
					continue;
				JSONObject photo = new JSONObject();
				photo.put("id", s.nextId());
				photo.put("pic", s.keepFile(f));
				photos(s, u).add(photo);
				ids.append(ids.length() == 0 ? "" : ",").append(photo.getIntValue("id"));
			}
			if (ids.length() == 0)
				return fail("没有上传文件");
			JSONObject o = ok();
			o.put("ids", ids.toString());
			return o;
		});

		// A new order from a product and the chosen designs (makeType 0) or photos (makeType 1).
		s.route("/api/template/maker-choose", req -> {
			StubServer.User u = s.users.get(req.intParam("userId", -1));
			if (u == null)
				return fail("用户不存在");
			JSONObject p = product(s, req.intParam("productId", -1));
			if (p == null)
				return fail("产品不存在");
			List<JSONObject> own = p.getIntValue("makeType") == 0 ? TemplateApi.designs(s, u) : photos(s, u);
			List<JSONObject> pictures = new ArrayList<>();
			for (int id : TemplateApi.ids(req.param("ids"))) {
				JSONObject pic = null;
				for (JSONObject d : own)
					if (d.getIntValue("id") == id)
						pic = d;
				if (pic == null)
					return fail("所选图片不存在");
				JSONObject copy = new JSONObject();
				copy.put("id", id);
				copy.put("pic", pic.getString("pic"));
				pictures.add(copy);
			}
			if (pictures.size() < p.getIntValue("minPage") || pictures.size() > p.getIntValue("maxPage"))
				return fail("该产品需要" + p.getIntValue("minPage") + "到" + p.getIntValue("maxPage") + "张图片");
			return createOrder(s, u, p, pictures, req);
		});

		// The same choice again for an earlier order: same product and pictures, new order.
		s.route("/api/template/new-maker-choose", req -> {
			StubServer.User u = s.users.get(req.intParam("userId", -1));
			if (u == null)
				return fail("用户不存在");
			JSONObject old = OrderStore.own(s, u, req.intParam("orderId", -1));
			if (old == null)
				return fail("订单不存在");
			JSONObject p = product(s, old.getIntValue("productId"));
			if (p == null)
				return fail("产品不存在");
			List<JSONObject> pictures = TemplateApi.objects(old.getJSONArray("pictures"));
			return createOrder(s, u, p, pictures, req);
		});

		s.route("/api/product/maked-history", req -> {
			StubServer.User u = requireUser(req);
			List<Object> list = new ArrayList<>();
			for (JSONObject order : OrderStore.orders(s, u)) {
				JSONArray pictures = order.getJSONArray("pictures");
				JSONObject o = new JSONObject();
				o.put("orderId", order.getIntValue("id"));
				o.put("productId", order.getIntValue("productId"));
				o.put("makeType", order.getIntValue("makeType"));
				o.put("name", order.getString("productName"));
				o.put("pic", pictures.isEmpty() ? order.getString("productPic") : pictures.getJSONObject(0).getString("pic"));
				o.put("createTime", order.getString("createTime"));
				o.put("stateStr", order.getString("stateStr"));
				o.put("totalPrice", order.getBigDecimal("totalPrice"));
				o.put("sumNum", String.valueOf(pictures.size()));
				list.add(o);
			}
			Collections.reverse(list);
			JSONObject o = ok();
			o.put("list", TemplateApi.page(list, req));
			return o;
		});

		s.route("/api/product/maked-detail", req -> {
			StubServer.User u = requireUser(req);
			JSONObject order = OrderStore.own(s, u, req.intParam("orderId", -1));
			if (order == null)
				return fail("订单不存在");
			JSONObject o = ok();
			o.put("list", TemplateApi.page(TemplateApi.objects(order.getJSONArray("pictures")), req));
			return o;
		});
	}

	/**
	 * The order for a product, its pictures and the request's spec, quantity, delivery type and
	 * city. Price per piece comes from the spec's price for the delivery type.
	 */
	private static JSONObject createOrder(StubServer s, StubServer.User u, JSONObject p, List<JSONObject> pictures, StubServer.Req req) {
		int type = req.intParam("type", -1);
		if (type != 0 && type != 1)
			return fail("请选择收货方式");
		int first = req.intParam("specParamFirstId", -1);
		int second = req.intParam("specParamSecondId", 0);
		JSONObject sizePrice = null;
		for (JSONObject sp : TemplateApi.objects(p.getJSONArray("sizePriceList")))
			if (sp.getIntValue("specParamFirstId") == first && sp.getIntValue("specParamSecondId") == second)
				sizePrice = sp;
		if (sizePrice == null)
			return fail("请选择规格");
		int sum = req.intParam("sum", 0);
		if (sum < 1)
			return fail("选择数量最少为1");
		if (pictures.isEmpty())
			return fail("请选择图片");
		BigDecimal price = sizePrice.getBigDecimal(type == 0 ? "studioReceivePrice" : "expressReceivePrice");
		BigDecimal workCost = p.getBigDecimal("manualWorkCost");
		String city = req.param("city");

		JSONArray addrList = new JSONArray();
		for (JSONObject studio : TemplateApi.objects(s.catalog.getJSONArray("studios"))) {
			if (city == null || !city.equals(studio.getString("city")))
				continue;
			JSONObject a = new JSONObject();
			a.put("id", studio.getIntValue("id"));
			a.put("name", studio.getString("name"));
			a.put("receiveName", studio.getString("name"));
			a.put("phone", studio.getString("phone"));
			a.put("province", studio.getString("province"));
			a.put("city", studio.getString("city"));
			a.put("area", studio.getString("area"));
			a.put("address", studio.getString("address"));
			a.put("addrDetail", studio.getString("province") + studio.getString("city") + studio.getString("area") + studio.getString("address"));
			addrList.add(a);
		}

		JSONObject order = new JSONObject();
		int id = s.nextId();
		order.put("id", id);
		order.put("orderNum", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
		order.put("userId", u.id);
		order.put("productId", p.getIntValue("id"));
		order.put("productName", p.getString("name"));
		order.put("productPic", p.getString("pic"));
		order.put("makeType", p.getIntValue("makeType"));
		order.put("type", type);
		order.put("specParamFirstId", first);
		order.put("specParamSecondId", second);
		order.put("sizePriceName", specName(p, first, second));
		order.put("sum", sum);
		order.put("price", price);
		order.put("manualWorkCost", workCost);
		order.put("totalPrice", price.multiply(BigDecimal.valueOf(sum)).add(workCost));
		order.put("city", city);
		order.put("addrList", addrList);
		order.put("pictures", new JSONArray(new ArrayList<Object>(pictures)));
		order.put("servicePhone", s.catalog.getString("servicePhone"));
		order.put("createTime", now());
		OrderApi.setState(order, 1);
		OrderStore.orders(s, u).add(order);
		JSONObject o = ok();
		o.put("orderInfo", order);
		return o;
	}

	/** The names of the chosen spec params, e.g. "A4 哑光纸". */
	private static String specName(JSONObject p, int first, int second) {
		StringBuilder name = new StringBuilder();
		for (JSONObject group : TemplateApi.objects(p.getJSONArray("productSpecList")))
			for (JSONObject param : TemplateApi.objects(group.getJSONArray("specParamsList")))
				if (param.getIntValue("id") == first || param.getIntValue("id") == second)
					name.append(name.length() == 0 ? "" : " ").append(param.getString("name"));
		return name.toString();
	}

	static List<JSONObject> products(StubServer s) {
		return TemplateApi.objects(s.catalog.getJSONArray("products"));
	}

	static JSONObject product(StubServer s, int id) {
		for (JSONObject p : products(s))
			if (p.getIntValue("id") == id)
				return p;
		return null;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
