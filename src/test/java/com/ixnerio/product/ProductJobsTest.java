/*
 * Robolectric tests for ordering products: the catalogue leads into the template list or the photo
 * picker, then into the spec screen (`StyleChooseActivity`), whose next step makes an order on the
 * stub server and starts `OrderSubmitActivity`. Helpers store a located login user, wait for the
 * spec prices, tap "下一步", and build orders straight into `OrderStore` for the history screen.
 * Orders are checked both through the started intent's `OrderInfo` and through the server's order
 * list. Static flags on `TemplateActivity` carry over between tests, so the test that depends on
 * them resets them itself.
 */
package com.ixnerio.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.activity.ChooseCityActivity;
import com.ixnerio.activity.EntityProductActivity;
import com.ixnerio.activity.ImportPicFromPhoneActivity;
import com.ixnerio.activity.MyHistoryMakActivity;
import com.ixnerio.activity.MyOrderActivity;
import com.ixnerio.activity.OrderSubmitActivity;
import com.ixnerio.activity.StyleChooseActivity;
import com.ixnerio.activity.TemplateActivity;
import com.ixnerio.activity.TemplateMakerActivity;
import com.ixnerio.cityutil.CityModel;
import com.ixnerio.pojo.OrderInfo;
import com.ixnerio.pojo.UserInfo;
import com.ixnerio.stub.OrderApi;
import com.ixnerio.stub.OrderStore;
import com.ixnerio.stub.ProductApi;
import com.ixnerio.stub.StubServer;
import com.ixnerio.template.TemplTestBase;
import com.ixnerio.utils.LoadingDialog;
import com.ixnerio.views.flowview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The product catalogue, template products, picture books, specs, cities and the production history. */
public class ProductJobsTest extends TemplTestBase {

	/** Logs in a user located in Hangzhou, as MainActivity's location leaves it. */
	private static StubServer.User locatedUser(String phone) {
		// The location is written to the stored login user, so the city chooser shows 杭州市 as the
		// located city.
		StubServer.User u = loginAs(phone);
		UserInfo info = MyApplication.getInstance().readLoginUser();
		info.setLocationProvince("浙江省");
		info.setLocationCity("杭州市");
		info.setLocationLng(120.15);
		info.setLocationLat(30.28);
		MyApplication.getInstance().saveUserInfo(info);
		return u;
	}

	private static StyleChooseActivity specs(Intent intent) {
		StyleChooseActivity screen = Robolectric.buildActivity(StyleChooseActivity.class, intent).setup().get();
		// The spec screen counts as loaded once the delivery button shows its text, which comes
		// with the prices.
		waitFor(() -> text(screen, R.id.labelrecBtn).startsWith("送货上门"));
		return screen;
	}

	/** Taps "下一步" and answers the order the server made, as OrderSubmitActivity gets it. */
	private static Intent order(StyleChooseActivity screen) {
		// The next-step tap both makes the order on the server and starts the submit screen; the
		// intent is returned for its `orderInfo` and type extras.
		screen.findViewById(R.id.goreadyTv).performClick();
		Intent next = nextStarted(screen);
		assertEquals(OrderSubmitActivity.class.getName(), started(next));
		return next;
	}

	private static List<Integer> pictureIds(JSONObject order) {
		List<Integer> ids = new ArrayList<>();
		// The ids keep the order of the `pictures` array, so comparisons also check the order of
		// the pictures.
		for (Object p : order.getJSONArray("pictures"))
			ids.add(((JSONObject) p).getInteger("id"));
		return ids;
	}

	private static JSONObject last(List<JSONObject> list) {
		// Throws on an empty list; callers use it only after an order has been made.
		return list.get(list.size() - 1);
	}

	@Test
	public void catalogueShowsTheHintThreeTimesPagesAndStartsTheFlowOfEachProduct() {
		loginAs("13700200001");
		EntityProductActivity screen = null;
		// The hint is shown on visits 1 to 3 and hidden on visits 4 and 5, so the count must
		// persist across separate activity instances.
		for (int i = 1; i <= 5; i++) {
			screen = Robolectric.buildActivity(EntityProductActivity.class).setup().get();
			assertEquals("hint on visit " + i, i <= 3, shown(screen.getWindow().getDecorView(), R.id.emtity_product_rl_notify));
		}
		EntityProductActivity catalogue = screen;
		View list = catalogue.findViewById(R.id.listlv);
		// The first page holds 10 products; pulling up loads the other 2, so row 11 is the last
		// one.
		waitFor(() -> rows(list) == 10);
		assertEquals("成长台历", text(row(list, 0), R.id.nameTv));
		assertEquals("制作台历 1张起步", text(row(list, 0), R.id.makeTv));
		assertEquals("29.00", text(row(list, 0), R.id.minMoneyTv));
		pullUp(list);
		waitFor(() -> rows(list) == 12);
		assertEquals("相片冲印", text(row(list, 11), R.id.nameTv));

		// Row 0 is a template product: it opens the template list with its page limits.
		tapRow(list, 0);
		Intent templates = nextStarted(catalogue);
		assertEquals(TemplateActivity.class.getName(), started(templates));
		assertEquals(201, templates.getIntExtra("productId", -1));
		assertEquals(1, templates.getIntExtra("minPage", -1));
		assertEquals(3, templates.getIntExtra("maxPage", -1));
		// Row 1 is a picture book: it goes to the phone picker with a minimum count and the
		// `isPicBook` flag.
		tapRow(list, 1);
		Intent photos = nextStarted(catalogue);
		assertEquals(ImportPicFromPhoneActivity.class.getName(), started(photos));
		assertEquals(202, photos.getIntExtra("productId", -1));
		assertEquals(2, photos.getIntExtra("minPage", -1));
		assertEquals(30, photos.getIntExtra("picNumber", -1));
		assertTrue(photos.getBooleanExtra("isPicBook", false));
	}

	@Test
	public void templateProductTakesMyDesignsThenSpecQuantityAndDeliveryMakeTheOrder() {
		StubServer.User u = locatedUser("13700200002");
		// The array has 6 slots so that t[1] to t[5] match the file names; slot 0 is unused.
		JSONObject[] t = new JSONObject[6];
		for (int i = 1; i <= 4; i++)
			t[i] = design(u, "t" + i + ".jpg");
		ActivityController<TemplateActivity> controller = Robolectric.buildActivity(TemplateActivity.class,
				new Intent().putExtra("productId", 201).putExtra("minPage", 1).putExtra("maxPage", 3)).setup();
		TemplateActivity screen = controller.get();
		XListView lv = (XListView) screen.findViewById(R.id.list);
		// Five cells: the new-design cell plus the four designs.
		waitFor(() -> cells(lv) == 5);
		screen.findViewById(R.id.ready).performClick();
		assertEquals("你最少要选1张", customToast());

		// A design just made in the template flow comes back selected.
		controller.pause();
		t[5] = design(u, "t5.jpg");
		TemplateActivity.isMyNewsAdd = true;
		controller.resume();
		waitFor(() -> cells(lv) == 6);
		screen.findViewById(R.id.ready).performClick();
		// Only the just-made design is selected, so its id alone is passed on.
		assertEquals(t[5].getString("id"), nextStarted(screen).getStringExtra("ids"));

		// Cell 0 makes a new design; cells 1.. are t5, t4, t3, t2, t1.
		cell(lv, 2).findViewById(R.id.checkImg).performClick();
		cell(lv, 3).findViewById(R.id.checkImg).performClick();
		cell(lv, 4).findViewById(R.id.checkImg).performClick();
		assertEquals("你最多只能选3张", customToast());
		screen.findViewById(R.id.ready).performClick();
		Intent next = nextStarted(screen);
		assertEquals(StyleChooseActivity.class.getName(), started(next));
		assertEquals(3, next.getIntExtra("picnum", -1));

		StyleChooseActivity style = specs(next);
		assertEquals("已选照片3张", text(style, R.id.remarkTv));
		assertEquals("尺寸", text(style, R.id.firstname));
		assertEquals("纸张", text(style, R.id.secondname));
		assertEquals("影楼自取 ￥39.00", text(style, R.id.labelstudioBtn));
		assertEquals("送货上门 ￥49.00", text(style, R.id.labelrecBtn));
		GridView first = (GridView) style.findViewById(R.id.firstlabelgv);
		GridView second = (GridView) style.findViewById(R.id.secondlabelgv);
		// Picking item 1 in both spec grids changes the studio price from 39.00 to 32.00.
		first.performItemClick(null, 1, 0);
		second.performItemClick(null, 1, 0);
		assertEquals("影楼自取 ￥32.00", text(style, R.id.labelstudioBtn));
		// The plus button raises the quantity from 1 to 2.
		style.findViewById(R.id.addImg).performClick();
		assertEquals("2", text(style, R.id.numberEdit));
		style.findViewById(R.id.labelstudioBtn).performClick();

		Intent submit = order(style);
		OrderInfo info = (OrderInfo) submit.getSerializableExtra("orderInfo");
		assertEquals(0, submit.getIntExtra("type", -1));
		assertEquals("A5 哑光纸", info.getSizePriceName());
		assertEquals(2, info.getSum());
		assertEquals(32.0, info.getPrice(), 0.001);
		assertEquals(69.0, info.getTotalPrice(), 0.001);
		assertEquals(2, info.getAddrList().size());
		assertEquals("阳光宝贝摄影", info.getAddrList().get(0).getName());
		List<JSONObject> orders = OrderStore.orders(server, u);
		assertEquals(1, orders.size());
		assertEquals(info.getId(), orders.get(0).getIntValue("id"));
		// The server order's pictures are t5, t4, t3, the three that were selected.
		assertEquals(Arrays.asList(t[5].getInteger("id"), t[4].getInteger("id"), t[3].getInteger("id")), pictureIds(orders.get(0)));
	}

	@Test
	public void pictureBookUploadsThePhonePhotosAndOrdersThem() throws Exception {
		StubServer.User u = locatedUser("13700200003");
		// One landscape and one portrait photo, so that both orientations get uploaded.
		photo("k1.png", 40, 30);
		photo("k2.png", 30, 40);
		ImportPicFromPhoneActivity picker = Robolectric.buildActivity(ImportPicFromPhoneActivity.class, new Intent()
				.putExtra("picNumber", 30).putExtra("minPage", 2).putExtra("productId", 202).putExtra("isPicBook", true)).setup().get();
		List<View> selects = selectButtons(picker, 2);
		// With one photo picked, the minimum of 2 blocks the next step; picking the second lets it
		// through.
		selects.get(0).performClick();
		picker.findViewById(R.id.bt_import_pic_selected_photo).performClick();
		assertEquals("该产品起始数量为2", customToast());
		selects.get(1).performClick();
		picker.findViewById(R.id.bt_import_pic_selected_photo).performClick();
		Intent next = nextStarted(picker);
		assertEquals(StyleChooseActivity.class.getName(), started(next));

		StyleChooseActivity style = specs(next);
		// This product hides the second spec group.
		assertFalse(shown(style.getWindow().getDecorView(), R.id.secondSpec));
		Intent submit = order(style);
		OrderInfo info = (OrderInfo) submit.getSerializableExtra("orderInfo");
		assertEquals(88.0, info.getTotalPrice(), 0.001);
		List<JSONObject> photos = ProductApi.photos(server, u);
		assertEquals(2, photos.size());
		// The order's pictures are the uploaded photos' server ids, in upload order.
		assertEquals(Arrays.asList(photos.get(0).getInteger("id"), photos.get(1).getInteger("id")),
				pictureIds(last(OrderStore.orders(server, u))));
		// The loading dialog is cleared after a successful upload and order.
		assertNull(LoadingDialog.pdDialog);
	}

	@Test
	public void aPictureBookUploadTheServerRefusesClosesTheLoadingDialog() throws Exception {
		StubServer.User u = locatedUser("13700200004");
		File big = new File(photo("big.png", 4, 4));
		// The file is grown to one byte over `StubServer.MAX_UPLOAD`, so the server refuses the
		// upload.
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			f.setLength(StubServer.MAX_UPLOAD + 1);
		}
		// The same oversized file is passed twice to meet `picnum` 2 for the picture book.
		StyleChooseActivity style = specs(new Intent().putExtra("isPicBook", true).putExtra("productId", 202)
				.putExtra("picnum", 2).putStringArrayListExtra("pics", new ArrayList<>(Arrays.asList(big.getPath(), big.getPath()))));
		style.findViewById(R.id.goreadyTv).performClick();
		// The dialog shows while uploading, is cleared once the upload is refused, and no order is
		// made.
		assertTrue(LoadingDialog.pdDialog.isShowing());
		waitFor(() -> LoadingDialog.pdDialog == null);
		assertTrue(OrderStore.orders(server, u).isEmpty());
	}

	@Test
	public void emptiedQuantityResetsToOneAndTheDefaultsMakeTheOrder() {
		StubServer.User u = locatedUser("13700200005");
		JSONObject d = design(u, "s1.jpg");
		StyleChooseActivity style = specs(new Intent().putExtra("productId", 203)
				.putExtra("ids", d.getString("id")).putExtra("picnum", 1));
		EditText number = (EditText) style.findViewById(R.id.numberEdit);
		// Emptying the quantity resets it to 1 with a toast.
		number.setText("");
		assertEquals("选择数量最少为1", customToast());
		assertEquals("1", number.getText().toString());
		// Minus at 1 keeps the quantity at 1.
		style.findViewById(R.id.subImg).performClick();
		assertEquals("1", number.getText().toString());

		Intent submit = order(style);
		assertEquals(1, submit.getIntExtra("type", -1));
		OrderInfo info = (OrderInfo) submit.getSerializableExtra("orderInfo");
		assertEquals("6寸", info.getSizePriceName());
		assertEquals(63.0, info.getTotalPrice(), 0.001);
		JSONObject order = last(OrderStore.orders(server, u));
		// With no grid tapped, the order carries the default spec ids: first 7 and second 0.
		assertEquals(7, order.getIntValue("specParamFirstId"));
		assertEquals(0, order.getIntValue("specParamSecondId"));

		// Once finished, its after-sale call dials the number that the server gave the order.
		OrderApi.setState(order, 8);
		MyOrderActivity orders = open(MyOrderActivity.class, new Intent());
		waitFor(() -> rows(orders.findViewById(R.id.listlv)) == 1);
		row(orders.findViewById(R.id.listlv), 0).findViewById(R.id.item_order_tv_after_sale_phone).performClick();
		Intent call = shadowOf(orders).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://" + server.catalog.getString("servicePhone"), call.getDataString());
	}

	@Test
	@Config(qualifiers = "w360dp-h480dp")
	public void cityListIsSortedWithASideBarAndTheChosenCityGoesToTheSpecScreen() {
		StubServer.User u = locatedUser("13700200006");
		JSONObject d = design(u, "c1.jpg");
		StyleChooseActivity style = specs(new Intent().putExtra("productId", 203)
				.putExtra("ids", d.getString("id")).putExtra("picnum", 1));
		style.findViewById(R.id.floorChoose).performClick();
		Intent pick = nextStarted(style);
		assertEquals(ChooseCityActivity.class.getName(), started(pick));

		ChooseCityActivity cities = Robolectric.buildActivity(ChooseCityActivity.class, pick).setup().get();
		assertEquals("杭州市", text(cities, R.id.locationCityTv));
		ListView list = (ListView) cities.findViewById(R.id.cityList);
		// Fifteen cities, ordered by their pinyin spelling.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < 15; i++)
			names.add(((CityModel) list.getAdapter().getItem(i)).getName());
		assertEquals(Arrays.asList("北京市", "成都市", "福州市", "广州市", "杭州市", "合肥市", "南京市", "青岛市", "上海市",
				"深圳市", "苏州市", "天津市", "武汉市", "西安市", "郑州市"), names);

		View bar = cities.findViewById(R.id.citys_bladeview);
		// Splits the bar into 27 equal slots and touches the middle of the 19th, where "S" is
		// expected.
		float y = bar.getHeight() * 18.5f / 27;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("S", text(cities, R.id.dialog));
		assertTrue(shown(cities.getWindow().getDecorView(), R.id.dialog));
		shadowOf(Looper.getMainLooper()).idle();
		// Index 8 is 上海市, the first city under S, so the list scrolls there.
		assertEquals(8, list.getFirstVisiblePosition());
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, y, 0));
		assertFalse(shown(cities.getWindow().getDecorView(), R.id.dialog));

		// Item 9 is 深圳市.
		list.performItemClick(null, 9, 0);
		cities.findViewById(R.id.completeBtn).performClick();
		assertTrue(cities.isFinishing());
		assertEquals(9, shadowOf(cities).getResultCode());
		Intent result = shadowOf(cities).getResultIntent();
		assertEquals("深圳市", result.getStringExtra("selectCity"));
		// The chooser's result is handed back to the spec screen, as the system would do on
		// return.
		shadowOf(style).receiveResult(pick, 9, result);
		assertEquals("深圳市", text(style, R.id.cityTv));

		OrderInfo info = (OrderInfo) order(style).getSerializableExtra("orderInfo");
		// With 深圳市 chosen the address list is empty, and the server order records that city.
		assertTrue(info.getAddrList().isEmpty());
		assertEquals("深圳市", last(OrderStore.orders(server, u)).getString("city"));
	}

	/** An order of the user as the spec screen makes it. */
	private static JSONObject madeOrder(StubServer.User u, int productId, int makeType, String... pics) {
		// Builds the order JSON straight into the user's `OrderStore` list. Each picture takes a
		// fresh server id and a URL under `/files/`; the product name follows the product id.
		JSONObject o = new JSONObject();
		int id = server.nextId();
		o.put("id", id);
		o.put("productId", productId);
		o.put("productName", productId == 202 ? "宝宝画册" : "成长台历");
		o.put("productPic", "");
		o.put("makeType", makeType);
		o.put("type", 1);
		o.put("sum", 1);
		o.put("totalPrice", new java.math.BigDecimal("54.00"));
		o.put("createTime", "2026-12-01 10:00:00");
		JSONArray pictures = new JSONArray();
		for (String p : pics) {
			JSONObject pic = new JSONObject();
			pic.put("id", server.nextId());
			pic.put("pic", server.baseUrl() + "/files/" + p);
			pictures.add(pic);
		}
		o.put("pictures", pictures);
		OrderApi.setState(o, 1);
		OrderStore.orders(server, u).add(o);
		return o;
	}

	@Test
	public void historyPagesMyOrdersAndMakesAgainOrShowsTheirPictures() {
		StubServer.User u = locatedUser("13700200007");
		// With no orders, the history screen shows its empty view.
		MyHistoryMakActivity empty = Robolectric.buildActivity(MyHistoryMakActivity.class).setup().get();
		waitFor(() -> shown(empty.getWindow().getDecorView(), R.id.my_history_tv_empty));

		// Eleven orders plus the picture book make 12; the book, added last, is the newest and
		// heads the list.
		for (int i = 1; i <= 11; i++)
			madeOrder(u, 201, 0, "h" + i + ".jpg");
		JSONObject book = madeOrder(u, 202, 1, "b1.jpg", "b2.jpg");
		MyHistoryMakActivity screen = Robolectric.buildActivity(MyHistoryMakActivity.class).setup().get();
		View list = screen.findViewById(R.id.listlv);
		waitFor(() -> rows(list) == 10);
		assertFalse(shown(screen.getWindow().getDecorView(), R.id.my_history_tv_empty));
		View newest = row(list, 0);
		assertEquals("宝宝画册", text(newest, R.id.nameTv));
		// The view label counts the book's two pictures.
		assertEquals("查看(2)", text(newest, R.id.makeTv));
		assertEquals("￥54.0", text(newest, R.id.moneyTv));
		assertEquals("待付款", text(newest, R.id.stateTv));
		pullUp(list);
		waitFor(() -> rows(list) == 12);

		// Making it again goes through the spec screen and adds a 13th order with the same
		// pictures as the book.
		newest.findViewById(R.id.makeAgainTv).performClick();
		Intent again = nextStarted(screen);
		assertEquals(StyleChooseActivity.class.getName(), started(again));
		StyleChooseActivity style = specs(again);
		assertEquals("注：所选模板生成图2张", text(style, R.id.remarkTv));
		OrderInfo info = (OrderInfo) order(style).getSerializableExtra("orderInfo");
		JSONObject made = last(OrderStore.orders(server, u));
		assertEquals(info.getId(), made.getIntValue("id"));
		assertEquals(13, OrderStore.orders(server, u).size());
		assertEquals(202, made.getIntValue("productId"));
		assertEquals(pictureIds(book), pictureIds(made));

		// Viewing opens the template maker for that order: it shows the two pictures and hides
		// editing.
		newest.findViewById(R.id.makeTv).performClick();
		Intent view = nextStarted(screen);
		assertEquals(TemplateMakerActivity.class.getName(), started(view));
		assertEquals(book.getIntValue("id"), view.getIntExtra("orderId", -1));
		TemplateMakerActivity pictures = Robolectric.buildActivity(TemplateMakerActivity.class, view).setup().get();
		waitFor(() -> cells((XListView) pictures.findViewById(R.id.list)) == 2);
		assertEquals("我的照片", text(pictures, R.id.temp_tv_title));
		assertFalse(shown(pictures.getWindow().getDecorView(), R.id.editTv));
	}

	@Test
	public void aDesignMadeAfterPagingComesBackFirstAndSelected() {
		StubServer.User u = locatedUser("13700200008");
		// Twelve designs: the first page shows the new-design cell plus 10 designs, and loading
		// more adds the last 2.
		for (int i = 1; i <= 12; i++)
			design(u, "m" + i + ".jpg");
		// `isMyNewsAdd` and `picIdList` are static, so they are reset here so that earlier tests
		// do not leak in.
		TemplateActivity.isMyNewsAdd = false;
		ActivityController<TemplateActivity> controller = Robolectric.buildActivity(TemplateActivity.class,
				new Intent().putExtra("productId", 201).putExtra("minPage", 1).putExtra("maxPage", 3)).setup();
		TemplateActivity screen = controller.get();
		TemplateActivity.picIdList.clear();
		XListView lv = (XListView) screen.findViewById(R.id.list);
		waitFor(() -> cells(lv) == 11);
		loadMore(lv);
		waitFor(() -> cells(lv) == 13);

		// The new design is the newest, so it heads the first page again, selected.
		controller.pause();
		JSONObject made = design(u, "m13.jpg");
		TemplateActivity.isMyNewsAdd = true;
		controller.resume();
		settleRequests();
		// Resuming reloads the first page only: 11 cells, with the new design heading the list.
		assertEquals(11, cells(lv));
		screen.findViewById(R.id.ready).performClick();
		assertEquals(made.getString("id"), nextStarted(screen).getStringExtra("ids"));
		// The screen is torn down at the end, unlike in the other tests.
		controller.pause().stop().destroy();
	}
}
