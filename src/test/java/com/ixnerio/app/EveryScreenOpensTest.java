/*
 * Reads the app's declared activities from the package manager and builds each one with setup.
 * Before that, it logs in and saves a default baby, so screens that read the login or baby state
 * find them. starterIntent picks the extras by simple class name. Every failure is gathered into
 * one message, so a single run names all screens that fail. A second test checks the shared
 * loading dialog on one screen.
 */
package com.ixnerio.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.ixnerio.AppTestBase;
import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.activity.AboutUsActivity;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.pojo.Address;
import com.ixnerio.pojo.BabyInfo;
import com.ixnerio.pojo.OrderInfo;
import com.ixnerio.pojo.PhotoPreviewInfo;
import com.ixnerio.pojo.UpPhotoGroupInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Every screen that the manifest declares gets through create, start and resume without
 * throwing. The few screens that need an extra to open get a plain one; the others get an empty
 * intent, and no server answer is awaited.
 */
public class EveryScreenOpensTest extends AppTestBase {

	@Test
	public void everyDeclaredScreenOpens() throws Exception {
		loginAs("13700000001");
		BabyInfo baby = new BabyInfo();
		baby.setId(1);
		baby.setName("小宝");
		MyApplication.getInstance().saveDefalutBaby(baby);
		setLoginBaby(baby);
		ActivityInfo[] declared = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		List<String> failed = new ArrayList<>();
		for (ActivityInfo info : declared) {
			try {
				// The simple name is the part after the last dot of the declared class name.
				Intent intent = starterIntent(info.name.substring(info.name.lastIndexOf('.') + 1), baby);
				Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
			} catch (Throwable e) {
				failed.add(info.name + ": " + e);
			}
		}
		assertTrue(String.join("\n", failed), failed.isEmpty());
	}

	@Test
	public void aScreensLoadingDialogShowsAndCloses() {
		BaseActivity screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// BaseShowDialog shows the loading dialog and mDismiss hides it; the instance is kept here
		// so isShowing can be checked afterwards.
		screen.BaseShowDialog();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertNotNull(loading.findViewById(R.id.id_tv_loading_message));
		screen.mDismiss();
		assertFalse(loading.isShowing());
	}

	private static Intent starterIntent(String screen, BabyInfo baby) {
		Intent intent = new Intent();
		// An order with an empty address list and a set total price, handed to both screens that
		// read orderInfo.
		OrderInfo order = new OrderInfo();
		order.setAddrList(new ArrayList<Address>());
		order.setTotalPrice(69.0);
		ArrayList<PhotoPreviewInfo> photos = new ArrayList<>();
		// One blank preview entry, so the preview screens receive a non-empty list.
		photos.add(new PhotoPreviewInfo());
		switch (screen) {
		case "BabyEditActivity":
			return intent.putExtra("babyinfo", baby);
		case "EditAddressActivity":
			return intent.putExtra("address", new Address()).putExtra("id", 1);
		case "OrderSubmitActivity":
		case "StudioAddrActivity":
			return intent.putExtra("orderInfo", order);
		case "PhotoPreviewActivity":
		case "PicPreviewActivity":
			return intent.putExtra("data", photos);
		case "PushMsgShowActivity":
			// The push screen takes its payload as a JSON string whose obj holds an id and a type.
			return intent.putExtra("data", "{\"obj\":{\"id\":1,\"type\":1}}");
		case "ThemeDetailsActivity":
			UpPhotoGroupInfo theme = new UpPhotoGroupInfo();
			theme.setId("9001");
			return intent.putExtra("data", theme);
		default:
			return intent;
		}
	}
}
