/*
 * Opens the main screen after a login with a baby and checks two of its tabs. The find tab's list
 * item clicks start either a native screen or a web page with title and url extras. The me tab
 * shows the account phone and the main baby's name, and starts a screen from each entry. The me
 * tab is reached by starting main with isChangeBaby. Its baby name is checked again after a pause
 * and resume, to show that the tab rereads the saved default baby.
 */
package com.ixnerio.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.activity.BabyManageActivity;
import com.ixnerio.activity.EntityProductActivity;
import com.ixnerio.activity.MainActivity;
import com.ixnerio.activity.MyOrderActivity;
import com.ixnerio.activity.MyPhotoActivity;
import com.ixnerio.activity.SettingActivity;
import com.ixnerio.activity.TemplateTypeActivity;
import com.ixnerio.activity.WebActivity;
import com.ixnerio.pojo.BabyInfo;
import com.ixnerio.stub.BabyApi;
import com.ixnerio.stub.StubServer;
import com.ixnerio.views.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The find tab's entries and the me tab's account, main baby and entries. */
public class FindAndMeTabTest extends MainTestBase {

	@Test
	public void findEntriesOpenTheirScreenOrTheWebPage() {
		loginWithBaby("13900000301");
		MainActivity main = openMain(new Intent());
		Fragment find = openTab(main, 2);
		// The pull-to-refresh view wraps the real ListView, whose adapter also counts the header.
		ListView list = ((PullToRefreshListView) find.getView().findViewById(R.id.listlv)).getRefreshableView();
		// the pull header, then the five seeded entries
		waitFor(() -> list.getAdapter().getCount() == 6);
		assertNotNull(findText(list, "实体产品"));

		// Click positions count the header, so position 1 is the first entry; no view is passed,
		// so only the position is in play.
		list.performItemClick(null, 1, 0);
		started(main, EntityProductActivity.class);
		list.performItemClick(null, 2, 0);
		started(main, TemplateTypeActivity.class);
		// Position 5, the last seeded entry, leads to a web page instead of a native screen.
		list.performItemClick(null, 5, 0);
		Intent web = nextStarted(main);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("育儿资讯", web.getStringExtra("title"));
		assertEquals("http://www.example.com/parenting", web.getStringExtra("url"));
	}

	@Test
	public void meTabShowsAccountAndMainBabyAndOpensItsEntries() {
		StubServer.User user = loginWithBaby("13900000302");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("isChangeBaby", true)).setup();
		MainActivity main = controller.get();
		// Tag 3 is the me tab, the one that isChangeBaby opens on.
		Fragment me = main.getSupportFragmentManager().findFragmentByTag("3");
		assertEquals("13900000302", ((TextView) me.getView().findViewById(R.id.me_phone_tv)).getText().toString());
		assertEquals("小米", ((TextView) me.getView().findViewById(R.id.me_baby_name_tv)).getText().toString());

		me.getView().findViewById(R.id.me_baby_manage).performClick();
		started(main, BabyManageActivity.class);
		me.getView().findViewById(R.id.me_my_order).performClick();
		started(main, MyOrderActivity.class);
		me.getView().findViewById(R.id.me_my_photo).performClick();
		started(main, MyPhotoActivity.class);
		me.getView().findViewById(R.id.me_setting).performClick();
		started(main, SettingActivity.class);

		// back from baby management with another main baby
		MyApplication.getInstance().saveDefalutBaby(JSON.parseObject(
				BabyApi.addBaby(server, user, "大米", "2024-06-01", 1, "").toJSONString(), BabyInfo.class));
		// The fragment is not recreated, so the changed name must come from the resume path
		// rereading the saved default baby.
		controller.pause().resume();
		assertEquals("大米", ((TextView) me.getView().findViewById(R.id.me_baby_name_tv)).getText().toString());
	}
}
