package com.ixnerio.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnerio.AppTestBase;
import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.activity.MainActivity;
import com.ixnerio.pojo.BabyInfo;
import com.ixnerio.pojo.UserInfo;
import com.ixnerio.stub.BabyApi;
import com.ixnerio.stub.StubServer;
import com.ixnerio.utils.TabFragmentHost;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Opens the main screen as a logged-in user with a main baby, as log-in leaves it. */
abstract class MainTestBase extends AppTestBase {

	/** A server user with a main baby, stored in the app as the logged-in user and default baby. */
	static StubServer.User loginWithBaby(String phone) {
		StubServer.User user = loginAs(phone);
		BabyInfo baby = JSON.parseObject(BabyApi.addBaby(server, user, "小米", "2025-03-01", 0, "").toJSONString(), BabyInfo.class);
		UserInfo info = MyApplication.getInstance_2().readLoginUser();
		info.setBabyInfo(baby);
		MyApplication.getInstance_2().saveUserInfo(info);
		MyApplication.getInstance_2().saveDefalutBaby(baby);
		return user;
	}

	static MainActivity openMain(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static TabFragmentHost tabs(MainActivity main) {
		return (TabFragmentHost) main.findViewById(R.id.tabhost);
	}

	/**
	 * Switches to the tab at the index, as a tap on its indicator does (Robolectric's TabHost keeps
	 * the indicators outside the TabWidget, so they take no taps), and answers its fragment once
	 * it is shown.
	 */
	static Fragment openTab(MainActivity main, int index) {
		tabs(main).setCurrentTab(index);
		Fragment[] f = new Fragment[1];
		waitFor(() -> (f[0] = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(index))) != null
				&& f[0].getView() != null);
		return f[0];
	}

	static Intent nextStarted(MainActivity main) {
		return shadowOf(main).getNextStartedActivity();
	}

	/** The first view under root showing exactly this text, or null. */
	static TextView findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) root).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}
}
