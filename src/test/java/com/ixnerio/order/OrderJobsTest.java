/*
 * Robolectric tests of ordering against the stub server: submitting an order, paying through
 * PayTask, the my-orders list and its per-state buttons, and the order detail. newOrder puts
 * orders straight into the server's OrderStore, so tests assert on the same JSONObjects that the
 * stub changes when the app calls it. Payment fails unless PayTask.setNextResult was given PAID,
 * and an order counts as paid only after OrderApi.recordPayment. The tall screen qualifier gives
 * the lists room to lay out many rows at once.
 */
package com.ixnerio.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.ixnerio.AppTestBase;
import com.ixnerio.R;
import com.ixnerio.activity.AddressManageActivity;
import com.ixnerio.activity.MyOrderActivity;
import com.ixnerio.activity.MyOrderDetailActivity;
import com.ixnerio.activity.OrderSubmitActivity;
import com.ixnerio.activity.StudioAddrActivity;
import com.ixnerio.pay.PayChooseActivity;
import com.ixnerio.pay.PaySuccessActivity;
import com.ixnerio.pojo.Address;
import com.ixnerio.pojo.OrderInfo;
import com.ixnerio.stub.OrderApi;
import com.ixnerio.stub.OrderStore;
import com.ixnerio.stub.StubServer;
import com.ixnerio.stub.TemplateApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Submit an order, pay it, my orders with cancel / confirm / delete, and the order detail. */
@Config(qualifiers = "w360dp-h2400dp")
public class OrderJobsTest extends AppTestBase {

	/**
	 * The result string handed to PayTask.setNextResult for a payment that succeeds. Without it,
	 * the first attempt in each payment test reports failure.
	 */
	private static final String PAID = "resultStatus={9000};result={success=\"true\"};memo={}";

	/** An order of the user as submitted (receiver and address), in the given state. */
	private static JSONObject newOrder(StubServer.User u, int type, int state) {
		// server.nextId gives each order and studio a distinct id, and the order number is "NO"
		// followed by it.
		int id = server.nextId();
		JSONObject o = new JSONObject();
		o.put("id", id);
		o.put("type", type);
		o.put("orderNum", "NO" + id);
		o.put("productName", "成长相册" + id);
		o.put("sizePriceName", "A4 精装");
		o.put("price", 64.0);
		o.put("sum", 2);
		o.put("manualWorkCost", 10.0);
		// 138.0 is price 64.0 times sum 2, plus the manual cost 10.0. It comes back as the "138.0"
		// money extra.
		o.put("totalPrice", new java.math.BigDecimal("138.0"));
		o.put("babyName", "小米");
		o.put("createTime", "2026-12-01 10:00");
		o.put("receiveName", "收件人");
		o.put("phone", "13900127777");
		o.put("addrDetail", "上海市徐汇区收货路9号");
		o.put("remark", "");
		o.put("servicePhone", "4000000000");
		JSONArray studios = new JSONArray();
		// Two pickup studios, "影楼1" and "影楼2", whose contacts are "店长1" and "店长2". The submit
		// screen starts with the first.
		for (int i = 1; i <= 2; i++) {
			JSONObject a = new JSONObject();
			a.put("id", server.nextId());
			a.put("name", "影楼" + i);
			a.put("receiveName", "店长" + i);
			a.put("phone", "0100000000" + i);
			a.put("addrDetail", "北京市朝阳区影楼路" + i + "号");
			studios.add(a);
		}
		o.put("addrList", studios);
		// The state is set through OrderApi before the order joins the user's orders on the
		// server.
		OrderApi.setState(o, state);
		OrderStore.orders(server, u).add(o);
		return o;
	}

	private static OrderInfo info(JSONObject order) {
		// A round trip through JSON text gives the OrderInfo that the submit screen expects in its
		// intent.
		return JSON.parseObject(order.toJSONString(), OrderInfo.class);
	}

	/** Waits until the app's HTTP client has no request in flight, and handles the answers. */

	/** The row view of a data row of the screen's list. */
	private static View row(Activity screen, int index) {
		return row(screen.findViewById(R.id.listlv), index);
	}

	/** State text and the buttons a row shows. */
	private static String buttons(View row) {
		// One string per row for easy comparison, for example "待付款|确定付款|取消". It is the state text,
		// then the confirm button's own text if shown, then fixed labels for cancel and
		// after-sale.
		return text(row, R.id.stateTv) + (shown(row, R.id.confirmTv) ? "|" + text(row, R.id.confirmTv) : "")
				+ (shown(row, R.id.cancelTv) ? "|取消" : "") + (shown(row, R.id.item_order_tv_after_sale_phone) ? "|售后" : "");
	}

	/**
	 * Pickup (type 0) starts with the first studio and the login phone. Picking the second studio
	 * and paying writes the studio, receiver, remark and contact phone to the server order, and
	 * leaves it unpaid in state 1.
	 */
	@Test
	public void submitStudioPickupWithPickedStudioOpensPayment() {
		StubServer.User u = loginAs("13900120001");
		JSONObject order = newOrder(u, 0, 1);
		OrderSubmitActivity screen = Robolectric.buildActivity(OrderSubmitActivity.class,
				new Intent().putExtra("orderInfo", info(order)).putExtra("type", 0)).setup().get();
		assertEquals("店长1", text(screen, R.id.nameTv));
		assertEquals("数量:2本", text(screen, R.id.numTv));
		assertEquals("13900120001", text(screen, R.id.phoneEdit));

		screen.findViewById(R.id.addressRl).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(StudioAddrActivity.class.getName(), pick.getComponent().getClassName());
		StudioAddrActivity studios = Robolectric.buildActivity(StudioAddrActivity.class, pick).setup().get();
		// Two studios once the header is left out.
		assertEquals(2, list(studios).getAdapter().getCount() - 1);
		assertEquals("影楼2", text(row(studios, 1), R.id.nameTv));
		// Position 2 is data row 1, the second studio.
		list(studios).performItemClick(row(studios, 1), 2, 0);
		assertTrue(studios.isFinishing());
		// The picker's result is handed back by hand, because the test has to deliver it itself.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(studios).getResultIntent());
		assertEquals("店长2", text(screen, R.id.nameTv));
		assertEquals("北京市朝阳区影楼路2号", text(screen, R.id.addressTv));

		((EditText) screen.findViewById(R.id.remarkEdit)).setText("周末取");
		((EditText) screen.findViewById(R.id.phoneEdit)).setText("13900129999");
		screen.findViewById(R.id.gopayTv).performClick();
		Intent pay = nextStarted(screen);
		assertEquals(PayChooseActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("138.0", pay.getStringExtra("money"));
		assertEquals(order.getIntValue("id"), pay.getIntExtra("orderId", -1));
		assertEquals(order.getJSONArray("addrList").getJSONObject(1).getIntValue("id"), order.getIntValue("studioId"));
		assertEquals("店长2", order.getString("receiveName"));
		assertEquals("周末取", order.getString("remark"));
		assertEquals("13900129999", order.getString("linkPhone"));
		// Submitting only starts the payment screen; the order state is still 1 until the server
		// records a payment.
		assertEquals(1, order.getIntValue("state"));
	}

	/**
	 * Delivery (type 1) refuses to pay without an address. An address picked in
	 * AddressManageActivity must survive the reload on resume instead of being replaced by the
	 * server's default, "收件人1".
	 */
	@Test
	public void deliveryNeedsAnAddressAndKeepsThePickedOne() {
		StubServer.User u = loginAs("13900120002");
		JSONObject order = newOrder(u, 1, 1);
		ActivityController<OrderSubmitActivity> c = Robolectric.buildActivity(OrderSubmitActivity.class,
				new Intent().putExtra("orderInfo", info(order)).putExtra("type", 1)).setup();
		OrderSubmitActivity screen = c.get();
		EditText phone = (EditText) screen.findViewById(R.id.phoneEdit);
		// The phone field filling in shows the screen's load has finished.
		waitFor(() -> phone.length() > 0);
		assertEquals("请选择收货地址", ((TextView) screen.findViewById(R.id.defAddrTv)).getHint().toString());
		screen.findViewById(R.id.gopayTv).performClick();
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

		// Two addresses on the server, the default first; the user picks the other one.
		List<JSONObject> addrs = new ArrayList<>();
		for (int i = 1; i <= 2; i++) {
			JSONObject a = new JSONObject();
			a.put("id", server.nextId());
			a.put("isDefault", i == 1 ? 1 : 0);
			a.put("receiveName", "收件人" + i);
			a.put("phone", "1390012000" + i);
			a.put("addrDetail", "上海市徐汇区收货路" + i + "号");
			u.addresses.add(a);
			addrs.add(a);
		}
		screen.findViewById(R.id.addressRl).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(AddressManageActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(1, pick.getIntExtra("type", 0));
		// The screen is paused while the result comes in. The phone is cleared so that, after
		// resume, its refill shows the reload has finished before the address is checked.
		c.pause();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("address", JSON.parseObject(addrs.get(1).toJSONString(), Address.class)));
		phone.setText("");
		c.resume();
		waitFor(() -> phone.length() > 0);
		assertEquals("收件人2", text(screen, R.id.nameTv));
		assertEquals("上海市徐汇区收货路2号", text(screen, R.id.addressTv));

		screen.findViewById(R.id.gopayTv).performClick();
		assertEquals(PayChooseActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertEquals("收件人2", order.getString("receiveName"));
		assertEquals("上海市徐汇区收货路2号", order.getString("addrDetail"));
		// A delivery order stores no studio, so studioId reads 0.
		assertEquals(0, order.getIntValue("studioId"));
	}

	/**
	 * The first attempt fails and leads to the failure screen. The second succeeds on the client,
	 * yet the order stays unpaid until the server records the trade. A paid order is then refused
	 * a new signature.
	 */
	@Test
	public void payShowsFailureThenSuccessAndOnlyTheServerMarksPaid() {
		StubServer.User u = loginAs("13900120003");
		JSONObject order = newOrder(u, 1, 1);
		Intent start = new Intent().putExtra("orderId", order.getIntValue("id")).putExtra("paymentType", 0).putExtra("money", "138.0");
		PayChooseActivity pay = Robolectric.buildActivity(PayChooseActivity.class, start).setup().get();
		assertEquals("138.0", text(pay, R.id.moneyTv));

		// The stand-in answers unpaid.
		pay.findViewById(R.id.aliPayRl).performClick();
		Intent result = nextStarted(pay);
		assertEquals(PaySuccessActivity.class.getName(), result.getComponent().getClassName());
		PaySuccessActivity failed = Robolectric.buildActivity(PaySuccessActivity.class, result).setup().get();
		assertEquals("支付失败", text(failed, R.id.payState));
		assertEquals("重新支付", text(failed, R.id.payDo));
		OrderApi.Trade trade = OrderApi.of(server).lastTrade();
		assertEquals(order.getIntValue("id"), trade.orderId);
		// The trade amount is written with two decimals: "138.0" becomes "138.00".
		assertEquals("138.00", trade.totalFee);

		PayTask.setNextResult(PAID);
		pay.findViewById(R.id.aliPayRl).performClick();
		result = nextStarted(pay);
		assertTrue(result.getBooleanExtra("success", false));
		assertTrue(pay.isFinishing());
		// Client-side success alone leaves the order in state 1.
		assertEquals(1, order.getIntValue("state"));

		// Recording the last trade's out-trade number is what marks the order "已付款".
		assertTrue(OrderApi.of(server).recordPayment(OrderApi.of(server).lastTrade().outTradeNo));
		assertEquals("已付款", order.getString("stateStr"));
		PaySuccessActivity done = Robolectric.buildActivity(PaySuccessActivity.class, result).setup().get();
		assertEquals("支付成功", text(done, R.id.payState));
		done.findViewById(R.id.payDo).performClick();
		Intent detail = shadowOf(done).getNextStartedActivity();
		assertEquals(MyOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		MyOrderDetailActivity screen = Robolectric.buildActivity(MyOrderDetailActivity.class, detail).setup().get();
		waitFor(() -> text(screen, R.id.stateTv).equals("已付款"));
		// A paid order shows no action button on its detail.
		assertFalse(shown(screen.getWindow().getDecorView(), R.id.readyTv));

		// A paid order is not signed again.
		PayChooseActivity again = Robolectric.buildActivity(PayChooseActivity.class, start).setup().get();
		again.findViewById(R.id.aliPayRl).performClick();
		waitFor(() -> "该订单不是待付款状态".equals(customToast()));
	}

	@Test
	public void packagePaymentShowsTheFailedStatusThenBuys() {
		StubServer.User u = loginAs("13900120004");
		Intent start = new Intent().putExtra("templatePackageId", 102).putExtra("paymentType", 1).putExtra("money", "9.9");
		PayChooseActivity pay = Robolectric.buildActivity(PayChooseActivity.class, start).setup().get();
		pay.findViewById(R.id.aliPayRl).performClick();
		waitFor(() -> "支付失败:6001".equals(customToast()));
		OrderApi.Trade trade = OrderApi.of(server).lastTrade();
		assertEquals(102, trade.packageId);
		assertEquals(u.id, trade.userId);
		assertEquals("9.90", trade.totalFee);

		PayTask.setNextResult(PAID);
		pay.findViewById(R.id.aliPayRl).performClick();
		waitFor(() -> "支付成功!".equals(customToast()));
		assertTrue(pay.isFinishing());
		assertTrue(OrderApi.of(server).recordPayment(OrderApi.of(server).lastTrade().outTradeNo));
		assertTrue(TemplateApi.boughtPackages(server, u).contains(102));
	}

	@Test
	public void myOrdersPageByPageWithTheButtonsOfTheirState() {
		StubServer.User u = loginAs("13900120005");
		// Created oldest first; the list shows the newest first.
		int[][] made = {{1, 2}, {1, 1}, {1, 7}, {1, 4}, {1, 3}, {1, 9}, {1, 8}, {1, 6}, {1, 5}, {0, 5}, {1, 2}, {1, 1}};
		List<JSONObject> orders = new ArrayList<>();
		for (int[] m : made)
			orders.add(0, newOrder(u, m[0], m[1]));
		MyOrderActivity screen = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		waitFor(() -> list(screen).getAdapter().getCount() - 1 == 10);
		settleRequests(); // onCreate and onResume both load the list
		// The states in row order are 1, 2, 5, 5, 6, 8, 9, 3, 4, 7. State 5 shows "确认查收" only for
		// the delivery order (type 1), not for the pickup order in row 2.
		String[] expected = {"待付款|确定付款|取消", "已付款", "已发货", "已发货|确认查收", "待收货|确认查收",
				"已完成|删除订单|售后", "交易关闭|删除订单", "制作中", "待发货", "售后中"};
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], buttons(row(screen, i)));

		// Dragging up loads the second page: made[1], then made[0].
		dragUp(screen.findViewById(R.id.listlv));
		waitFor(() -> list(screen).getAdapter().getCount() - 1 == 12);
		assertEquals("待付款|确定付款|取消", buttons(row(screen, 10)));
		assertEquals("已付款", buttons(row(screen, 11)));

		// Position 5 is data row 4, the {1, 6} order. The detail intent carries its id and state
		// 6.
		list(screen).performItemClick(row(screen, 4), 5, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(orders.get(4).getIntValue("id"), detail.getIntExtra("id", -1));
		assertEquals(6, detail.getIntExtra("state", -1));
	}

	/**
	 * Created as shipped, unpaid, finished, they are listed finished, unpaid, shipped. Each row
	 * action changes the server order and the list row.
	 */
	@Test
	public void deleteConfirmAndCancelChangeTheServerAndTheList() {
		StubServer.User u = loginAs("13900120006");
		JSONObject shipped = newOrder(u, 1, 6);
		JSONObject unpaid = newOrder(u, 1, 1);
		JSONObject finished = newOrder(u, 1, 8);
		MyOrderActivity screen = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		waitFor(() -> list(screen).getAdapter().getCount() - 1 == 3);
		settleRequests(); // onCreate and onResume both load the list

		// Delete the finished order; the unpaid one moves up into its row.
		row(screen, 0).findViewById(R.id.confirmTv).performClick();
		waitFor(() -> list(screen).getAdapter().getCount() - 1 == 2);
		assertFalse(OrderStore.orders(server, u).contains(finished));
		assertEquals("待付款|确定付款|取消", buttons(row(screen, 0)));

		// Row 1 is now the shipped order in state 6, and confirming receipt moves it to 8.
		row(screen, 1).findViewById(R.id.confirmTv).performClick();
		waitFor(() -> buttons(row(screen, 1)).equals("已完成|删除订单|售后"));
		assertEquals(8, shipped.getIntValue("state"));

		row(screen, 0).findViewById(R.id.cancelTv).performClick();
		// Cancelling asks first; only the dialog's positive button sends the cancel, which sets
		// state 9.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		waitFor(() -> buttons(row(screen, 0)).equals("交易关闭|删除订单"));
		assertEquals(9, unpaid.getIntValue("state"));
	}

	/**
	 * A delivery order in state 6 with remark, express and contact phone. The detail shows each
	 * field, and confirming receipt sets state 8, shows a toast and finishes the screen.
	 */
	@Test
	public void detailShowsEveryFieldAndConfirmsReceipt() {
		StubServer.User u = loginAs("13900120007");
		JSONObject order = newOrder(u, 1, 6);
		order.put("remark", "包装好");
		order.put("linkPhone", "13900128888");
		order.put("express", "顺丰");
		order.put("expressNo", "SF100");
		Intent start = new Intent().putExtra("id", order.getIntValue("id")).putExtra("state", 6).putExtra("types", 1);
		MyOrderDetailActivity screen = Robolectric.buildActivity(MyOrderDetailActivity.class, start).setup().get();
		waitFor(() -> text(screen, R.id.ordernumTv).equals(order.getString("orderNum")));
		// ids and texts are parallel arrays, compared in pairs.
		int[] ids = {R.id.stateTv, R.id.nameTv, R.id.phoneTv, R.id.addressTv, R.id.titleTv, R.id.moneyTv, R.id.number,
				R.id.artificialTv, R.id.infomTv, R.id.remarkTv, R.id.babynameTv, R.id.orderTimeTv, R.id.actualmonTv,
				R.id.logisticsTv, R.id.readyTv};
		// "数量2" comes from sum 2, and "顺丰 SF100" is the express name and number joined by a space.
		String[] texts = {"待收货", "收件人", "13900127777", "上海市徐汇区收货路9号", order.getString("productName"), "64.0", "数量2",
				"厂家人工费10.0", "A4 精装", "包装好", "小米", "2026-12-01 10:00", "138.0", "顺丰 SF100", "确认查收"};
		for (int i = 0; i < ids.length; i++)
			assertEquals(texts[i], text(screen, ids[i]));
		View root = screen.getWindow().getDecorView();
		assertTrue(shown(root, R.id.logisticsRe) && shown(root, R.id.rl_remark));
		assertFalse(shown(root, R.id.activity_order_detail_rl_phone));

		screen.findViewById(R.id.readyTv).performClick();
		waitFor(() -> order.getIntValue("state") == 8);
		waitFor(() -> "确认收货成功！".equals(customToast()));
		assertTrue(screen.isFinishing());

		// Offline, the detail opens from the cached detail, not from the confirm reply.
		shadowOf((android.net.ConnectivityManager) screen.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// With no active network, the detail can only show what it cached from its earlier load.
		MyOrderDetailActivity offline = Robolectric.buildActivity(MyOrderDetailActivity.class, start).setup().get();
		assertEquals(order.getString("orderNum"), text(offline, R.id.ordernumTv));
	}

	/**
	 * A closed order (state 9) offers "删除订单", which removes the order on the server and finishes
	 * the screen.
	 */
	@Test
	public void detailOfAClosedOrderDeletesIt() {
		StubServer.User u = loginAs("13900120008");
		JSONObject order = newOrder(u, 0, 9);
		MyOrderDetailActivity screen = Robolectric.buildActivity(MyOrderDetailActivity.class,
				new Intent().putExtra("id", order.getIntValue("id")).putExtra("state", 9)).setup().get();
		waitFor(() -> text(screen, R.id.stateTv).equals("交易关闭"));
		assertEquals("删除订单", text(screen, R.id.readyTv));
		screen.findViewById(R.id.readyTv).performClick();
		waitFor(screen::isFinishing);
		assertEquals("删除订单成功！", customToast());
		assertFalse(OrderStore.orders(server, u).contains(order));
	}

	/**
	 * With 12 orders, the pull-up brings the list to 12 rows, and returning to the screen reloads
	 * only the first 10.
	 */
	@Test
	public void myOrdersShowTheFirstPageAgainOnReturn() throws Exception {
		StubServer.User u = loginAs("13900120009");
		for (int i = 0; i < 12; i++)
			newOrder(u, 1, 1);
		ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class).setup();
		MyOrderActivity screen = c.get();
		waitFor(() -> list(screen).getAdapter().getCount() - 1 == 10);
		settleRequests(); // onCreate and onResume both load the list
		releasePullUp(screen.findViewById(R.id.listlv));
		waitFor(() -> list(screen).getAdapter().getCount() - 1 == 12);

		c.pause().resume();
		waitFor(() -> list(screen).getAdapter().getCount() - 1 == 10);
	}

	/**
	 * Two details are opened online in turn. Offline, the first order's detail must still show the
	 * first order, not the one opened last.
	 */
	@Test
	public void offlineDetailShowsTheOrderThatWasTapped() {
		StubServer.User u = loginAs("13900120010");
		JSONObject first = newOrder(u, 1, 2);
		JSONObject second = newOrder(u, 1, 2);
		for (JSONObject order : new JSONObject[] {first, second}) {
			MyOrderDetailActivity online = open(MyOrderDetailActivity.class,
					new Intent().putExtra("id", order.getIntValue("id")).putExtra("state", 2));
			waitFor(() -> text(online, R.id.ordernumTv).equals(order.getString("orderNum")));
		}

		// Offline is set on the application's connectivity manager, so the detail opened next sees
		// no network.
		shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		MyOrderDetailActivity offline = open(MyOrderDetailActivity.class,
				new Intent().putExtra("id", first.getIntValue("id")).putExtra("state", 2));
		assertEquals(first.getString("orderNum"), text(offline, R.id.ordernumTv));
	}
}
