/*
 * Checks the main screen after a login with a baby: which tabs exist and which one opens first,
 * the two-press exit, what is stored when location fails, and the prompt to resume uploads. The
 * upload test seeds the local database with a pending group and controls which services the
 * activity manager reports as running. That way, whether the prompt appears depends only on
 * whether the upload service is listed.
 */
package com.ixnerio.main;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.activity.MainActivity;
import com.ixnerio.activity.WelcomeActivity;
import com.ixnerio.activity.fragment.GrowthFragment;
import com.ixnerio.activity.fragment.MyFragment;
import com.ixnerio.activity.fragment.ThemeFragment;
import com.ixnerio.pojo.UpPhotoGroupInfo;
import com.ixnerio.pojo.UpPhotoInfo;
import com.ixnerio.utils.db.DatabaseHelperUtil;
import com.ixnerio.views.widget.DialogEnsureAndCancel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its tabs, leaving it, location and resuming uploads. */
public class MainActivityTest extends MainTestBase {

	@Test
	public void opensOnThemeTabAndSwitchesTabs() {
		loginWithBaby("13900000001");
		MainActivity main = openMain(new Intent());
		// Exactly four tabs exist, tagged 0 to 3; tag 4 must be absent.
		for (String tag : new String[] { "0", "1", "2", "3" })
			assertNotNull(shadowOf(tabs(main)).getSpecByTag(tag));
		assertNull(shadowOf(tabs(main)).getSpecByTag("4"));
		assertEquals("0", tabs(main).getCurrentTabTag());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("0") instanceof ThemeFragment);

		assertTrue(openTab(main, 1) instanceof GrowthFragment);
		assertEquals("1", tabs(main).getCurrentTabTag());
	}

	@Test
	public void changedBabyOpensOnMeTab() {
		loginWithBaby("13900000002");
		MainActivity main = openMain(new Intent().putExtra("isChangeBaby", true));
		assertEquals("3", tabs(main).getCurrentTabTag());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("3") instanceof MyFragment);
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesEveryScreen() {
		loginWithBaby("13900000003");
		// A second screen sits below main, to check that leaving closes it as well.
		WelcomeActivity below = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		MainActivity main = openMain(new Intent());

		main.onBackPressed();
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		// 2.1 seconds exceeds the two-second window, so the next press starts a new window and
		// does not leave.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.onBackPressed();
		assertFalse(main.isFinishing());

		// A press within the window finishes main and the screen below it.
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertTrue(below.isFinishing());
	}

	@Test
	public void locationErrorStoresPromptAsCity() {
		loginWithBaby("13900000004");
		openMain(new Intent());
		// Waits until any city is stored; the stored value is the prompt to choose a city, not a
		// place name.
		waitFor(() -> MyApplication.getInstance().readLoginUser().getLocationCity() != null);
		assertEquals("定位失败,请选择城市", MyApplication.getInstance().readLoginUser().getLocationCity());
	}

	@Test
	public void pendingUploadsAreOfferedOnlyWhileTheServiceIsNotRunning() {
		loginWithBaby("13900000005");
		UpPhotoGroupInfo group = new UpPhotoGroupInfo();
		group.setGroupId("77");
		group.setUpSum(1);
		UpPhotoInfo photo = new UpPhotoInfo();
		photo.setGroupId("77");
		photo.setPath("/sdcard/a.jpg");
		group.getPhotoInfoList().add(photo);
		// A group with one photo and an upSum of 1 gives the main screen a pending upload to
		// offer.
		assertTrue(DatabaseHelperUtil.insertUpPhotoGroupInfo(group));

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(RuntimeEnvironment.getApplication(), "com.ixnerio.service.UpPhotoService");
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// Reporting the upload service's component as running must suppress the prompt.
		shadowOf(am).setServices(Collections.singletonList(running));
		openMain(new Intent());
		assertNull(resumeDialog());

		// With no running services, the same pending group brings up the prompt on the next main
		// screen.
		shadowOf(am).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
		MainActivity main = openMain(new Intent());
		assertTrue(resumeDialog().isShowing());
		assertEquals(main.getString(R.string.continue_up_pthot_toast_content),
				((TextView) resumeDialog().findViewById(R.id.widget_dialog_ensure_and_cancel_toast_content)).getText().toString());
	}

	/**
	 * Returns the first shown DialogEnsureAndCancel, the type the resume prompt uses, or null when
	 * none has been shown.
	 */
	private static Dialog resumeDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof DialogEnsureAndCancel)
				return d;
		return null;
	}
}
