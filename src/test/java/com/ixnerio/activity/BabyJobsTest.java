/*
 * Exercises the baby screens against babies held by the stub server: adding a first or a further
 * baby, the managed list with its main-baby tick, choosing the main baby, and editing one. Helpers
 * drive the date wheels in the birthday popup and the avatar flow through camera or gallery
 * results. The list is only used once its adapter holds the expected number of rows. Assertions
 * check both each baby's JSON on the server and the default baby and login user stored in the app.
 */
package com.ixnerio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnerio.AppTestBase;
import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.adapter.BabyManageAdapter;
import com.ixnerio.pojo.BabyInfo;
import com.ixnerio.stub.BabyApi;
import com.ixnerio.stub.StubServer;
import com.ixnerio.views.pickerview.lib.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add, list, choose and edit babies, with the avatar upload, against the stub server. */
public class BabyJobsTest extends AppTestBase {

	/**
	 * Stores a server baby as the app's default baby by round-tripping its JSON into BabyInfo.
	 */
	private static void storeMain(JSONObject baby) {
		MyApplication.getInstance().saveDefalutBaby(JSON.parseObject(baby.toJSONString(), BabyInfo.class));
	}

	/** Picks a date in the popup that the birthday row opens: month and day as shown (1-based). */
	private static void pickBirth(Activity screen, int month, int day) {
		screen.findViewById(R.id.birthRl).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((WheelView) popup.getContentView().findViewById(R.id.month)).setCurrentItem(month - 1);
		((WheelView) popup.getContentView().findViewById(R.id.day)).setCurrentItem(day - 1);
		// The wheels count from 0, so month 6 and day 10 select items 5 and 9. The year wheel
		// keeps the item it opened on.
		popup.getContentView().findViewById(R.id.btnSubmit).performClick();
	}

	/**
	 * Taps the head picture and cancels the camera, which leaves the screen as it was; then taps it
	 * again, chooses camera (0) or gallery (1), and answers with a small PNG.
	 */
	private static void chooseAvatar(Activity screen, int item) throws Exception {
		screen.findViewById(R.id.headIv).performClick();
		// Dialog item 0 is the camera. Its request is answered with RESULT_CANCELED and no data
		// before the real choice is made.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		screen.findViewById(R.id.headIv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		Intent answer = null;
		File png;
		// The camera (request 1001) names the file to write in EXTRA_OUTPUT and gets no data back,
		// so the PNG goes to that path. The gallery (request 1002) gets a temp file's URI back as
		// the result data.
		if (item == 0) {
			assertEquals(1001, asked.requestCode);
			png = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		} else {
			assertEquals(1002, asked.requestCode);
			png = File.createTempFile("gallery", ".png");
			answer = new Intent().setData(Uri.fromFile(png));
		}
		// A 60 by 40 all-black image is enough for the screen to decode and show.
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, answer);
		ImageView head = (ImageView) screen.findViewById(R.id.headIv);
		// The picture reaches the head view later. A BitmapDrawable there shows it has been
		// decoded and set.
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
	}

	private static BabyManageAdapter rows(BabyManageActivity screen) {
		// The adapter is wrapped when the list has header rows, so it is unwrapped to reach
		// BabyManageAdapter.
		return (BabyManageAdapter) unwrap(list(screen).getAdapter());
	}

	private static View row(BabyManageActivity screen, int i) {
		// Builds a fresh row from the adapter instead of reading the laid-out child, so the row
		// reflects the adapter's data at the moment of the call.
		return rows(screen).getView(i, null, list(screen));
	}

	private static ActivityController<BabyManageActivity> babyList(int rows) {
		ActivityController<BabyManageActivity> c = Robolectric.buildActivity(BabyManageActivity.class).setup();
		// The list loads from the server after setup, so the controller is returned only once the
		// adapter holds the expected count.
		waitFor(() -> rows(c.get()).getCount() == rows);
		return c;
	}

	@Test
	public void firstBabyIsSavedAsMainThenMainOpens() throws Exception {
		StubServer.User user = loginAs("13900000001");
		// Type 1 is the first-baby mode: it has its own title and button text, and its back button
		// is hidden.
		AddBabyActivity screen = Robolectric.buildActivity(AddBabyActivity.class, new Intent().putExtra("type", 1)).setup().get();
		assertEquals("完善宝宝信息", text(screen, R.id.titleTv));
		assertEquals("下一步", text(screen, R.id.addBabyTv));
		assertEquals(View.GONE, screen.findViewById(R.id.backReBtn).getVisibility());

		((EditText) screen.findViewById(R.id.nicknameEdit)).setText("小雨");
		screen.findViewById(R.id.femaleButton).performClick();
		pickBirth(screen, 6, 10);
		// Only month and day were picked, so 2015 is the year the wheel opened on.
		assertEquals("2015-06-10", text(screen, R.id.birthTv));
		chooseAvatar(screen, 0);
		screen.findViewById(R.id.addBabyTv).performClick();

		// Once the screen finishes, the server holds exactly one baby, marked main, whose pic
		// points under the server's files path.
		waitFor(screen::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, user.babies.size());
		JSONObject baby = user.babies.get(0);
		assertEquals("小雨", baby.getString("name"));
		assertEquals(1, baby.getIntValue("sex"));
		assertEquals("2015-06-10", baby.getString("allBirth"));
		assertEquals(1, baby.getIntValue("isMajor"));
		assertTrue(baby.getString("pic").startsWith(server.baseUrl() + "/files/"));
		assertEquals(baby.getIntValue("id"), MyApplication.getInstance().readBabyInfo().getId());
		assertEquals("小雨", MyApplication.getInstance().readLoginUser().getBabyInfo().getName());
	}

	@Test
	public void babyAddedFromTheListShowsOnReturn() {
		StubServer.User user = loginAs("13900000002");
		// The existing baby is stored as main first, so adding a second one must leave it as main.
		storeMain(BabyApi.addBaby(server, user, "大宝", "2014-03-05", 0, null));
		ActivityController<BabyManageActivity> list = babyList(1);

		list.get().findViewById(R.id.addbabyre).performClick();
		Intent add = shadowOf(list.get()).getNextStartedActivity();
		AddBabyActivity screen = Robolectric.buildActivity(AddBabyActivity.class, add).setup().get();
		((EditText) screen.findViewById(R.id.nicknameEdit)).setText("二宝");
		screen.findViewById(R.id.addBabyTv).performClick();
		waitFor(screen::isFinishing);
		assertEquals("添加宝宝成功！", customToast());
		// A baby added from the list is not made main (isMajor 0).
		assertEquals(0, user.babies.get(1).getIntValue("isMajor"));

		// Pausing and resuming the list makes it load again, which is how the new row appears.
		list.pause().resume();
		waitFor(() -> rows(list.get()).getCount() == 2);
		assertEquals("二宝", text(row(list.get(), 1), R.id.babyNameTv));
		assertEquals("大宝", MyApplication.getInstance().readBabyInfo().getName());
	}

	@Test
	public void tappedBabyBecomesMain() {
		StubServer.User user = loginAs("13900000003");
		JSONObject first = BabyApi.addBaby(server, user, "大宝", "2014-03-05", 0, null);
		JSONObject second = BabyApi.addBaby(server, user, "二宝", "2016-08-01", 1, null);
		storeMain(first);
		BabyManageActivity screen = babyList(2).get();
		// Only the row of the stored main baby shows the tick.
		assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.gouxuanImg).getVisibility());
		assertEquals(View.GONE, row(screen, 1).findViewById(R.id.gouxuanImg).getVisibility());
		assertEquals("2016-08-01", text(row(screen, 1), R.id.birthdayTv));

		// the list's first data row is position 1
		list(screen).performItemClick(row(screen, 1), 2, 0);
		// Tapping the second baby swaps the isMajor flags on the server, stores that baby as both
		// default and login baby, shows the switch toast and closes the list.
		waitFor(() -> "切换主宝宝成功！".equals(customToast()));
		assertEquals(1, second.getIntValue("isMajor"));
		assertEquals(0, first.getIntValue("isMajor"));
		assertEquals(second.getIntValue("id"), MyApplication.getInstance().readBabyInfo().getId());
		assertEquals("二宝", MyApplication.getInstance().readLoginUser().getBabyInfo().getName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void editedBabyChangesOnServerAndInList() throws Exception {
		StubServer.User user = loginAs("13900000004");
		JSONObject baby = BabyApi.addBaby(server, user, "大宝", "2014-03-05", 0, null);
		storeMain(baby);
		ActivityController<BabyManageActivity> list = babyList(1);
		row(list.get(), 0).findViewById(R.id.editRe).performClick();
		Intent edit = shadowOf(list.get()).getNextStartedActivity();
		BabyEditActivity screen = Robolectric.buildActivity(BabyEditActivity.class, edit).setup().get();
		assertEquals("大宝", text(screen, R.id.nameEdit));
		assertEquals("2014-03-05", text(screen, R.id.birthTv));

		((EditText) screen.findViewById(R.id.nameEdit)).setText("大宝贝");
		screen.findViewById(R.id.femaleButton).performClick();
		screen.findViewById(R.id.birthRl).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// For the stored birth year 2014, the year wheel must open at item 14. The popup is then
		// dismissed, and pickBirth opens it afresh and changes only month and day, giving
		// 2014-03-20.
		assertEquals(14, ((WheelView) popup.getContentView().findViewById(R.id.year)).getCurrentItem());
		popup.dismiss();
		pickBirth(screen, 3, 20);
		// Uses the gallery here, so the tests cover both avatar paths between them.
		chooseAvatar(screen, 1);
		screen.findViewById(R.id.finishTv).performClick();
		waitFor(screen::isFinishing);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("大宝贝", baby.getString("name"));
		assertEquals(1, baby.getIntValue("sex"));
		assertEquals("2014-03-20", baby.getString("allBirth"));
		assertTrue(baby.getString("pic").startsWith(server.baseUrl() + "/files/"));

		// Reloading the list brings a fresh server answer. The wait lasts until the edited name
		// shows.
		list.pause().resume();
		waitFor(() -> "大宝贝".equals(text(row(list.get(), 0), R.id.babyNameTv)));
		assertEquals("2014-03-20", text(row(list.get(), 0), R.id.birthdayTv));
	}

	@Test
	public void leavingTheListStoresTheMainBabyAsListed() {
		StubServer.User user = loginAs("13900000005");
		// Each baby gets a picture URL under the server's files path. The flags are then set by
		// hand so that the second baby is the only main one.
		BabyApi.addBaby(server, user, "大宝", "2014-03-05", 0, server.baseUrl() + "/files/a.png");
		JSONObject main = BabyApi.addBaby(server, user, "二宝", "2016-08-01", 1, server.baseUrl() + "/files/b.png");
		user.babies.get(0).put("isMajor", 0);
		main.put("isMajor", 1);
		storeMain(main);
		// Changing the server's copy after storing it leaves the stored default stale. Leaving the
		// list must then replace it with the name and picture the list loaded.
		main.put("pic", server.baseUrl() + "/files/b2.png");
		main.put("name", "小二");
		BabyManageActivity screen = babyList(2).get();

		ArrayList<View> back = new ArrayList<>();
		// The back control is found by its content description, not by an id.
		screen.getWindow().getDecorView().findViewsWithText(back, "返回", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		back.get(0).performClick();
		assertTrue(screen.isFinishing());
		// Both the default baby and the login user's baby now carry the list's values.
		assertEquals(server.baseUrl() + "/files/b2.png", MyApplication.getInstance().readBabyInfo().getPic());
		assertEquals("小二", MyApplication.getInstance().readBabyInfo().getName());
		assertEquals("小二", MyApplication.getInstance().readLoginUser().getBabyInfo().getName());
	}
}
