/*
 * Robolectric tests that drive the theme screens against the test server held in server. Each test
 * logs in its own phone number and seeds themes or photos through SubjectApi. It then opens a
 * screen and polls with waitFor until the asynchronous answers are shown. Finally it checks both
 * what the screen shows and what the server holds. The helpers read rows the way the adapters
 * build them, and a child screen's result is handed back with receiveResult after that screen
 * finishes, which mimics onActivityResult. One test adds entries to the shared catalog and removes
 * them again in a finally block, so later tests see it unchanged.
 */
package com.ixnerio.theme;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnerio.AppTestBase;
import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.activity.PhotoPreviewActivity;
import com.ixnerio.activity.ThemeCreateActivity;
import com.ixnerio.activity.ThemeDetailsActivity;
import com.ixnerio.activity.ThemeManagerActivity;
import com.ixnerio.activity.ThemeMyListActivity;
import com.ixnerio.activity.WebActivity;
import com.ixnerio.pojo.BabyInfo;
import com.ixnerio.pojo.DownloadImgInfo;
import com.ixnerio.pojo.UpPhotoGroupInfo;
import com.ixnerio.stub.SubjectApi;
import com.ixnerio.stub.StubServer;
import com.ixnerio.views.flowview.XListView;
import com.ixnerio.views.pulltorefresh.PullToRefreshGridView;
import com.ixnerio.views.pulltorefresh.PullToRefreshListView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Themes (albums): create, list, categories, details, edit, delete, photos and share. */
public class ThemeJobsTest extends AppTestBase {

	/** A logged-in user with a baby, as the theme screens expect. */
	private static StubServer.User login(String phone) {
		// The baby takes the user's id as its own id and gets a fixed name. setLoginBaby stores it
		// where the screens look for the current baby.
		StubServer.User user = loginAs(phone);
		BabyInfo baby = new BabyInfo();
		baby.setId(user.id);
		baby.setName("小宝");
		setLoginBaby(baby);
		return user;
	}

	private static SubjectApi themes() {
		return SubjectApi.of(server);
	}

	private static ThemeDetailsActivity details(int type, String id, String name) {
		return open(ThemeDetailsActivity.class, detailsIntent(type, id, name));
	}

	/**
	 * The group id is "g" plus the theme id, so theme "9001" gets group "g9001".
	 * failedUploadShowsHowFarItGot builds its broadcast with the same rule so the opened screen
	 * matches it.
	 */
	private static Intent detailsIntent(int type, String id, String name) {
		UpPhotoGroupInfo group = new UpPhotoGroupInfo();
		group.setType(type);
		group.setId(id);
		group.setName(name);
		group.setGroupId("g" + id);
		Bundle extras = new Bundle();
		extras.putSerializable("data", group);
		return new Intent().putExtras(extras);
	}

	/** The cells of a two-column XListView, built as the list builds them. */
	private static List<View> cells(XListView list) {
		// unwrap strips the header wrapper, so row 0 is the first data row. Each row is a
		// ViewGroup, and only its ViewGroup children count as cells. Ten themes in two columns
		// give five rows and ten cells, read left to right and then top to bottom.
		ListAdapter rows = unwrap(list.getAdapter());
		List<View> cells = new ArrayList<>();
		for (int r = 0; r < rows.getCount(); r++) {
			ViewGroup line = (ViewGroup) rows.getView(r, null, list);
			for (int c = 0; c < line.getChildCount(); c++)
				if (line.getChildAt(c) instanceof ViewGroup)
					cells.add(line.getChildAt(c));
		}
		return cells;
	}

	/** A text in the list's header rows. */
	private static String headerText(XListView list, int id) {
		// This adapter is deliberately not unwrapped, because the header rows sit at indexes 0 to
		// getHeadersCount()-1 of the wrapper itself. The first header that holds the id wins. A
		// null result makes the equals checks in the waitFor conditions false, so polling simply
		// continues until the header is filled.
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		for (int i = 0; i < rows.getHeadersCount(); i++) {
			View v = rows.getView(i, null, list).findViewById(id);
			if (v != null)
				return ((TextView) v).getText().toString();
		}
		return null;
	}

	/**
	 * Names come back in cell order, so index 0 is the top-left theme.
	 */
	private static List<String> themeNames(XListView list) {
		List<String> names = new ArrayList<>();
		for (View cell : cells(list))
			names.add(text(cell, R.id.item_theme_lv_theme_name));
		return names;
	}

	private static GridView photoGrid(Activity screen) {
		// getRefreshableView returns the GridView inside the pull-to-refresh wrapper, and that
		// inner grid holds the adapter.
		return ((PullToRefreshGridView) screen.findViewById(R.id.activity_recommend_theme_details_photo_manager_gridview)).getRefreshableView();
	}

	private static int photoCount(Activity screen) {
		// The adapter stays null until the first page arrives. Counting that as 0 lets waitFor
		// keep polling instead of failing on null.
		return photoGrid(screen).getAdapter() == null ? 0 : photoGrid(screen).getAdapter().getCount();
	}

	private static String photoUrl(String name) {
		// Photo addresses point at the server's own files path, so the download requests can later
		// be compared against them.
		return server.baseUrl() + "/files/" + name;
	}

	@Test
	public void createNeedsTitleThenMakesThemeAndOpensIt() {
		// Each test uses a distinct phone number, so the themes seeded in a test belong to that
		// account alone.
		StubServer.User user = login("13577770001");
		ThemeCreateActivity screen = open(ThemeCreateActivity.class, new Intent());
		assertEquals("新建主题", text(screen.getWindow().getDecorView(), R.id.id_tv_tittle));
		// Saving with an empty title only shows a toast, and the empty themes list on the server
		// proves nothing was created.
		screen.findViewById(R.id.id_tv_right).performClick();
		assertEquals("请输入标题", customToast());
		assertTrue(themes().themesOf(user).isEmpty());

		((EditText) screen.findViewById(R.id.activity_create_theme_name_edt)).setText("周岁照");
		((EditText) screen.findViewById(R.id.activity_create_theme_details_edt)).setText("一岁啦");
		screen.findViewById(R.id.id_tv_right).performClick();
		// Success shows up as a started ThemeDetailsActivity. The group it carries gives the id
		// used to fetch the server's copy of the new theme.
		UpPhotoGroupInfo opened = (UpPhotoGroupInfo) started(screen, ThemeDetailsActivity.class).getSerializableExtra("data");
		JSONObject made = themes().mine(user, opened.getId());
		assertEquals("一岁啦", made.getString("remark"));
		assertEquals("周岁照", opened.getName());
		assertEquals(SubjectApi.MINE, opened.getType());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void myThemesPageByPageAndOneDeletedInDetailsLeavesList() {
		StubServer.User user = login("13577770002");
		// The first page shows ten of the twelve themes, newest first, so 主题12 leads. After
		// onLoadMore, 主题1 is last at index 11.
		for (int i = 1; i <= 12; i++)
			themes().addTheme(user, "主题" + i, "备注" + i);
		ThemeMyListActivity screen = open(ThemeMyListActivity.class, new Intent());
		XListView list = (XListView) screen.findViewById(R.id.activity_my_theme_list_lv);
		waitFor(() -> themeNames(list).size() == 10);
		assertEquals("主题12", themeNames(list).get(0));
		screen.onLoadMore();
		waitFor(() -> themeNames(list).size() == 12);
		assertEquals("主题1", themeNames(list).get(11));

		// In newest-first order, index 7 holds 主题(12-7) = 主题5.
		cells(list).get(7).performClick();
		Intent open = started(screen, ThemeDetailsActivity.class);
		UpPhotoGroupInfo picked = (UpPhotoGroupInfo) open.getSerializableExtra("data");
		assertEquals("主题5", picked.getName());

		ThemeDetailsActivity detail = open(ThemeDetailsActivity.class, open);
		XListView photos = (XListView) detail.findViewById(R.id.activity_recommend_theme_details_lv);
		waitFor(() -> "备注5".equals(headerText(photos, R.id.activity_recommend_theme_details_describe_content)));
		// The delete item opens a confirm dialog, and clicking its ensure button sends the delete
		// request.
		menu(detail, R.id.menu_theme_details_delete_theme_lay);
		ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_ensure_and_cancel_ensure).performClick();
		waitFor(detail::isFinishing);
		assertNull(themes().mine(user, picked.getId()));
		// After the delete, the details screen finishes with result code 505.
		assertEquals(505, shadowOf(detail).getResultCode());
		assertEquals("删除成功", customToast());

		// With 505 the list drops the picked theme at once, with no reload awaited, so the count
		// goes from 12 to 11.
		shadowOf(screen).receiveResult(open, 505, shadowOf(detail).getResultIntent());
		assertFalse(themeNames(list).contains("主题5"));
		assertEquals(11, themeNames(list).size());
	}

	/**
	 * The pull-to-refresh list wraps its adapter, so unwrap is needed to reach the category rows.
	 */
	private static ListAdapter groups(ThemeManagerActivity screen) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.activity_theme_manager_theme_classify_lv)).getRefreshableView();
		return unwrap(list.getAdapter());
	}

	private static View group(ThemeManagerActivity screen, int row) {
		// Each call builds a fresh row view from the adapter's current state. After a click the
		// row must therefore be fetched again, as the test does with group(screen, 2).
		return groups(screen).getView(row, null, null);
	}

	/**
	 * Gives the number of theme tiles the group's grid currently shows.
	 */
	private static int shown(View group) {
		return ((GridView) group.findViewById(R.id.item_theme_classify_lv_theme_list)).getAdapter().getCount();
	}

	@Test
	public void categoriesListMineFirstExpandAndOpenTheme() {
		StubServer.User user = login("13577770003");
		themes().addTheme(user, "我的相册", "");
		ThemeManagerActivity screen = open(ThemeManagerActivity.class, new Intent());
		// The four groups are "我的" first, followed by the catalog categories. Row 2 is "成长第一次",
		// which starts collapsed to 3 tiles.
		waitFor(() -> groups(screen).getCount() == 4);
		assertEquals("我的", text(group(screen, 0), R.id.item_theme_classify_lv_classify_name));
		assertEquals(1, shown(group(screen, 0)));

		View firsts = group(screen, 2);
		assertEquals("成长第一次", text(firsts, R.id.item_theme_classify_lv_classify_name));
		assertEquals(3, shown(firsts));
		firsts.findViewById(R.id.item_theme_classify_lv_spread_btn).performClick();
		firsts = group(screen, 2);
		// The themes whose subjectTypeId is 102 are counted here. The assertion that there are
		// more than 3 makes sure that expanding the group really changes what is shown.
		int inCategory = 0;
		for (Object t : server.catalog.getJSONArray("systemThemes"))
			if (((JSONObject) t).getIntValue("subjectTypeId") == 102)
				inCategory++;
		assertTrue(inCategory > 3);
		assertEquals(inCategory, shown(firsts));

		GridView grid = (GridView) firsts.findViewById(R.id.item_theme_classify_lv_theme_list);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_theme_manager_theme_list_content_lay).performClick();
		UpPhotoGroupInfo opened = (UpPhotoGroupInfo) started(screen, ThemeDetailsActivity.class).getSerializableExtra("data");
		// The first tile opens system theme 9001, which carries type 0.
		assertEquals("9001", opened.getId());
		assertEquals(0, opened.getType());
	}

	@Test
	public void loadingMoreCategoriesKeepsMyThemesOnce() {
		StubServer.User user = login("13577770004");
		themes().addTheme(user, "我的相册", "");
		// These catalog arrays are shared server data. Everything added to them is removed in the
		// finally block below.
		JSONArray categories = server.catalog.getJSONArray("themeCategories");
		JSONArray systemThemes = server.catalog.getJSONArray("systemThemes");
		List<Object> added = new ArrayList<>();
		JSONObject late = new JSONObject();
		late.put("id", 9901);
		late.put("name", "late");
		late.put("remark", "");
		late.put("subjectTypeId", 208);
		try {
			// 8 more categories fill the first page; only the last one has a theme.
			for (int i = 201; i <= 208; i++) {
				JSONObject c = new JSONObject();
				c.put("id", i);
				c.put("name", "分类" + i);
				categories.add(c);
				added.add(c);
			}
			systemThemes.add(late);
			ThemeManagerActivity screen = open(ThemeManagerActivity.class, new Intent());
			// Even with the eight new categories added, the first page still yields four groups.
			waitFor(() -> groups(screen).getCount() == 4);
			screen.onPullUpToRefresh(null);
			// Pulling up loads the next page, where category 208 brings a fifth group. The "我的"
			// group must still show exactly one theme, not a second copy of it.
			waitFor(() -> groups(screen).getCount() == 5);
			assertEquals(1, shown(group(screen, 0)));
		} finally {
			categories.removeAll(added);
			systemThemes.remove(late);
		}
	}

	@Test
	public void detailsShowThemeKnowledgeAndPhotosPageByPage() {
		StubServer.User user = login("13577770005");
		// Twelve photos are added to system theme 9001 for this user, and the first page shows ten
		// of them.
		for (int i = 1; i <= 12; i++)
			themes().addPhoto(user, SubjectApi.SYSTEM, "9001", photoUrl("p" + i + ".jpg"), 400, 300);
		ThemeDetailsActivity screen = details(SubjectApi.SYSTEM, "9001", "第一次微笑");
		View root = screen.getWindow().getDecorView();
		waitFor(() -> photoCount(screen) == 10);
		assertEquals("第一次微笑", text(root, R.id.id_tv_tittle));
		XListView list = (XListView) screen.findViewById(R.id.activity_recommend_theme_details_lv);
		assertEquals("记录宝宝的第一次微笑", headerText(list, R.id.activity_recommend_theme_details_describe_content));

		View knowledge = cells(list).get(0);
		assertEquals("知识百科", text(knowledge, R.id.item_theme_detail_lv_knowledge_knowledge_name));
		assertEquals("怎样逗宝宝笑", text(knowledge, R.id.item_theme_detail_lv_knowledge_knowledge_content1));
		// The knowledge page's address comes in its own answer, which may follow the photos.
		waitFor(() -> !"".equals(ReflectionHelpers.getField(screen, "mKnowledgeDetailsUrl")));
		knowledge.findViewById(R.id.item_theme_detail_lv_knowledge_knowledge_content1).performClick();
		Intent web = started(screen, WebActivity.class);
		assertTrue(web.getStringExtra("url").endsWith("127.0.0.1:" + server.baseUrl().replaceAll(".*:", "") + "/knowledge/info?id=2"));

		screen.onLoadMore();
		waitFor(() -> photoCount(screen) == 12);
		// Photos were added as p1 to p12 and are shown newest first, so p1 is the last of the
		// twelve, at index 11.
		assertEquals(photoUrl("p1.jpg"), ((com.ixnerio.pojo.ThemePhotoInfo) photoGrid(screen).getAdapter().getItem(11)).getSaveName());
	}

	@Test
	public void editMyThemeChangesServerAndScreen() {
		StubServer.User user = login("13577770006");
		// After the edit the test reads this same object again without fetching it, so the check
		// relies on the server changing its stored record in place.
		JSONObject theme = themes().addTheme(user, "旧名字", "旧描述");
		ThemeDetailsActivity screen = details(SubjectApi.MINE, theme.getString("id"), "旧名字");
		XListView list = (XListView) screen.findViewById(R.id.activity_recommend_theme_details_lv);
		waitFor(() -> "旧描述".equals(headerText(list, R.id.activity_recommend_theme_details_describe_content)));

		menu(screen, R.id.menu_theme_details_edit_theme_lay);
		Intent edit = started(screen, ThemeCreateActivity.class);
		ThemeCreateActivity form = open(ThemeCreateActivity.class, edit);
		assertEquals("旧名字", text(form.getWindow().getDecorView(), R.id.activity_create_theme_name_edt));
		((EditText) form.findViewById(R.id.activity_create_theme_name_edt)).setText("新名字");
		((EditText) form.findViewById(R.id.activity_create_theme_details_edt)).setText("新描述");
		form.findViewById(R.id.id_tv_right).performClick();
		waitFor(form::isFinishing);
		assertEquals("新名字", theme.getString("name"));
		assertEquals("新描述", theme.getString("remark"));

		// The details screen updates its title and description header from the returned intent
		// alone. That is why no waitFor is needed before the assertions.
		shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		assertEquals("新名字", text(screen.getWindow().getDecorView(), R.id.id_tv_tittle));
		assertEquals("新描述", headerText(list, R.id.activity_recommend_theme_details_describe_content));
	}

	@Test
	public void managePhotosSelectDownloadAndDelete() {
		StubServer.User user = login("13577770007");
		JSONObject theme = themes().addTheme(user, "相册", "");
		String id = theme.getString("id");
		// The photos are added as m3, m2, m1, so the newest-first grid shows m1, m2, m3.
		for (int i = 3; i >= 1; i--)
			themes().addPhoto(user, SubjectApi.MINE, id, photoUrl("m" + i + ".jpg"), 400, 300);
		ThemeDetailsActivity screen = details(SubjectApi.MINE, id, "相册");
		waitFor(() -> photoCount(screen) == 3);
		menu(screen, R.id.menu_theme_details_manager_photo_lay);
		assertEquals("图片管理", text(screen.getWindow().getDecorView(), R.id.id_tv_tittle));

		// Deleting before anything is ticked only shows a hint toast.
		screen.findViewById(R.id.activity_recommend_theme_details_delete).performClick();
		assertEquals("请选择需删除的图片", customToast());

		// Tick the first photo in the grid, then the second one in the preview.
		GridView grid = photoGrid(screen);
		// Ticking the first cell selects m1. Clicking the second cell's image opens the preview at
		// position 2 of 3.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_photo_manager_grid_view_check_box).performClick();
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_photo_manager_grid_view_img).performClick();
		Intent preview = started(screen, PhotoPreviewActivity.class);
		PhotoPreviewActivity pager = open(PhotoPreviewActivity.class, preview);
		View top = pager.getWindow().getDecorView();
		assertEquals("2/3", text(top, R.id.id_tv_tittle));
		// The preview starts with the one photo ticked in the grid, and toggling the current photo
		// raises the count to 2 of 3.
		assertEquals(pager.getString(R.string.preview_selected_num, 1, 3), text(top, R.id.activity_photo_preview_selected_num));
		pager.findViewById(R.id.activity_photo_preview_select_tog_btn).performClick();
		assertEquals(pager.getString(R.string.preview_selected_num, 2, 3), text(top, R.id.activity_photo_preview_selected_num));
		pager.findViewById(R.id.id_ib_back).performClick();
		assertTrue(pager.isFinishing());
		// The ticks chosen in the preview reach the grid only through this result.
		shadowOf(screen).receiveResult(preview, Activity.RESULT_OK, shadowOf(pager).getResultIntent());

		// Download: the host's DownloadManager gets the requests and reports their completion.
		screen.findViewById(R.id.activity_recommend_theme_details_download).performClick();
		DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager host = shadowOf(downloads);
		// There is one download request for each of the two ticked photos.
		assertEquals(2, host.getRequestCount());
		// The list is copied so that the loop below walks a fixed list while the completion
		// broadcasts are handled.
		List<DownloadImgInfo> queued = new ArrayList<>(MyApplication.getInstance().mDownloadImgInfos);
		assertEquals(photoUrl("m1.jpg"), queued.get(0).getUrl());
		assertEquals(photoUrl("m2.jpg"), queued.get(1).getUrl());
		Dialog counter = ShadowDialog.getLatestDialog();
		for (DownloadImgInfo info : queued) {
			long downloadId = Long.parseLong(info.getDownloadId());
			DownloadManager.Request request = host.getRequest(downloadId);
			// The replaceAll keeps only the file name, so ".../files/m1.jpg" becomes "m1.jpg" and
			// is rebuilt into the same address.
			assertEquals(photoUrl(info.getUrl().replaceAll(".*/", "")), shadowOf(request).getUri().toString());
			assertTrue(shadowOf(request).getDestination().getPath().contains("LoveBaby/download/img"));
			// The status is set before the broadcast, so when the app checks the finished request
			// it sees success.
			shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
					.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
		}
		// When the counter dialog reaches 2, the app shows "下载完成" and closes the dialog.
		waitFor(() -> "2".equals(text(counter.getWindow().getDecorView(), R.id.widget_download_num_dialog_download_complete_num)));
		assertEquals("下载完成", customToast());
		assertFalse(counter.isShowing());

		// The delete removes the two ticked photos, m1 and m2, and leaves only m3 on the server.
		screen.findViewById(R.id.activity_recommend_theme_details_delete).performClick();
		waitFor(() -> photoCount(screen) == 1);
		assertEquals("删除成功", customToast());
		List<JSONObject> left = themes().album(user, SubjectApi.MINE, id).photos;
		assertEquals(1, left.size());
		assertEquals(photoUrl("m3.jpg"), left.get(0).getString("saveName"));
	}

	@Test
	public void shareSendsServerUrlAndShowsResult() {
		login("13577770008");
		ThemeDetailsActivity screen = details(SubjectApi.SYSTEM, "9002", "第一次翻身");
		waitFor(() -> "第一次翻身".equals(text(screen.getWindow().getDecorView(), R.id.id_tv_tittle)));
		menu(screen, R.id.menu_theme_details_share_lay);
		// The share result toast comes from a callback posted to the main looper, so the test
		// waits for it instead of asserting right away.
		ShareAction shared = shareToWxFriend();
		assertEquals(SHARE_MEDIA.WEIXIN, shared.getPlatform());
		assertTrue(shared.getTargetUrl().startsWith(server.baseUrl() + "/share/subject?"));
		// type=0 marks a system theme, and id is the theme shown on the screen.
		assertTrue(shared.getTargetUrl().contains("&type=0&id=9002"));
		waitFor(() -> "分享成功".equals(customToast()));
	}

	@Test
	public void failedUploadShowsHowFarItGot() {
		StubServer.User user = login("13577770009");
		String id = themes().addTheme(user, "相册", "").getString("id");
		ThemeDetailsActivity screen = details(SubjectApi.MINE, id, "相册");
		// The group records 2 photos sent, 1 succeeded and 1 failed. One of two gives the 50% in
		// the message.
		UpPhotoGroupInfo group = new UpPhotoGroupInfo();
		group.setGroupId("g" + id);
		group.setUpSum(2);
		group.setUpSuccessNum(1);
		group.setUpFailNum(1);
		group.setUploadStatus(UpPhotoGroupInfo.UploadStatus.notUpLoad);
		Bundle extras = new Bundle();
		extras.putSerializable("UP_PHOTO_FAIL_ACTION", group);
		// The "id" extra matches the group id that detailsIntent built for this theme.
		extras.putString("id", "g" + id);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("UP_PHOTO_FAIL_ACTION").putExtras(extras));
		TextView failure = (TextView) screen.findViewById(R.id.activity_recommend_theme_details_up_photo_fail_toast);
		waitFor(() -> failure.getVisibility() == View.VISIBLE);
		assertEquals("上传失败，已完成50%，请在上传历史操作上传。", failure.getText().toString());
	}

	@Test
	public void photoTickedInThePreviewStaysTickedWhenTheGridResumes() {
		StubServer.User user = login("13577770010");
		String id = themes().addTheme(user, "相册", "").getString("id");
		themes().addPhoto(user, SubjectApi.MINE, id, photoUrl("r2.jpg"), 400, 300);
		themes().addPhoto(user, SubjectApi.MINE, id, photoUrl("r1.jpg"), 400, 300);
		// The activity is built with a controller so the test can pause and resume the screen
		// itself.
		ActivityController<ThemeDetailsActivity> c = Robolectric.buildActivity(ThemeDetailsActivity.class, detailsIntent(SubjectApi.MINE, id, "相册")).setup();
		ThemeDetailsActivity screen = c.get();
		waitFor(() -> photoCount(screen) == 2);
		// settleRequests lets the pending answers finish first, so a late page cannot replace the
		// grid while photos are being ticked.
		settleRequests();
		menu(screen, R.id.menu_theme_details_manager_photo_lay);
		GridView grid = photoGrid(screen);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_photo_manager_grid_view_img).performClick();
		Intent preview = started(screen, PhotoPreviewActivity.class);
		PhotoPreviewActivity pager = open(PhotoPreviewActivity.class, preview);
		pager.findViewById(R.id.activity_photo_preview_select_tog_btn).performClick();
		pager.findViewById(R.id.id_ib_back).performClick();
		// Back from the preview: the result comes, then the screen resumes.
		c.pause();
		shadowOf(screen).receiveResult(preview, Activity.RESULT_OK, shadowOf(pager).getResultIntent());
		c.resume();
		settleRequests();

		// Only r1 was ticked, since it is newest and so the first cell. The delete must therefore
		// leave r2 on the server.
		screen.findViewById(R.id.activity_recommend_theme_details_delete).performClick();
		waitFor(() -> photoCount(screen) == 1);
		assertEquals(photoUrl("r2.jpg"), themes().album(user, SubjectApi.MINE, id).photos.get(0).getString("saveName"));
	}

	@Test
	public void pullUpWhileResumeReloadsShowsEachThemeOnce() {
		StubServer.User user = login("13577770011");
		for (int i = 1; i <= 12; i++)
			themes().addTheme(user, "主题" + i, "");
		ActivityController<ThemeMyListActivity> controller = Robolectric.buildActivity(ThemeMyListActivity.class, new Intent()).setup();
		ThemeMyListActivity screen = controller.get();
		XListView list = (XListView) screen.findViewById(R.id.activity_my_theme_list_lv);
		waitFor(() -> themeNames(list).size() == 10);
		// Resuming starts a reload, and onLoadMore is called while that reload is still pending.
		controller.pause().resume();
		screen.onLoadMore();
		settleRequests();
		// Once both finish, the list must still hold ten names with 主题12 first, and no theme may
		// appear twice.
		assertEquals(10, themeNames(list).size());
		assertEquals("主题12", themeNames(list).get(0));
	}
}
