// Part of the stub backend, the stand-in for the app's server (see StubServer): the per-user order store.
package com.ixnerio.stub;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every user's orders, oldest first. The spec screen's maker-choose / new-maker-choose create them
 * (ProductApi); the order screens read and change them (OrderApi).
 * <p>
 * An order is a JSONObject with OrderInfo's field names: id, orderNum, type (0 studio pickup, 1
 * home delivery), state, stateStr, productName, productPic, sizePriceName, sum, price (unit price
 * for the delivery type), manualWorkCost, totalPrice (price × sum + manualWorkCost, BigDecimal),
 * createTime, addrList (the studios of the chosen city as Address objects: id, name, receiveName,
 * phone, province, city, area, address, addrDetail). Besides those: userId, productId, makeType,
 * city, specParamFirstId, specParamSecondId and pictures ([{id, pic}], the designs or picture-book
 * photos the order prints).
 */
public class OrderStore {

	private static final Map<StubServer.User, List<JSONObject>> orders = new IdentityHashMap<>();

	/** A user's orders, oldest first; the list itself, so callers may add and remove. */
	public static synchronized List<JSONObject> orders(StubServer s, StubServer.User u) {
		return orders.computeIfAbsent(u, k -> new ArrayList<>());
	}

	/** A user's order by id, or null. */
	public static JSONObject own(StubServer s, StubServer.User u, int id) {
		for (JSONObject o : orders(s, u))
			if (o.getIntValue("id") == id)
				return o;
		return null;
	}
}
