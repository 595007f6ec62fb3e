/*
 * Walks the template flows through Robolectric against the stub server: the package tabs, the
 * template list, buying, the photo picker, the DIY compositor, the designs screen and the design
 * preview. Screens are mostly built with Robolectric.buildActivity from the Intent the previous
 * screen started, so each step checks the extras one screen hands to the next. The stub's
 * TemplateApi lists, bought packages and each user's designs, are seeded before a screen loads and
 * read after actions to see what reached the server. The TemplTestBase helpers count and tap list
 * rows and waterfall cells, and waitFor polls until asynchronous loads arrive.
 */
package com.ixnerio.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.activity.ImportPicFromPhoneActivity;
import com.ixnerio.activity.PicPreviewActivity;
import com.ixnerio.activity.TemplateListActivity;
import com.ixnerio.activity.TemplateMakerActivity;
import com.ixnerio.activity.TemplateTypeActivity;
import com.ixnerio.activity.TempleteDiyActivity;
import com.ixnerio.pay.PayChooseActivity;
import com.ixnerio.pojo.DownloadImgInfo;
import com.ixnerio.pojo.PhotoPreviewInfo;
import com.ixnerio.stub.StubServer;
import com.ixnerio.stub.TemplateApi;
import com.ixnerio.views.flowview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Template packages, buying one, making a design from photos, my designs and their preview. */
public class TemplateJobsTest extends TemplTestBase {

	/** The list of a tab of the package pager (0 all, 1 bought). */
	private static View tab(TemplateTypeActivity screen, int index) {
		// Reaches the list inside the fragment the pager adapter returns for a tab. getView is
		// non-null only once that fragment's view has been created, so callers use this after
		// setup.
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.listlv);
	}

	/**
	 * Templates load asynchronously, so the screen is returned only once its waterfall list holds
	 * at least one cell. Callers can count and tap cells at once.
	 */
	private static TemplateListActivity templates(Intent intent) {
		TemplateListActivity screen = Robolectric.buildActivity(TemplateListActivity.class, intent).setup().get();
		waitFor(() -> cells((XListView) screen.findViewById(R.id.list)) > 0);
		return screen;
	}

	@Test
	public void tabsListAllAndBoughtPackagesAndOpenTheirTemplates() {
		StubServer.User u = loginAs("13700100001");
		// Package 102 is marked bought for this user before the screen loads, so the bought tab
		// lists it and the all tab labels it bought.
		TemplateApi.boughtPackages(server, u).add(102);
		TemplateTypeActivity screen = Robolectric.buildActivity(TemplateTypeActivity.class,
				new Intent().putExtra("isMake", true)).setup().get();
		View all = tab(screen, 0), bought = tab(screen, 1);
		// Both tabs fill from separate loads, so the test waits for both counts together.
		waitFor(() -> rows(all) == 3 && rows(bought) == 1);
		String[][] expected = {{"宝宝成长记", "免费"}, {"节日快乐", "已购买"}, {"周岁纪念", "未购买"}};
		for (int i = 0; i < 3; i++) {
			assertEquals(expected[i][0], text(row(all, i), R.id.titleTv));
			assertEquals(expected[i][1], text(row(all, i), R.id.downloadTv));
		}
		assertEquals("节日快乐", text(row(bought, 0), R.id.titleTv));

		// Row 2 is package 103, not bought. Its list opens with price 19.9 and hasBuy false.
		tapRow(all, 2);
		Intent open = nextStarted(screen);
		assertEquals(TemplateListActivity.class.getName(), started(open));
		assertEquals(103, open.getIntExtra("id", -1));
		assertEquals("19.9", open.getStringExtra("price"));
		assertFalse(open.getBooleanExtra("hasBuy", true));

		// A bought package keeps "make" mode: its template goes on to the picker for the designs screen.
		tapRow(bought, 0);
		open = nextStarted(screen);
		assertEquals(102, open.getIntExtra("id", -1));
		assertTrue(open.getBooleanExtra("isMake", false));
		TemplateListActivity list = templates(open);
		assertEquals("节日快乐", text(list, R.id.titleTv));
		// Package 102 holds two templates, and the first, 1011, needs two photos.
		assertEquals(2, cells((XListView) list.findViewById(R.id.list)));
		cell((XListView) list.findViewById(R.id.list), 0).performClick();
		Intent picker = nextStarted(list);
		assertEquals(ImportPicFromPhoneActivity.class.getName(), started(picker));
		assertEquals(1011, picker.getIntExtra("templateId", -1));
		assertEquals(2, picker.getIntExtra("picNumber", -1));
		assertTrue(picker.getBooleanExtra("isTemplete", false));
		assertTrue(picker.getBooleanExtra("isMake", false));
	}

	@Test
	public void aPackageNotBoughtAsksToBuyAndABoughtOneDoesNot() {
		StubServer.User u = loginAs("13700100002");
		TemplateApi.boughtPackages(server, u).add(102);
		// Without the isMake extra, the same package screen is used for browsing and buying.
		TemplateTypeActivity screen = Robolectric.buildActivity(TemplateTypeActivity.class).setup().get();
		View all = tab(screen, 0);
		waitFor(() -> rows(all) == 3);

		tapRow(all, 2);
		TemplateListActivity list = templates(nextStarted(screen));
		// Tapping a template of the unbought package 103 shows a purchase prompt instead of
		// starting the picker.
		cell((XListView) list.findViewById(R.id.list), 0).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The message is read from the root view of the prompt's message view, so the text lookup
		// runs on the whole dialog layout.
		assertEquals("该模版您还未购买哦~快快去拥有它吧！", text(ask.findViewById(R.id.txt_msg).getRootView(), R.id.txt_msg));
		ask.findViewById(R.id.btn_pos).performClick();
		Intent pay = nextStarted(list);
		assertEquals(PayChooseActivity.class.getName(), started(pay));
		assertEquals(103, pay.getIntExtra("templatePackageId", -1));
		assertEquals(1, pay.getIntExtra("paymentType", -1));
		assertEquals("19.9", pay.getStringExtra("money"));
		// Confirming starts payment for package 103 with paymentType 1 and the package price, and
		// closes the template list.
		assertTrue(list.isFinishing());

		// The "已购买" button of a bought package opens its templates, which may then be used.
		row(all, 1).findViewById(R.id.downloadRe).performClick();
		Intent open = nextStarted(screen);
		assertEquals(TemplateListActivity.class.getName(), started(open));
		TemplateListActivity bought = templates(open);
		// Any template of a bought package, here the second, goes on to the picker.
		cell((XListView) bought.findViewById(R.id.list), 1).performClick();
		assertEquals(ImportPicFromPhoneActivity.class.getName(), started(nextStarted(bought)));

		// The "未购买" button goes straight to paying.
		row(all, 2).findViewById(R.id.downloadRe).performClick();
		pay = nextStarted(screen);
		assertEquals(PayChooseActivity.class.getName(), started(pay));
		assertEquals(103, pay.getIntExtra("templatePackageId", -1));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aTemplateFilledWithMyPhotosBecomesADesign() throws Exception {
		StubServer.User u = loginAs("13700100003");
		// Two photos, one portrait and one landscape, fill the template's two slots.
		photo("a.png", 60, 80);
		photo("b.png", 80, 60);
		TemplateListActivity list = templates(new Intent().putExtra("id", 101).putExtra("price", "0")
				.putExtra("templateName", "宝宝成长记").putExtra("hasBuy", false).putExtra("isMake", false));
		cell((XListView) list.findViewById(R.id.list), 0).performClick();
		Intent pick = nextStarted(list);
		assertEquals(2, pick.getIntExtra("picNumber", -1));

		ImportPicFromPhoneActivity picker = Robolectric.buildActivity(ImportPicFromPhoneActivity.class, pick).setup().get();
		// The picker lists one select button per photo, and they appear after its media scan, so
		// the test waits for exactly two.
		List<View> selects = selectButtons(picker, 2);
		selects.get(0).performClick();
		picker.findViewById(R.id.bt_import_pic_selected_photo).performClick();
		// With only one of two photos chosen, confirming is refused with a toast naming the
		// required count.
		assertEquals("请选满2张图片", customToast());
		selects.get(1).performClick();
		picker.findViewById(R.id.bt_import_pic_selected_photo).performClick();
		Intent diyIntent = nextStarted(picker);
		assertEquals(TempleteDiyActivity.class.getName(), started(diyIntent));
		assertEquals(2, diyIntent.getStringArrayListExtra("photoList").size());

		TempleteDiyActivity diy = Robolectric.buildActivity(TempleteDiyActivity.class, diyIntent).setup().get();
		View frame = diy.findViewById(R.id.template_diy_rl_model);
		// The frame takes the screen width and the template's 720x960 proportions.
		waitFor(() -> shadowOf((View) diy.findViewById(R.id.id_tv_finish)).getOnClickListener() != null);
		// The frame's height must follow the template's 720 by 960 ratio, for example a 540 px
		// wide frame must be 720 px high.
		waitFor(() -> frame.getWidth() > 0 && frame.getHeight() == Math.round(frame.getWidth() * 960f / 720f));
		diy.findViewById(R.id.id_tv_finish).performClick();
		// The success toast appears after the composed image is uploaded and saved, so it marks
		// the end of the asynchronous work.
		waitFor(() -> "合成图片成功！".equals(ShadowToast.getTextOfLatestToast()));

		List<JSONObject> designs = TemplateApi.designs(server, u);
		assertEquals(1, designs.size());
		assertTrue(designs.get(0).getString("pic").startsWith(server.baseUrl() + "/files/"));
		// The saved design is named with fourteen digits and a .jpg suffix.
		assertTrue(designs.get(0).getString("name").matches("\\d{14}\\.jpg"));
		// After saving, the DIY, picker and template-list screens all close, and the designs
		// screen is started.
		assertTrue(diy.isFinishing() && picker.isFinishing() && list.isFinishing());

		Intent mine = nextStarted(diy);
		assertEquals(TemplateMakerActivity.class.getName(), started(mine));
		TemplateMakerActivity maker = Robolectric.buildActivity(TemplateMakerActivity.class, mine).setup().get();
		// The designs screen loads from the server, and the one new design is the only cell.
		waitFor(() -> cells((XListView) maker.findViewById(R.id.list)) == 1);
		assertEquals("我的设计", text(maker, R.id.temp_tv_title));
	}

	@Test
	public void myDesignsPageByPageAndEditModeDeletesAndDownloads() {
		StubServer.User u = loginAs("13700100004");
		for (int i = 1; i <= 12; i++)
			design(u, "d" + i + ".jpg");
		// Twelve designs are seeded so the list needs two pages.
		TemplateMakerActivity maker = Robolectric.buildActivity(TemplateMakerActivity.class).setup().get();
		XListView lv = (XListView) maker.findViewById(R.id.list);
		// The first page shows ten designs, and loading more adds the remaining two.
		waitFor(() -> cells(lv) == 10);
		loadMore(lv);
		waitFor(() -> cells(lv) == 12);

		assertFalse(shown(maker.getWindow().getDecorView(), R.id.bottom_toolbar));
		maker.findViewById(R.id.editTv).performClick();
		assertEquals("完成", text(maker, R.id.editTv));
		assertTrue(shown(maker.getWindow().getDecorView(), R.id.bottom_toolbar));
		// In edit mode with nothing checked, delete and download only show a toast.
		maker.findViewById(R.id.deleteBtn).performClick();
		assertEquals("请选择需删除的图片", customToast());
		maker.findViewById(R.id.downloadBtn).performClick();
		assertEquals("请选择需下载的图片", customToast());

		// Newest first: cells 0 and 1 are d12 and d11.
		cell(lv, 0).findViewById(R.id.checkImg).performClick();
		cell(lv, 1).findViewById(R.id.checkImg).performClick();
		maker.findViewById(R.id.deleteBtn).performClick();
		waitFor(() -> "删除成功".equals(customToast()));
		// The server keeps ten designs, and neither of the two checked ones is among them.
		assertEquals(10, TemplateApi.designs(server, u).size());
		for (JSONObject d : TemplateApi.designs(server, u))
			assertFalse(d.getString("name").matches("d1[12]\\.jpg"));
		// The list drops the deleted cells without a reload step in the test.
		assertEquals(10, cells(lv));

		// After the deletion, cell 0 is the newest remaining design, d10, as the queued URL
		// confirms.
		cell(lv, 0).findViewById(R.id.checkImg).performClick();
		maker.findViewById(R.id.downloadBtn).performClick();
		List<DownloadImgInfo> queued = MyApplication.getInstance().mDownloadImgInfos;
		assertEquals(1, queued.size());
		assertEquals(server.baseUrl() + "/files/d10.jpg", queued.get(0).getUrl());
		Dialog progress = ShadowDialog.getLatestDialog();
		// The download dialog's total counter reads one picture for the single checked design.
		assertEquals("/1张", text(progress.getWindow().getDecorView(), R.id.widget_download_num_dialog_download_sum));
	}

	@Test
	public void previewPagesThroughMyDesignsAndReturnsTheSelection() {
		StubServer.User u = loginAs("13700100005");
		for (int i = 1; i <= 3; i++)
			design(u, "p" + i + ".jpg");
		TemplateMakerActivity maker = Robolectric.buildActivity(TemplateMakerActivity.class).setup().get();
		XListView lv = (XListView) maker.findViewById(R.id.list);
		waitFor(() -> cells(lv) == 3);
		// The cell is tapped in edit mode. Being newest first, cell 1 is p2, the second of three.
		maker.findViewById(R.id.editTv).performClick();
		cell(lv, 1).performClick();
		Intent open = nextStarted(maker);
		assertEquals(PicPreviewActivity.class.getName(), started(open));

		PicPreviewActivity preview = Robolectric.buildActivity(PicPreviewActivity.class, open).setup().get();
		// The title shows the position counted from one over the total: index 1 of 3 reads 2/3.
		assertEquals("2/3", text(preview, R.id.id_tv_tittle));
		preview.findViewById(R.id.selectLL).performClick();
		// A toast allowing zero selections would mean the tap was refused, so its absence shows
		// the selection was taken.
		assertNotEquals("最多选0张", customToast());
		((ViewPager) preview.findViewById(R.id.activity_photo_preview_view_pager)).setCurrentItem(2);
		// Paging to item 2 updates the title, while the selection stays on the earlier page.
		assertEquals("3/3", text(preview, R.id.id_tv_tittle));
		preview.findViewById(R.id.id_ib_back).performClick();
		assertTrue(preview.isFinishing());
		// Leaving by back returns RESULT_OK with the full list, and only the entry tapped at 2/3
		// is checked.
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		Intent result = shadowOf(preview).getResultIntent();
		@SuppressWarnings("unchecked")
		List<PhotoPreviewInfo> back = (List<PhotoPreviewInfo>) result.getSerializableExtra("data");
		assertTrue(back.get(1).isChecked());
		assertFalse(back.get(0).isChecked() || back.get(2).isChecked());

		// The selection made in the preview is what the designs screen then deletes.
		shadowOf(maker).receiveResult(open, Activity.RESULT_OK, result);
		maker.findViewById(R.id.deleteBtn).performClick();
		waitFor(() -> "删除成功".equals(customToast()));
		List<JSONObject> left = TemplateApi.designs(server, u);
		assertEquals(2, left.size());
		// The remaining designs keep their order on the server, p1 then p3, with p2 gone.
		assertEquals("p1.jpg", left.get(0).getString("name"));
		assertEquals("p3.jpg", left.get(1).getString("name"));
	}

	@Test
	public void offlineAPackageShowsItsOwnCachedTemplates() {
		loginAs("13700100006");
		Intent festive = new Intent().putExtra("id", 102).putExtra("price", "9.9").putExtra("templateName", "节日快乐")
				.putExtra("hasBuy", true);
		// Both packages are loaded once while online, so each has its templates cached.
		templates(festive);
		templates(new Intent().putExtra("id", 101).putExtra("price", "0").putExtra("templateName", "宝宝成长记"));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);

		TemplateListActivity offline = templates(festive);
		XListView lv = (XListView) offline.findViewById(R.id.list);
		// Offline, package 102 shows its own two cached templates and not the other package's.
		assertEquals(2, cells(lv));
		cell(lv, 0).performClick();
		// Its first cell is template 1011, the same one package 102 shows online.
		assertEquals(1011, nextStarted(offline).getIntExtra("templateId", -1));
	}
}
