/*
 * Robolectric tests that push phone photos through the upload flow. Each test logs in with a baby,
 * places photos with capture times, and opens the picker from a theme, the growth tab or a ready
 * intent; `pickAll` then selects photos and the import button queues them for `UpPhotoService`.
 * Assertions read the stub server's records (upload notes, photos, theme album) and expect
 * `UpPhotoUtil`'s queue to be empty once the uploads finish. Call `wifi()` before the import click
 * to skip the mobile-network question, which a test without it has to answer.
 */
package com.ixnerio.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnerio.R;
import com.ixnerio.activity.ImportPicFromPhoneActivity;
import com.ixnerio.activity.MainActivity;
import com.ixnerio.activity.ThemeDetailsActivity;
import com.ixnerio.pojo.UpPhotoGroupInfo;
import com.ixnerio.pojo.UpPhotoInfo;
import com.ixnerio.pojo.UploadRecordInfo;
import com.ixnerio.service.UpPhotoService;
import com.ixnerio.stub.SubjectApi;
import com.ixnerio.utils.UpPhotoUtil;
import com.ixnerio.views.widget.DialogEnsureAndCancel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Instant;
import java.time.LocalDate;
import java.util.List;

/** Uploading picked photos into a theme or the growth diary, in the background, and resuming it. */
public class UploadPhotoTest extends PhotoTestBase {

	@Test
	public void uploadsIntoAThemeWithProgressOnItsDetails() throws Exception {
		loginWithBaby("13800000811");
		// The capture time given here is what the album reports as `originalCreateTime` at the end
		// of the test.
		photo("DCIM", "t1.png", "2016-03-05 10:00:00");
		photo("DCIM", "t2.png", "2016-03-05 11:00:00");
		// The theme is stored on the stub server first, so the details screen and the uploads can
		// find it; its id and type must match the group built below.
		JSONObject theme = new JSONObject();
		theme.put("id", "9001");
		theme.put("name", "第一次");
		theme.put("remark", "");
		theme.put("type", SubjectApi.MINE);
		SubjectApi.of(server).themesOf(user).add(theme);

		// The details screen reads this group from the extra "data", so its id and type repeat the
		// server theme's.
		UpPhotoGroupInfo group = new UpPhotoGroupInfo();
		group.setType(SubjectApi.MINE);
		group.setId("9001");
		group.setName("第一次");
		Bundle data = new Bundle();
		data.putSerializable("data", group);
		ThemeDetailsActivity details = Robolectric.buildActivity(ThemeDetailsActivity.class, new Intent().putExtras(data)).setup().get();
		// The add button starts the picker, and `pickAll` opens it with that started intent.
		details.findViewById(R.id.activity_recommend_theme_details_add_btn).performClick();
		ImportPicFromPhoneActivity picker = pickAll(shadowOf(details).getNextStartedActivity(), 2);
		// Wifi is set before the import click, so no confirmation dialog stands between the click
		// and the service.
		wifi();
		picker.findViewById(R.id.bt_import_pic_selected_photo).performClick();

		// The service opens the theme again for the progress, and closes the picker. It starts the
		// uploads in the same message, so the screen is built before the looper runs their answers.
		Intent back;
		// Each pass calls `runStartedService` and then runs at most one main-looper task. It stops
		// once the application records a started activity, and fails after 20 seconds.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (Instant end = Instant.now().plusSeconds(20); (back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null; ) {
			assertTrue("timed out", Instant.now().isBefore(end));
			runStartedService();
			// A zero next-task time is treated as an empty queue: sleeping 1 ms lets background
			// work go on instead of spinning.
			if (looper.getNextScheduledTaskTime().isZero())
				Thread.sleep(1);
			else
				looper.runOneTask();
		}
		ThemeDetailsActivity progress = Robolectric.buildActivity(ThemeDetailsActivity.class, back).setup().get();
		assertEquals(ThemeDetailsActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(picker.isFinishing());
		// The success toast is taken as the sign that both uploads have finished.
		waitRunning(() -> "上传成功".equals(customToast()));
		assertEquals(View.GONE, progress.findViewById(R.id.activity_recommend_theme_details_up_photo_progress_bar_lay).getVisibility());
		android.widget.GridView photos = progress.<com.ixnerio.views.pulltorefresh.PullToRefreshGridView>findViewById(
				R.id.activity_recommend_theme_details_photo_manager_gridview).getRefreshableView();
		// Two grid cells mean both photos came back in the theme's reloaded album.
		waitFor(() -> photos.getAdapter().getCount() == 2);

		// A batch makes a single upload note, whose total counts both photos.
		assertEquals(1, user.uploadNotes.size());
		assertEquals(2, user.uploadNotes.get(0).getIntValue("total"));
		List<JSONObject> album = SubjectApi.of(server).album(user, SubjectApi.MINE, "9001").photos;
		assertEquals(2, album.size());
		// Sets are compared because the album's order is not fixed by this test.
		assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("2016-03-05 10:00:00", "2016-03-05 11:00:00")),
				new java.util.HashSet<>(java.util.Arrays.asList(album.get(0).getString("originalCreateTime"), album.get(1).getString("originalCreateTime"))));
		assertTrue(UpPhotoUtil.getAllUpPhotoInfo().isEmpty());
	}

	@Test
	public void uploadsIntoTheGrowthDiaryFromTheGrowthTab() throws Exception {
		loginWithBaby("13800000812");
		// All three dates fall in January of the current year; the month grid's first cell is
		// expected to count them as " 3" below.
		int year = LocalDate.now().getYear();
		photo("DCIM", "g1.png", year + "-01-05 10:00:00");
		photo("DCIM", "g2.png", year + "-01-05 12:00:00");
		photo("DCIM", "g3.png", year + "-01-06 09:00:00");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment growth = openTab(main, 1);
		growth.getView().findViewById(R.id.item_frm_groupup_refresh_lv_import_photo).performClick();
		ImportPicFromPhoneActivity picker = pickAll(shadowOf(main).getNextStartedActivity(), 3);
		// On a mobile network the user is asked first.
		picker.findViewById(R.id.bt_import_pic_selected_photo).performClick();
		// Without `wifi()` the import asks first, and the newest dialog is that question.
		Dialog ask = ShadowDialog.getLatestDialog();
		clickText(ask.findViewById(android.R.id.content), "继续上传");

		waitRunning(() -> user.photos.size() == 3 && UpPhotoUtil.getAllUpPhotoInfo().isEmpty());
		assertEquals(2, user.uploadNotes.get(0).getIntValue("type"));
		assertTrue(user.photos.get(0).getString("fileName").endsWith(".png"));

		// The growth tab counts the photos in their month and lists the upload record.
		growth = openTab(Robolectric.buildActivity(MainActivity.class).setup().get(), 1);
		ListView notes = growth.getView().findViewById(R.id.frm_grow_up_refresh_lv);
		// The adapter is a `HeaderViewListAdapter`, and the record is looked up at position 1. Its
		// id must equal the note the server stored.
		waitFor(() -> notes.getAdapter().getCount() > 1 && ((HeaderViewListAdapter) notes.getAdapter()).getItem(1) instanceof UploadRecordInfo
				&& ((UploadRecordInfo) notes.getAdapter().getItem(1)).getId() == user.uploadNotes.get(0).getIntValue("id"));
		assertEquals(3, ((UploadRecordInfo) notes.getAdapter().getItem(1)).getPicCount());
		ViewGroup months = growth.getView().findViewById(R.id.frm_grow_up_refresh_grid_view);
		// The first month cell is rendered with `getView` and its count text is compared, leading
		// space included.
		waitFor(() -> " 3".equals(((TextView) ((android.widget.GridView) months).getAdapter().getView(0, null, months)
				.findViewById(R.id.item_frm_grow_up_refresh_grid_view_photo_num)).getText().toString()));
	}

	@Test
	public void queuedPhotosAreResumedOrMarkedNotUploadedAfterARestart() throws Exception {
		loginWithBaby("13800000813");
		photo("DCIM", "r1.png", "2016-03-05 10:00:00");
		photo("DCIM", "r2.png", "2016-03-05 11:00:00");
		ImportPicFromPhoneActivity picker = pickAll(ImportPhotoTest.growthAddIntent(), 2);
		// Compression is switched on here; the queued entries and the `.jpg` names checked later
		// both depend on it.
		picker.findViewById(R.id.tb_import_pic_compress).performClick();
		wifi();
		picker.findViewById(R.id.bt_import_pic_selected_photo).performClick();
		// The app stops before the system runs the service: the photos stay queued.
		waitFor(() -> UpPhotoUtil.getAllUpPhotoInfo().size() == 2);
		// Dropping the started services leaves nothing to take the two photos off the queue.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		for (UpPhotoInfo p : UpPhotoUtil.getAllUpPhotoInfo())
			assertTrue(p.isCompress());
		// The group id is kept to check its status after cancelling and the photos' `noteId` after
		// resuming.
		String groupId = UpPhotoUtil.getAllUpPhotoInfo().get(0).getGroupId();

		// The queue is not empty, so the new main screen offers to resume.
		Robolectric.buildActivity(MainActivity.class).setup();
		// Cancelling only marks the group as not uploaded. The photos stay queued, which is why
		// the next launch offers again.
		resumeDialog().findViewById(R.id.widget_dialog_ensure_and_cancel_cancel).performClick();
		assertEquals(UpPhotoGroupInfo.UploadStatus.notUpLoad, UpPhotoUtil.getUpPhotoGroupInfo(groupId).getUploadStatus());
		assertTrue(user.photos.isEmpty());

		Robolectric.buildActivity(MainActivity.class).setup();
		resumeDialog().findViewById(R.id.widget_dialog_ensure_and_cancel_ensure).performClick();
		waitRunning(() -> user.photos.size() == 2 && UpPhotoUtil.getAllUpPhotoInfo().isEmpty());
		// Resumed photos are posted under the group id of the original batch.
		assertEquals(groupId, user.photos.get(0).getString("noteId"));
		// 压缩 was on: the JPEG copies were posted, not the PNG originals.
		for (JSONObject p : user.photos)
			assertTrue(p.getString("fileName").endsWith(".jpg"));
	}

	@Test
	public void aBroadcastWithoutTheAppsPermissionQueuesAndOpensNothing() throws Exception {
		loginWithBaby("13800000814");
		// The group names `ThemeDetailsActivity` as the screen to open, so a handled broadcast
		// would show up as a started activity.
		UpPhotoInfo photo = new UpPhotoInfo();
		photo.setGroupId("8001");
		photo.setPath(photo("DCIM", "o1.png", "2016-03-05 10:00:00"));
		photo.setuPTime("2016-03-05 10:00:00");
		UpPhotoGroupInfo group = new UpPhotoGroupInfo();
		group.setGroupId("8001");
		group.setToActivity(ThemeDetailsActivity.class);
		group.getPhotoInfoList().add(photo);
		// The service is created and started first, so it is running when the broadcast is sent.
		Robolectric.buildService(UpPhotoService.class).create().startCommand(0, 1);

		// Sent by another app, which lacks the permission that the upload broadcasts carry.
		Application app = RuntimeEnvironment.getApplication();
		// Installing a package lets `createPackageContext` succeed, and the broadcast then comes
		// from a context other than the app's.
		android.content.pm.PackageInfo other = new android.content.pm.PackageInfo();
		other.packageName = "org.example.other";
		shadowOf(app.getPackageManager()).installPackage(other);
		app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("ADD_UP_PHOTO_INFO_ACTION").putExtra("ADD_UP_PHOTO_INFO_ACTION", group));
		// 100 idle passes with 10 ms sleeps give asynchronous handling about a second to show up
		// before the checks.
		for (int i = 0; i < 100; i++, Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(user.photos.isEmpty());
	}

	/** Opens the picker with the intent a screen started, and selects its first count photos. */
	static ImportPicFromPhoneActivity pickAll(Intent intent, int count) {
		// Opens the picker and waits for its day list. It then clicks the select button of grid
		// cells row by row until `count` photos are picked.
		// `ImportPicFromPhoneActivity.mSPathListSelected` is static, so earlier selections still
		// in it would make the final size check fail.
		ImportPicFromPhoneActivity picker = Robolectric.buildActivity(ImportPicFromPhoneActivity.class, intent).setup().get();
		ListView days = picker.findViewById(R.id.list_import_pic_list);
		waitFor(() -> days.getAdapter().getCount() > 0);
		// Rows and grid cells are only children after a layout pass; without it `getChildCount`
		// would find none.
		ImportPhotoTest.layout(picker);
		int picked = 0;
		for (int row = 0; row < days.getChildCount() && picked < count; row++) {
			ViewGroup grid = days.getChildAt(row).findViewById(R.id.gv_import_pic_listview_item);
			for (int i = 0; i < grid.getChildCount() && picked < count; i++, picked++)
				grid.getChildAt(i).findViewById(R.id.bt_import_pic_select).performClick();
		}
		assertEquals(count, ImportPicFromPhoneActivity.mSPathListSelected.size());
		return picker;
	}

	/** The main screen's offer to resume the uploads. */
	static Dialog resumeDialog() {
		Dialog offer = null;
		// Returns the last showing `DialogEnsureAndCancel` in the shown order, or null when none
		// is showing.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof DialogEnsureAndCancel && d.isShowing())
				offer = d;
		return offer;
	}

	static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the active network a connected wifi network, which the upload path checks before
		// asking the user.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	static void clickText(View root, String text) {
		// Walks the tree depth-first and clicks every `TextView` whose text matches, not just the
		// first one.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
			return;
		}
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				clickText(((ViewGroup) root).getChildAt(i), text);
	}
}
