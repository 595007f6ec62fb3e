/*
 * Robolectric tests of the message screens against the stub server. They cover MyPhotoActivity's
 * studio list, NewsNotifyActivity for one studio or for system messages, and the detail screens
 * these open. Several tests change the shared server.catalog JSON and restore it in finally
 * blocks, so later tests see the seeded data again. Lists are checked through their adapters,
 * where position 0 is an empty header. That is why counts are one more than the data rows, and why
 * item clicks use position data-row plus one.
 */
package com.ixnerio.news;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnerio.AppTestBase;
import com.ixnerio.R;
import com.ixnerio.activity.ImportPicFromPhoneActivity;
import com.ixnerio.activity.MyPhotoActivity;
import com.ixnerio.activity.NewsDetailActivity;
import com.ixnerio.activity.NewsNotifyActivity;
import com.ixnerio.activity.PhotoNewsDetailActivity;
import com.ixnerio.activity.ThemeDetailsActivity;
import com.ixnerio.pojo.BabyInfo;
import com.ixnerio.pojo.UpPhotoGroupInfo;
import com.ixnerio.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My studios, studio and system messages, and the message details, against the stub server. */
public class MessageJobsTest extends AppTestBase {

	/** The row view of data row i (the list's position 0 is its empty header). */
	private static View row(ListView lv, int i) {
		// With a null convertView, the adapter inflates and binds a new row, so rows that are not
		// on screen can still be read.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	/**
	 * Waits for the data rows plus the header; for example, rows 3 waits for an adapter count of
	 * 4.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent, int rows) {
		T screen = open(type, intent);
		waitFor(() -> list(screen).getAdapter().getCount() == rows + 1);
		return screen;
	}

	@Test
	public void myStudiosShowUnreadAndOpenTheirMessages() throws Exception {
		StubServer.User user = loginAs("13900001401");
		// readMessages is the server's set of read message ids. Marking 1012 read beforehand
		// lowers the unread count of the studio that owns it.
		user.readMessages.add(1012);
		// More studios than a page: the catalog's three, then nine more like the third.
		JSONArray studios = server.catalog.getJSONArray("studios");
		// A copy of the seeded entries, so the finally block can put the array back as it was.
		List<Object> seeded = new ArrayList<>(studios);
		for (int i = 0; i < 9; i++)
			studios.add(((JSONObject) studios.getJSONObject(2).clone()).fluentPut("id", 9100 + i));
		try {
			ActivityController<MyPhotoActivity> c = Robolectric.buildActivity(MyPhotoActivity.class).setup();
			MyPhotoActivity screen = c.get();
			waitFor(() -> list(screen).getAdapter().getCount() == 11);
			ListView lv = list(screen);
			assertEquals("11", text(row(lv, 0), R.id.newsNumTv));
			assertEquals("2", text(row(lv, 1), R.id.newsNumTv));
			// The clones copy the third studio, and a studio with nothing unread hides its count
			// view.
			assertEquals(View.GONE, row(lv, 2).findViewById(R.id.newsNumTv).getVisibility());
			assertEquals(View.GONE, screen.findViewById(R.id.my_photo_tv_empty).getVisibility());
			// Dragging past the bottom and releasing loads the second page.
			releasePullUp(screen.findViewById(R.id.listlv));
			waitFor(() -> lv.getAdapter().getCount() == 13);

			// Row 1 is the studio with id 2. Its message area opens NewsNotifyActivity in studio
			// mode for that id.
			row(lv, 1).findViewById(R.id.newsNotifyRe).performClick();
			Intent messages = started(screen, NewsNotifyActivity.class);
			assertTrue(messages.getBooleanExtra("isPhoto", false));
			assertEquals(2, messages.getIntExtra("studioId", -1));

			// Back from a message read there: the first page again, with the count as it is now.
			user.readMessages.add(1102);
			// Pause and resume reload the list after the server marks 1102 read, and row 1's count
			// drops from 2 to 1.
			c.pause().resume();
			waitFor(() -> "1".equals(text(row(lv, 1), R.id.newsNumTv)));
			// All requests must finish before the count is checked; otherwise the list might still
			// hold both pages. The reload shows only the first page, so the count is 10 rows plus
			// the header.
			settleRequests();
			assertEquals(11, lv.getAdapter().getCount());
		} finally {
			studios.clear();
			studios.addAll(seeded);
		}
	}

	/**
	 * Studio 1's messages load 10 at a time, newest first. Opening one shows its fields and has
	 * the server mark it read.
	 */
	@Test
	public void studioMessagesPageAndOpenDetail() throws Exception {
		StubServer.User user = loginAs("13900001402");
		ActivityController<NewsNotifyActivity> c = Robolectric.buildActivity(NewsNotifyActivity.class,
				new Intent().putExtra("isPhoto", true).putExtra("studioId", 1)).setup();
		NewsNotifyActivity screen = c.get();
		waitFor(() -> list(screen).getAdapter().getCount() == 11);
		assertEquals(View.VISIBLE, row(list(screen), 0).findViewById(R.id.redcircleTv).getVisibility());
		releasePullUp(screen.findViewById(R.id.listlv));
		waitFor(() -> list(screen).getAdapter().getCount() == 13);
		// Newest first means the 12th data row, after both pages, is the oldest message, "拍摄提醒 1".
		assertEquals("拍摄提醒 1", text(row(list(screen), 11), R.id.titletv));

		// Position 1 is the first data row, which is the newest message, "拍摄提醒 12".
		list(screen).performItemClick(null, 1, 1);
		Intent detail = started(screen, PhotoNewsDetailActivity.class);
		// The detail activity is built from the started intent so it loads the message the list
		// asked for.
		PhotoNewsDetailActivity shown = Robolectric.buildActivity(PhotoNewsDetailActivity.class, detail).setup().get();
		waitFor(() -> text(shown.getWindow().getDecorView(), R.id.tv_photo_new_detail).equals("拍摄提醒 12"));
		View d = shown.getWindow().getDecorView();
		assertEquals("阳光宝贝摄影", text(d, R.id.photo_news_detail_tv_name));
		assertEquals("2026-12-14 10:00", text(d, R.id.photo_news_detail_tv_time));
		assertEquals("您预约的第12次拍摄时间已确定，请按时到店。", text(d, R.id.photo_news_detail_tv_content));
		assertTrue(user.readMessages.contains(1012));

		// Back on the list: the first page again, with the opened message read.
		c.pause().resume();
		// Back on the list, the reload must show the opened message without its red circle and
		// drop the second page.
		waitFor(() -> row(list(screen), 0).findViewById(R.id.redcircleTv).getVisibility() == View.GONE);
		settleRequests();
		assertEquals(11, list(screen).getAdapter().getCount());
	}

	/**
	 * System messages, with 2001 read beforehand. Opening the nearby-studios message lists studios
	 * and marks 2002 read, and opening the new-theme message leads to the theme's detail or to
	 * importing photos into it.
	 */
	@Test
	public void systemMessagesShowStudiosOrTheme() {
		StubServer.User user = loginAs("13900001403");
		// a logged-in user has a main baby, which the photo picker's group names
		BabyInfo baby = new BabyInfo();
		baby.setId(1);
		setLoginBaby(baby);
		user.readMessages.add(2001);
		NewsNotifyActivity screen = open(NewsNotifyActivity.class, new Intent(), 3);
		ListView lv = list(screen);
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.redcircleTv).getVisibility());
		assertEquals(View.GONE, row(lv, 2).findViewById(R.id.redcircleTv).getVisibility());

		// 附近的影楼: a studio list
		lv.performItemClick(null, 2, 2);
		NewsDetailActivity studios = Robolectric.buildActivity(NewsDetailActivity.class, started(screen, NewsDetailActivity.class)).setup().get();
		ListView studioList = (ListView) studios.findViewById(R.id.listlv);
		// The adapter is set only after the answer arrives, so the wait checks for null before
		// counting the two studios.
		waitFor(() -> studioList.getAdapter() != null && studioList.getAdapter().getCount() == 2);
		// A studio-list message hides the theme block.
		assertEquals(View.GONE, studios.findViewById(R.id.themeLi).getVisibility());
		assertTrue(user.readMessages.contains(2002));

		// 新主题上线: a theme to open or fill
		lv.performItemClick(null, 1, 1);
		NewsDetailActivity theme = Robolectric.buildActivity(NewsDetailActivity.class, started(screen, NewsDetailActivity.class)).setup().get();
		waitFor(() -> text(theme.getWindow().getDecorView(), R.id.themetitleTv).equals("第一次微笑"));
		theme.findViewById(R.id.themepic).performClick();
		// Tapping the theme picture opens ThemeDetailsActivity with theme 9001.
		UpPhotoGroupInfo opened = (UpPhotoGroupInfo) started(theme, ThemeDetailsActivity.class).getSerializableExtra("data");
		assertEquals("9001", opened.getId());
		theme.findViewById(R.id.inputPicFromThemeBtn).performClick();
		UpPhotoGroupInfo fill = (UpPhotoGroupInfo) started(theme, ImportPicFromPhoneActivity.class).getSerializableExtra("data");
		assertEquals("9001", fill.getId());
		// The import screen gets the same theme and is told to go on to ThemeDetailsActivity
		// afterwards.
		assertEquals(ThemeDetailsActivity.class, fill.getToActivity());
	}

	@Test
	public void studioMessageWithoutPictureOpens() {
		loginAs("13900001404");
		// A message with a title, content and time but no picture field is appended to the second
		// studio. The finally block removes it again by dropping the last entry.
		JSONArray messages = server.catalog.getJSONArray("studios").getJSONObject(1).getJSONArray("messages");
		messages.add(new JSONObject().fluentPut("id", 1103).fluentPut("pushTitle", "到店提醒")
				.fluentPut("pushContent", "请带上宝宝的衣服。").fluentPut("createTime", "2026-12-15 09:00"));
		try {
			PhotoNewsDetailActivity shown = open(PhotoNewsDetailActivity.class,
					new Intent().putExtra("type", 1).putExtra("id", 1103));
			waitFor(() -> text(shown, R.id.photo_news_detail_tv_content).equals("请带上宝宝的衣服。"));
			// Letting the remaining requests finish means the title is read after every answer has
			// been handled, not just the first one.
			settleRequests();
			assertEquals("到店提醒", text(shown, R.id.tv_photo_new_detail));
		} finally {
			messages.remove(messages.size() - 1);
		}
	}
}
