/*
 * Robolectric tests of the main screen's theme tab, run against the stub server with the helpers
 * of MainTestBase and AppTestBase. Each test logs in a fresh phone number with a baby, opens
 * MainActivity and takes the theme fragment under tag "0". It waits until the list adapter holds
 * the expected row count, then lays the list out again so findText can reach the cells. Synthetic
 * touches, footer clicks and cell taps then drive refresh, paging and navigation. Assertions read
 * the cell texts, the guide dialogs shown and the intents the activity started.
 */
package com.ixnerio.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.activity.MainActivity;
import com.ixnerio.activity.ThemeDetailsActivity;
import com.ixnerio.activity.ThemeMyListActivity;
import com.ixnerio.pojo.UpPhotoGroupInfo;
import com.ixnerio.stub.StubServer;
import com.ixnerio.stub.SubjectApi;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.views.flowview.XListView;
import com.ixnerio.views.widget.guidepage.GuidePageThemeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The theme tab: "我的" and the recommended themes, paging, the first-run guide and taps. */
public class ThemeTabTest extends MainTestBase {

	/**
	 * The list is looked up in the fragment's view, so the activity must already be set up and the
	 * view created.
	 */
	private static XListView list(Fragment themes) {
		return (XListView) themes.getView().findViewById(R.id.fragment_theme_lv);
	}

	/** Rows of two themes each. */
	private static int rows(XListView list) {
		// The XListView wraps its adapter with header and footer views; unwrapping counts only
		// data rows. For example, "我的" plus ten themes is 11 cells at two per row, which gives 6
		// rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Runs what is due and lays the list out again, as the next frame would. */
	private static void settle(XListView list) {
		// Posted work runs first, then the list is measured EXACTLY at its current size and laid
		// out at its current bounds. This makes it bind child views from the adapter, which
		// findText needs because it only walks attached children.
		settle();
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	/** Taps the list cell that shows this text. */
	private static void tapCell(XListView list, String text) {
		// findText returns null when the text is not laid out, and then the loop throws. The loop
		// climbs parents until it reaches the cell layout item_theme_lv_lay, whose click the list
		// handles.
		View v = findText(list, text);
		while (v.getId() != R.id.item_theme_lv_lay)
			v = (View) v.getParent();
		v.performClick();
	}

	/**
	 * Counts only GuidePageThemeFragment among every dialog shown so far in the test, so a second
	 * showing of the guide would give 2.
	 */
	private static int guides() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof GuidePageThemeFragment)
				n++;
		return n;
	}

	/**
	 * A pull-down refresh must replace the rows rather than append them, and a footer click must
	 * load the next page.
	 */
	@Test
	public void showsMyRowAndThemesThenRefreshesAndLoadsMore() {
		StubServer.User user = loginWithBaby("13900000101");
		MainActivity main = openMain(new Intent());
		// Tag "0" is the theme tab's fragment.
		Fragment themes = main.getSupportFragmentManager().findFragmentByTag("0");
		XListView list = list(themes);
		// "我的" and the first 10 of the 11 asked for
		waitFor(() -> rows(list) == 6);
		settle(list);
		assertNotNull(findText(list, "我的"));
		// The theme cell's photo count sits in the parent of its name view. No photo has been
		// added yet, so it reads "0张".
		assertEquals("0张", ((TextView) ((View) findText(list, "第一次微笑").getParent())
				.findViewById(R.id.item_theme_lv_theme_img_num)).getText().toString());
		assertEquals(View.GONE, themes.getView().findViewById(R.id.loading_view).getVisibility());

		// a photo arrives in the theme; pulling down shows it
		SubjectApi.of(server).addPhoto(user, SubjectApi.SYSTEM, "9001", "", 0, 0);
		// A drag from y 100 to y 400 within 20 ms, with the finger lifted at the bottom, is the
		// pull that starts a refresh.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 400, 0));
		// Each poll lays the list out again so the refreshed count "1张" can appear among the
		// attached children.
		waitFor(() -> {
			settle(list);
			return findText(list, "1张") != null;
		});
		// Still 6 rows, which shows the refresh replaced the first page instead of adding it
		// again.
		assertEquals(6, rows(list));

		// the footer loads the other 4 seeded themes (the last row is selected: the footer takes none)
		list.setSelection(list.getCount() - 2);
		settle(list);
		((View) findText(list, main.getString(R.string.xlistview_footer_hint_normal)).getParent()).performClick();
		// The 4 further themes make 15 cells, and 15 at two per row rounds up to 8 rows.
		waitFor(() -> rows(list) == 8);
		// The selection is taken again so the new last row, holding "产检时光", is attached after the
		// layout.
		list.setSelection(list.getCount() - 2);
		settle(list);
		assertNotNull(findText(list, "产检时光"));
	}

	/**
	 * The guide appears on the first open. Cancelling it stores the isFirstStart flag, and a
	 * second open then adds no guide, so the total stays 1.
	 */
	@Test
	public void firstRunGuideShowsOnce() {
		loginWithBaby("13900000102");
		openMain(new Intent());
		waitFor(() -> guides() == 1);
		Dialog guide = ShadowDialog.getLatestDialog();
		guide.findViewById(R.id.widget_guide_page_theme_fragment_cancel).performClick();
		assertFalse(guide.isShowing());
		assertEquals("isHaveStarted", CommonTools.getDataFromSharedPreferences("isFirstStart"));

		MainActivity again = openMain(new Intent());
		XListView list = list(again.getSupportFragmentManager().findFragmentByTag("0"));
		// Waiting for the rows lets the second open get as far as the first one did before its
		// guide appeared, so the count is not checked too early.
		waitFor(() -> rows(list) == 6);
		settle(list);
		assertEquals(1, guides());
	}

	/**
	 * Tapping a theme cell opens ThemeDetailsActivity with that theme; tapping "我的" opens
	 * ThemeMyListActivity.
	 */
	@Test
	public void tapsOpenThemeDetailsAndMyThemes() {
		loginWithBaby("13900000103");
		MainActivity main = openMain(new Intent());
		XListView list = list(main.getSupportFragmentManager().findFragmentByTag("0"));
		waitFor(() -> rows(list) == 6);
		settle(list);

		tapCell(list, "第一次微笑");
		Intent details = nextStarted(main);
		assertEquals(ThemeDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The theme travels as a serialized UpPhotoGroupInfo under the key "data", with the id,
		// type and name of the seeded theme.
		UpPhotoGroupInfo data = (UpPhotoGroupInfo) details.getSerializableExtra("data");
		assertEquals("9001", data.getId());
		assertEquals(0, data.getType());
		assertEquals("第一次微笑", data.getName());

		tapCell(list, "我的");
		assertEquals(ThemeMyListActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}
}
