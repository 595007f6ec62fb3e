/*
 * Checks the main screen's growth tab against photos and upload records seeded on the stub server.
 * The month grid counts a year's photos by their originalTime, and the year picker switches which
 * year is counted. The records list shows the server's upload notes; when there are none, it shows
 * a header and two example pictures. Helpers build the server JSON, and monthCount reads a grid
 * cell's count text, returning null until the cell exists so that polling can keep trying.
 */
package com.ixnerio.main;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnerio.R;
import com.ixnerio.activity.GrownthSetActivity;
import com.ixnerio.activity.GrowthPicManagerActivity;
import com.ixnerio.activity.MainActivity;
import com.ixnerio.pojo.UploadRecordInfo;
import com.ixnerio.stub.StubServer;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.views.timepicker.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The growth tab: month counts of a year, the year picker, and the upload records. */
public class GrowthTabTest extends MainTestBase {

	/**
	 * noteId ties a photo to an upload record; the first test uses 0 while no records are seeded.
	 */
	private static JSONObject photo(int noteId, String originalTime) {
		JSONObject p = new JSONObject();
		p.put("id", server.nextId());
		p.put("noteId", noteId);
		p.put("originalTime", originalTime);
		p.put("saveName", "");
		return p;
	}

	/** An upload record of the server's, made on 2026-05-04 with {@code total} photos. */
	private static void addUploadNote(StubServer.User user, int id, int total) {
		JSONObject note = new JSONObject();
		note.put("id", id);
		note.put("createtime", "2026-05-04 09:30");
		note.put("total", total);
		user.uploadNotes.add(note);
	}

	private static String monthCount(GridView grid, int index) {
		View cell = grid.getChildAt(index);
		// A null cell means the grid has not yet laid out that month; returning null lets waitFor
		// keep polling instead of throwing.
		return cell == null ? null : ((TextView) cell.findViewById(R.id.item_frm_grow_up_refresh_grid_view_photo_num)).getText().toString();
	}

	@Test
	public void monthsOfChosenYearAndExamplePicturesWithoutRecords() {
		StubServer.User user = loginWithBaby("13900000201");
		user.photos.add(photo(0, "2023-03-05 10:00:00"));
		user.photos.add(photo(0, "2023-03-20 18:30:00"));
		// One photo in January of the current year makes cell 0 show a count of 1 before any year
		// is chosen; the count text carries a leading space.
		user.photos.add(photo(0, CommonTools.getCurrentYear() + "-01-02 08:00:00"));
		MainActivity main = openMain(new Intent());
		Fragment growth = openTab(main, 1);
		ListView records = (ListView) growth.getView().findViewById(R.id.frm_grow_up_refresh_lv);
		GridView grid = (GridView) growth.getView().findViewById(R.id.frm_grow_up_refresh_grid_view);
		waitFor(() -> " 1".equals(monthCount(grid, 0)));

		// no records: the header and the two example pictures
		waitFor(() -> records.getAdapter().getCount() == 3);
		UploadRecordInfo example = (UploadRecordInfo) records.getAdapter().getItem(1);
		assertTrue(example.isExample());
		// getPicResId returns a long, which is cast to a resource id for the name lookup.
		assertEquals("growth_example_pic_3", main.getResources().getResourceEntryName((int) example.getPicResId()));

		// the first tap shows the picker (the years came on resume); choose 2023
		settleRequests();
		TextView year = (TextView) growth.getView().findViewById(R.id.item_frm_groupup_refresh_lv_choose_year_btn);
		year.performClick();
		View decor = main.getWindow().getDecorView();
		((WheelView) decor.findViewById(R.id.year)).setCurrentItem(0);
		decor.findViewById(R.id.btnSubmit).performClick();
		// Advances the main looper by one second, so work it has scheduled within that time runs
		// before polling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Cell 2 is March: the two photos from March 2023 give a count of 2.
		waitFor(() -> " 2".equals(monthCount(grid, 2)));
		assertEquals("2023年 ", year.getText().toString());

		// January of 2023 has no photos, so tapping it only shows the toast.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("没有照片，请导入照片", customToast());
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent month = nextStarted(main);
		assertEquals(GrownthSetActivity.class.getName(), month.getComponent().getClassName());
		// The extras carry the year, and the month as the cell index plus one: index 2 gives month
		// 3.
		assertEquals(2023, month.getIntExtra("year", 0));
		assertEquals(3, month.getIntExtra("month", 0));
	}

	@Test
	public void uploadRecordsShowInsteadOfExamples() {
		StubServer.User user = loginWithBaby("13900000202");
		addUploadNote(user, 501, 3);
		user.photos.add(photo(501, "2026-05-01 12:00:00"));
		MainActivity main = openMain(new Intent());
		Fragment growth = openTab(main, 1);
		ListView records = (ListView) growth.getView().findViewById(R.id.frm_grow_up_refresh_lv);
		// One record plus the header makes 2 entries, with no example pictures.
		waitFor(() -> records.getAdapter().getCount() == 2);
		settle();
		View row = findText(records, "3张");
		// Climbs from the matched count text to the row root, so the date views and the click
		// belong to that record.
		while (row.getId() != R.id.rl_grow_up_main_root)
			row = (View) row.getParent();
		// The record's createtime is shown split into two views: year and month joined by a dot,
		// and the day on its own.
		assertEquals("2026.05", ((TextView) row.findViewById(R.id.item_frm_grow_up_refresh_lv_year)).getText().toString());
		assertEquals("04", ((TextView) row.findViewById(R.id.item_frm_grow_up_refresh_lv_day)).getText().toString());

		row.performClick();
		Intent open = nextStarted(main);
		assertEquals(GrowthPicManagerActivity.class.getName(), open.getComponent().getClassName());
		// The record id reaches the manager screen as a long extra.
		assertEquals(501L, open.getLongExtra("recordid", 0));
	}

	@Test
	public void recordsGoneFromTheServerLeaveTheTabWhenItResumes() {
		StubServer.User user = loginWithBaby("13900000203");
		addUploadNote(user, 502, 1);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		Fragment growth = openTab(c.get(), 1);
		ListView records = (ListView) growth.getView().findViewById(R.id.frm_grow_up_refresh_lv);
		waitFor(() -> records.getAdapter().getCount() == 2);
		settleRequests();

		// The server's notes are cleared after the first load; on resume the tab must reload and
		// drop the stale row.
		user.uploadNotes.clear();
		c.pause().resume();
		settleRequests();
		// the header and the two example pictures, and no old record
		assertEquals(3, records.getAdapter().getCount());
		assertTrue(((UploadRecordInfo) records.getAdapter().getItem(1)).isExample());
	}
}
