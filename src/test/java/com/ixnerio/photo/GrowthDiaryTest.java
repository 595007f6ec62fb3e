/*
 * Drives the growth diary's month screen and the photo manager of one day in Robolectric, against
 * the stub server that PhotoTestBase sets up. Each test logs in a user with a baby and seeds
 * uploaded photos with chosen taken times into user.photos. It then opens GrownthSetActivity for a
 * month through openMonth and waits for the day rows. Paging uses synthetic pull gestures, once
 * ImportPhotoTest.layout has given the list a real size. openFirstDay clicks the first day row,
 * builds the GrowthPicManagerActivity that the click started and waits for its grid. Assertions
 * check both the screens and the server's user record, which deletes change.
 */
package com.ixnerio.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.activity.GrownthSetActivity;
import com.ixnerio.activity.GrowthPicManagerActivity;
import com.ixnerio.views.pulltorefresh.PullToRefreshGridView;
import com.ixnerio.views.pulltorefresh.PullToRefreshListView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The growth diary by day, and the photo manager of a day. */
public class GrowthDiaryTest extends PhotoTestBase {

	@Test
	public void monthListsItsDaysAndPagesBothWays() {
		// Each test logs in with its own phone number.
		loginWithBaby("13800000821");
		// One photo at 10:00 on each of March's first 25 days.
		for (int d = 1; d <= 25; d++)
			seed(0, String.format("2016-03-%02d 10:00:00", d));
		// A second photo on the 10th makes that day count two.
		seed(0, "2016-03-10 18:00:00");
		// The two April days lie after the opened month, so only a pull from the start reaches
		// them.
		seed(0, "2016-04-01 10:00:00");
		seed(0, "2016-04-02 10:00:00");

		GrownthSetActivity set = openMonth(2016, 3);
		PullToRefreshListView ptr = set.findViewById(R.id.id_prl_grownth_set);
		ListView days = ptr.getRefreshableView();
		// The first page holds 20 days, newest first: row 0 is the 25th and row 19 is the 6th (25
		// - 19).
		waitFor(() -> rows(days) == 20);
		assertEquals("25", day(days, 0));
		assertEquals("06", day(days, 19));
		// Row 15 is day 25 - 15 = 10, the day with two photos.
		assertEquals("2张", row(days, 15).<TextView>findViewById(R.id.id_grown_set_page_num).getText().toString());

		// Pulling up loads the later rows, pulling down the days after this month.
		ImportPhotoTest.layout(set);
		// A pull from the end loads the last five days, 05 down to 01, at rows 20 to 24.
		pull(ptr, false);
		waitFor(() -> rows(days) == 25);
		assertEquals("05", day(days, 20));
		assertEquals("01", day(days, 24));
		// A pull from the start puts April's two days on top, giving 27 rows, so March's 25th
		// moves to row 2.
		pull(ptr, true);
		waitFor(() -> rows(days) == 27);
		assertEquals("2016.04", row(days, 0).<TextView>findViewById(R.id.id_grown_set_item_year).getText().toString());
		assertEquals("02", day(days, 0));
		assertEquals("25", day(days, 2));

		// The row builds a fresh view from the adapter; clicking its item layout is what starts
		// the manager.
		row(days, 0).findViewById(R.id.id_rl_item_grown_set).performClick();
		Intent open = shadowOf(set).getNextStartedActivity();
		assertEquals(GrowthPicManagerActivity.class.getName(), open.getComponent().getClassName());
		// The manager is started with "from" set to 2 and the day written with dots.
		assertEquals(2, open.getIntExtra("from", 0));
		assertEquals("2016.04.02", open.getStringExtra("recorddate"));
	}

	@Test
	public void managerPagesSelectsDeletesDownloadsAndShares() {
		loginWithBaby("13800000822");
		// Twenty-two photos on one day, minutes 00 to 21, so the month has a single day row.
		for (int i = 0; i < 22; i++)
			seed(0, String.format("2016-03-05 10:%02d:00", i));
		GrownthSetActivity set = openMonth(2016, 3);
		ListView days = set.<PullToRefreshListView>findViewById(R.id.id_prl_grownth_set).getRefreshableView();
		waitFor(() -> rows(days) == 1);
		// The manager's first page shows 20 photos; the pull from the end then loads the other 2.
		GrowthPicManagerActivity m = openFirstDay(set, days, 20);
		PullToRefreshGridView ptr = m.findViewById(R.id.growth_manager_photo_manager_gridview);
		GridView grid = ptr.getRefreshableView();
		ImportPhotoTest.layout(m);
		pull(ptr, false);
		waitFor(() -> grid.getAdapter().getCount() == 22);

		// The menu's manage entry turns on edit mode, where the photos are ticked.
		menu(m, R.id.menu_theme_details_manager_photo_lay);
		assertEquals(View.VISIBLE, m.findViewById(R.id.growth_manager_bottom_toolbar).getVisibility());
		// Ticks the first two cells of edit mode.
		tick(grid, 0);
		tick(grid, 1);
		// Index 21 is the last seeded photo (10:21), and its removal shows that grid position 0 is
		// the newest photo.
		String newest = user.photos.get(21).getString("id");
		m.findViewById(R.id.growth_manager_delete).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 20);
		assertEquals("删除成功", customToast());
		// The server's record lost both ticked photos: 22 - 2 = 20.
		assertEquals(20, user.photos.size());
		for (com.alibaba.fastjson.JSONObject p : user.photos)
			assertTrue(!p.getString("id").equals(newest));
		// The day list reloads.
		waitFor(() -> "20张".equals(row(days, 0).<TextView>findViewById(R.id.id_grown_set_page_num).getText().toString()));

		tick(grid, 0);
		tick(grid, 1);
		// Download queues one DownloadManager request for each ticked photo, two here.
		m.findViewById(R.id.growth_manager_download).performClick();
		DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(2, shadowOf(dm).getRequestCount());

		// Back leaves edit mode; the menu's share hands the server's url to the share popup.
		m.findViewById(R.id.id_ib_back).performClick();
		assertEquals(View.GONE, m.findViewById(R.id.growth_manager_bottom_toolbar).getVisibility());
		menu(m, R.id.menu_theme_details_share_lay);
		ShareAction shared = shareToWxFriend();
		assertEquals(SHARE_MEDIA.WEIXIN, shared.getPlatform());
		// The share URL is built from the server's base, the user's id and the day written with
		// dashes.
		assertEquals(server.baseUrl() + "/share/grouth?userId=" + user.id + "&day=2016-03-05", shared.getTargetUrl());
	}

	@Test
	public void aDeleteAfterPagingReloadsTheMonthFromItsFirstDay() {
		loginWithBaby("13800000823");
		// Twenty-five days, one photo each, so the first page of 20 leaves five more to load.
		for (int d = 1; d <= 25; d++)
			seed(0, String.format("2016-03-%02d 10:00:00", d));
		GrownthSetActivity set = openMonth(2016, 3);
		PullToRefreshListView ptr = set.findViewById(R.id.id_prl_grownth_set);
		ListView days = ptr.getRefreshableView();
		waitFor(() -> rows(days) == 20);
		ImportPhotoTest.layout(set);
		pull(ptr, false);
		waitFor(() -> rows(days) == 25);

		// Deleting the photo of the 25th in its manager reloads the list.
		GrowthPicManagerActivity m = openFirstDay(set, days, 1);
		GridView grid = photoGrid(m);
		menu(m, R.id.menu_theme_details_manager_photo_lay);
		tick(grid, 0);
		m.findViewById(R.id.growth_manager_delete).performClick();
		// The reload starts the month again at its first page: 20 rows from the 24th down to the
		// 5th (24 - 19).
		waitFor(() -> rows(days) == 20 && "24".equals(day(days, 0)));
		assertEquals("05", day(days, 19));
	}

	@Test
	public void anotherDownloadFinishingAfterAnEmptyDownloadTapLeavesTheManagerWorking() {
		loginWithBaby("13800000824");
		seed(0, "2016-03-05 10:00:00");
		GrownthSetActivity set = openMonth(2016, 3);
		ListView days = set.<PullToRefreshListView>findViewById(R.id.id_prl_grownth_set).getRefreshableView();
		waitFor(() -> rows(days) == 1);
		GrowthPicManagerActivity m = openFirstDay(set, days, 1);
		GridView grid = photoGrid(m);
		menu(m, R.id.menu_theme_details_manager_photo_lay);
		// Download with nothing ticked shows no progress dialog; a download of another screen then ends.
		m.findViewById(R.id.growth_manager_download).performClick();
		// Download id 7 is not one that this screen queued.
		m.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
		// Delivers the broadcast before the screen is used again.
		ShadowLooper.idleMainLooper();
		// Ticking and deleting the single photo must still empty the grid.
		tick(grid, 0);
		m.findViewById(R.id.growth_manager_delete).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 0);
	}

	/**
	 * Year and month go in as int extras; setup runs the activity through create, start and
	 * resume.
	 */
	static GrownthSetActivity openMonth(int year, int month) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrownthSetActivity.class);
		intent.putExtra("year", year);
		intent.putExtra("month", month);
		return Robolectric.buildActivity(GrownthSetActivity.class, intent).setup().get();
	}

	/** Opens the photo manager of the list's first day and waits for its photos. */
	static GrowthPicManagerActivity openFirstDay(GrownthSetActivity set, ListView days, int photos) {
		row(days, 0).findViewById(R.id.id_rl_item_grown_set).performClick();
		// Built from the captured intent, so the manager gets the extras that the day row put in.
		GrowthPicManagerActivity m = Robolectric.buildActivity(GrowthPicManagerActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		GridView grid = photoGrid(m);
		// The adapter stays null until the first load, so it is checked before its count.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == photos);
		return m;
	}

	static GridView photoGrid(GrowthPicManagerActivity m) {
		return m.<PullToRefreshGridView>findViewById(R.id.growth_manager_photo_manager_gridview).getRefreshableView();
	}

	/**
	 * Reads the day label of the row that the adapter builds at that position.
	 */
	static String day(ListView list, int position) {
		return row(list, position).<TextView>findViewById(R.id.id_grown_set_item_day).getText().toString();
	}

	/**
	 * Builds the cell fresh from the adapter, with no view to reuse, and clicks its check box.
	 */
	static void tick(GridView grid, int position) {
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.item_photo_manager_grid_view_check_box).performClick();
	}
}
