/*
 * Drives the delivery-address screens against the stub server. Each test logs in with a fresh
 * phone number, seeds that user's address JSON objects, opens a screen, and then checks both the
 * UI and those same JSON objects, which the server side changes in place. The list screen is
 * opened through addressScreen, which waits for the row count and then populates the ListView so
 * that child views exist for lookups and taps. Edit tests reach the edit screen only through the
 * list's edit button, so that screen gets the intent the list built.
 */
package com.ixnerio.address;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnerio.AppTestBase;
import com.ixnerio.R;
import com.ixnerio.activity.AddressManageActivity;
import com.ixnerio.activity.EditAddressActivity;
import com.ixnerio.activity.NewAddressActivity;
import com.ixnerio.activity.OrderSubmitActivity;
import com.ixnerio.base.BaseSharedPreUtils;
import com.ixnerio.pojo.Address;
import com.ixnerio.stub.StubServer;
import com.ixnerio.views.wheelcity.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Delivery addresses: list, choose, set default, add with the region wheels, edit and delete. */
public class AddressJobsTest extends AppTestBase {

	/**
	 * Appends one address to the user's server-side list and returns that same object, so a test
	 * can read the changes the stub server later makes to it. The id comes from the server's
	 * counter, and isDefault is 1 or 0.
	 */
	private static JSONObject addAddress(StubServer.User user, String name, int isDefault) {
		JSONObject a = new JSONObject();
		a.put("id", server.nextId());
		a.put("receiveName", name);
		a.put("phone", "13900000000");
		a.put("province", "广东省");
		a.put("city", "广州市");
		a.put("area", "天河区");
		a.put("address", "体育西路1号");
		a.put("zip", "510000");
		a.put("isDefault", isDefault);
		user.addresses.add(a);
		return a;
	}

	/** The address screen once its list has loaded the given number of rows. */
	private static AddressManageActivity addressScreen(Intent intent, int rows) {
		AddressManageActivity screen = Robolectric.buildActivity(AddressManageActivity.class, intent).setup().get();
		// The adapter holds one entry more than rows, with the header first, so two addresses give
		// a count of 3. Waiting here keeps a test from reading rows before the load answers.
		waitFor(() -> list(screen).getAdapter().getCount() == rows + 1);
		// Lays out the list's child views, which a Robolectric ListView otherwise lacks, so that
		// getChildAt returns rows.
		shadowOf(list(screen)).populateItems();
		return screen;
	}

	/**
	 * Converts an address row index to a list position by skipping the header: row 1 taps child 2
	 * at position 2.
	 */
	private static void tap(ListView lv, int row) {
		lv.performItemClick(lv.getChildAt(row + 1), row + 1, row + 1);
	}

	@Test
	public void listMarksDefaultAndTapMakesDefault() {
		StubServer.User user = loginAs("13900001301");
		JSONObject home = addAddress(user, "张三", 1);
		JSONObject office = addAddress(user, "李四", 0);
		AddressManageActivity screen = addressScreen(new Intent(), 2);
		ListView lv = list(screen);
		// default first
		assertEquals("张三", ((TextView) lv.getChildAt(1).findViewById(R.id.nameTv)).getText().toString());
		assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.defAddrTv).getVisibility());
		assertEquals(View.GONE, lv.getChildAt(2).findViewById(R.id.defAddrTv).getVisibility());

		// In the default list mode, tapping the second address switches the default, as the
		// assertions below show.
		tap(lv, 1);
		waitFor(() -> "切换默认地址成功!".equals(customToast()));
		assertEquals(1, office.getIntValue("isDefault"));
		assertEquals(0, home.getIntValue("isDefault"));
		// The new default is also cached as JSON under the defaultAddr preference; parsing it back
		// as Address lets its id be compared.
		assertEquals(office.getIntValue("id"), JSON.parseObject(BaseSharedPreUtils.getString("defaultAddr", null), Address.class).getId());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void orderPicksAddress() {
		StubServer.User user = loginAs("13900001302");
		addAddress(user, "张三", 1);
		JSONObject office = addAddress(user, "李四", 0);
		// type 1 opens the list to choose an address for an order instead of changing the default.
		AddressManageActivity screen = addressScreen(new Intent().putExtra("type", 1), 2);
		tap(list(screen), 1);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Address chosen = (Address) shadowOf(screen).getResultIntent().getSerializableExtra("address");
		assertEquals(office.getIntValue("id"), chosen.getId());
		// Choosing an address leaves the server's default flags untouched.
		assertEquals(0, office.getIntValue("isDefault"));
	}

	@Test
	public void addAddressWithWheelsForOrder() {
		StubServer.User user = loginAs("13900001303");
		addAddress(user, "张三", 1);
		NewAddressActivity screen = Robolectric.buildActivity(NewAddressActivity.class, new Intent().putExtra("type", 1)).setup().get();
		// Focusing the region field opens the region picker dialog.
		screen.findViewById(R.id.addressEdit).requestFocus();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// the province wheel picks the cities, the city wheel the counties
		((WheelView) dialog.findViewById(R.id.wheelcity_country)).setCurrentItem(2);
		((WheelView) dialog.findViewById(R.id.wheelcity_city)).setCurrentItem(1);
		((WheelView) dialog.findViewById(R.id.wheelcity_ccity)).setCurrentItem(3);
		// Wheel positions 2, 1 and 3 must yield the region text asserted next, with its parts
		// joined by spaces.
		dialog.findViewById(R.id.btn_pos).performClick();
		assertEquals("江苏省 苏州市 相城区", ((EditText) screen.findViewById(R.id.addressEdit)).getText().toString());

		type(screen, R.id.nameEdit, "王五");
		type(screen, R.id.phoneEdit, "13912345678");
		screen.findViewById(R.id.saveTv).performClick();
		// Validation stops at the first empty required field, here the detail address.
		assertEquals("详细地址不能为空", customToast());
		type(screen, R.id.addressDetailEdit, "人民路8号(门牌未设定)");
		type(screen, R.id.codeEdit, "215000");
		// With every field filled, a phone beginning with 2 is refused, while the same digits
		// beginning with 1 pass below.
		type(screen, R.id.phoneEdit, "23912345678");
		screen.findViewById(R.id.saveTv).performClick();
		assertEquals("电话号码不正确", customToast());

		type(screen, R.id.phoneEdit, "13912345678");
		screen.findViewById(R.id.saveTv).performClick();
		waitFor(() -> "添加成功".equals(customToast()));
		// The new address is appended after the seeded one, so it sits at index 1 on the server.
		JSONObject added = user.addresses.get(1);
		assertEquals("苏州市", added.getString("city"));
		assertEquals("相城区", added.getString("area"));
		assertEquals("王五", added.getString("receiveName"));
		assertEquals(0, added.getIntValue("isDefault"));
		// not the default, so the order screen gets the second row of the answer
		assertEquals(added.getIntValue("id"), OrderSubmitActivity.address.getId());
		assertTrue(screen.isFinishing());
	}

	/** Opens the edit screen through the row's "编辑" of the list. */
	private static EditAddressActivity editScreen() {
		// Expects a single seeded address, so its row is child 1 after the header.
		AddressManageActivity list = addressScreen(new Intent(), 1);
		list(list).getChildAt(1).findViewById(R.id.editTv).performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(EditAddressActivity.class, edit).setup().get();
	}

	@Test
	public void editKeepsUntouchedDefault() {
		StubServer.User user = loginAs("13900001304");
		JSONObject home = addAddress(user, "张三", 1);
		EditAddressActivity screen = editScreen();
		// The checkbox reflects the seeded isDefault of 1; saving without touching it must keep
		// the flag at 1.
		assertTrue(((CheckBox) screen.findViewById(R.id.defaultCb)).isChecked());
		type(screen, R.id.nameEdit, "张三丰");
		type(screen, R.id.addrdetEdit, "体育东路2号");
		screen.findViewById(R.id.saveTv).performClick();
		waitFor(() -> "修改地址成功！".equals(customToast()));
		assertEquals("张三丰", home.getString("receiveName"));
		assertEquals("体育东路2号", home.getString("address"));
		assertEquals(1, home.getIntValue("isDefault"));
	}

	@Test
	public void deleteAfterConfirm() {
		StubServer.User user = loginAs("13900001305");
		addAddress(user, "张三", 1);
		EditAddressActivity screen = editScreen();
		screen.findViewById(R.id.delTv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定删除该收货地址吗？", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
		dialog.findViewById(R.id.btn_pos).performClick();
		waitFor(() -> "删除地址成功！".equals(customToast()));
		assertTrue(user.addresses.isEmpty());
		// Waiting for zero rows means the reloaded list holds only the header.
		addressScreen(new Intent(), 0);
	}

	@Test
	public void regionWithoutCountyIsRefused() {
		StubServer.User user = loginAs("13900001306");
		// Blanking the area leaves the region incomplete, which makes save refuse with the toast
		// below.
		addAddress(user, "张三", 1).put("area", "");
		EditAddressActivity screen = editScreen();
		screen.findViewById(R.id.saveTv).performClick();
		assertEquals("所在地区不为空或未设定", customToast());
	}

	@Test
	public void pullUpPagesWithoutRepeatsAndAReturnShowsTheFirstPage() throws Exception {
		StubServer.User user = loginAs("13900001307");
		for (int i = 0; i < 12; i++)
			addAddress(user, "收货人" + i, i == 0 ? 1 : 0);
		// Built without extras, so the screen lists in its default mode; the controller is kept so
		// the screen can be paused and resumed later.
		ActivityController<AddressManageActivity> c = Robolectric.buildActivity(AddressManageActivity.class).setup();
		AddressManageActivity screen = c.get();
		// Twelve addresses give 11 entries, the header plus a first page of ten; the pull-up then
		// brings the count to 13, all twelve addresses.
		waitFor(() -> list(screen).getAdapter().getCount() == 11);
		releasePullUp(screen.findViewById(R.id.listlv));
		waitFor(() -> list(screen).getAdapter().getCount() == 13);
		java.util.Set<String> names = new java.util.HashSet<>();
		for (int i = 1; i <= 12; i++)
			names.add(((Address) list(screen).getAdapter().getItem(i)).getReceiveName());
		// Twelve distinct names across positions 1 to 12 show that the second page added no row
		// twice.
		assertEquals(12, names.size());

		c.pause().resume();
		// Resuming reloads from the start, so the count falls back to the first page's 11.
		waitFor(() -> list(screen).getAdapter().getCount() == 11);
	}
}
