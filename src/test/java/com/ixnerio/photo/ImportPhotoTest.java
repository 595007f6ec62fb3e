/*
 * Drives the phone photo picker, ImportPicFromPhoneActivity, and its preview against PNG files
 * that PhotoTestBase writes and lists in the media store. Photos are filed under folders with
 * taken times; the picker groups them into day rows, newest day first, and a folder popup filters
 * them. The selection lives in the static mSPathListSelected list, which the preview also changes.
 * The picker's button shows the new count once the picker has been paused and resumed. layout
 * measures the window so that lists and grids create their rows as children, which dayText and the
 * grid lookups read.
 */
package com.ixnerio.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnerio.R;
import com.ixnerio.activity.GrownthSetActivity;
import com.ixnerio.activity.ImportPicFromPhoneActivity;
import com.ixnerio.activity.ImportPicPreviewActivity;
import com.ixnerio.views.InnerGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Picking the phone's photos: by day and folder, the limit of 30, the preview, no network. */
public class ImportPhotoTest extends PhotoTestBase {

	@Test
	public void picksPhotosByDayAndFolderUpTo30() throws Exception {
		loginWithBaby("13800000801");
		// Thirty-one photos in DCIM on one day, one more than the limit, plus one in Pictures on
		// the day before: two day rows.
		for (int i = 0; i < 31; i++)
			photo("DCIM", "a" + i + ".png", String.format("2016-03-05 10:%02d:00", i));
		photo("Pictures", "b.png", "2016-03-04 09:00:00");

		ActivityController<ImportPicFromPhoneActivity> c = openImport();
		ImportPicFromPhoneActivity a = c.get();
		ListView days = a.findViewById(R.id.list_import_pic_list);
		// Waits for the day rows, because the media listing loads after setup.
		waitFor(() -> days.getAdapter().getCount() == 2);
		layout(a);
		assertEquals("2016-03-05", dayText(days, 0));
		assertEquals("2016-03-04", dayText(days, 1));

		// The folder switcher lists all pictures, then each folder; picking one shows only its photos.
		a.findViewById(R.id.tb_top_dir_change).performClick();
		// The folder list lives in the newest popup window, not in the activity's views.
		ListView dirs = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_list_dirs);
		// One entry for all pictures plus two folders makes three.
		assertEquals(3, dirs.getAdapter().getCount());
		View row = dirs.getAdapter().getView(2, null, dirs);
		assertEquals("Pictures", ((TextView) row.findViewById(R.id.tv_select_dir_name)).getText().toString());
		// Position and id 2 select Pictures, which leaves only its one day.
		dirs.performItemClick(row, 2, 2);
		assertEquals(1, days.getAdapter().getCount());
		assertEquals("Pictures", ((ToggleButton) a.findViewById(R.id.tb_top_dir_change)).getText().toString());

		a.findViewById(R.id.tb_top_dir_change).performClick();
		// Entry 1 is DCIM, whose single day holds all 31 photos.
		dirs.performItemClick(dirs.getAdapter().getView(1, null, dirs), 1, 1);
		layout(a);
		ViewGroup grid = (InnerGridView) days.getChildAt(0).findViewById(R.id.gv_import_pic_listview_item);
		// After layout the day's grid has a child for each of the 31 photos.
		assertEquals(31, grid.getChildCount());
		// Selecting 30 reaches the limit, which the button shows as 30/30.
		for (int i = 0; i < 30; i++)
			grid.getChildAt(i).findViewById(R.id.bt_import_pic_select).performClick();
		Button ensure = a.findViewById(R.id.bt_import_pic_selected_photo);
		assertEquals("确定 30/30", ensure.getText().toString());
		// The 31st selection is refused with a toast, and the selection stays at 30.
		grid.getChildAt(30).findViewById(R.id.bt_import_pic_select).performClick();
		assertEquals("你最多选30张", customToast());
		assertEquals(30, ImportPicFromPhoneActivity.mSPathListSelected.size());

		// The preview pages through the selection; its toggle takes a photo out.
		a.findViewById(R.id.bt_import_pic_preview).performClick();
		Intent preview = shadowOf(a).getNextStartedActivity();
		assertEquals(ImportPicPreviewActivity.class.getName(), preview.getComponent().getClassName());
		// The preview is built from the intent the picker started; its title shows the first of
		// 30.
		ImportPicPreviewActivity p = Robolectric.buildActivity(ImportPicPreviewActivity.class, preview).setup().get();
		assertEquals("1/30", ((TextView) p.findViewById(R.id.id_tv_tittle)).getText().toString());
		ToggleButton select = p.findViewById(R.id.tb_preview_select);
		assertTrue(select.isChecked());
		// Unchecking takes the current photo out of the shared selection, leaving 29.
		select.performClick();
		assertEquals("已选择29/30张", ((TextView) p.findViewById(R.id.tv_preview_selected_num)).getText().toString());
		// Tapping the count closes the preview.
		p.findViewById(R.id.tv_preview_selected_num).performClick();
		assertTrue(p.isFinishing());
		// The picker shows 29 only after the pause and resume.
		c.pause().resume();
		assertEquals("确定 29/30", ensure.getText().toString());

		// Without a network nothing is sent.
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the confirm button refuse to send.
		shadowOf(cm).setActiveNetworkInfo(null);
		ensure.performClick();
		assertEquals("没有可用的网络", customToast());
		// No upload note reaches the server.
		assertTrue(user.uploadNotes.isEmpty());
	}

	@Test
	public void templatePreviewRefusesPastItsCount() throws Exception {
		loginWithBaby("13800000802");
		photo("DCIM", "t1.png", "2016-03-05 10:00:00");
		photo("DCIM", "t2.png", "2016-03-05 11:00:00");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportPicFromPhoneActivity.class);
		// A template pick caps the selection at picNumber, one photo here.
		intent.putExtra("isTemplete", true);
		intent.putExtra("picNumber", 1);
		ImportPicFromPhoneActivity a = Robolectric.buildActivity(ImportPicFromPhoneActivity.class, intent).setup().get();
		ListView days = a.findViewById(R.id.list_import_pic_list);
		waitFor(() -> days.getAdapter().getCount() == 1);
		layout(a);
		ViewGroup grid = days.getChildAt(0).findViewById(R.id.gv_import_pic_listview_item);
		grid.getChildAt(0).findViewById(R.id.bt_import_pic_select).performClick();

		// The second photo, opened in the preview while the template's one photo is chosen.
		grid.getChildAt(1).findViewById(R.id.iv_import_pic_photo).performClick();
		ImportPicPreviewActivity p = Robolectric.buildActivity(ImportPicPreviewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ToggleButton select = p.findViewById(R.id.tb_preview_select);
		// The second photo is not selected, so its toggle opens unchecked.
		assertFalse(select.isChecked());
		// Checking it would pass the cap of 1, so a toast refuses it and the toggle stays off.
		select.performClick();
		assertEquals("选择图片已经满了！", customToast());
		assertFalse(select.isChecked());
		assertEquals(1, ImportPicFromPhoneActivity.mSPathListSelected.size());
	}

	/** Opens the picker as the growth diary's add button does. */
	static ActivityController<ImportPicFromPhoneActivity> openImport() {
		// The controller is returned so that tests can pause and resume the picker.
		return Robolectric.buildActivity(ImportPicFromPhoneActivity.class, growthAddIntent()).setup();
	}

	/** What the growth diary's add button starts. */
	static Intent growthAddIntent() {
		// A diary screen built without extras; the add button's intent is captured but not run.
		GrownthSetActivity set = Robolectric.buildActivity(GrownthSetActivity.class).setup().get();
		set.findViewById(R.id.id_grown_set_add).performClick();
		return shadowOf(set).getNextStartedActivity();
	}

	static String dayText(ListView days, int row) {
		// getChildAt reads laid-out children, so layout must run first, and the row is a child
		// index.
		return ((TextView) days.getChildAt(row).findViewById(R.id.tv_import_pic_date)).getText().toString();
	}

	/** Lays the screen out, so that lists make their rows. */
	static void layout(Activity a) {
		View decor = a.getWindow().getDecorView();
		// Exact specs of 480 by 4000 pixels; the tall height gives lists room to create many rows
		// at once.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 4000);
	}
}
