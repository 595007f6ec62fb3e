package com.ixnerio.main;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnerio.AppTestBase;
import com.ixnerio.activity.MainActivity;
import com.ixnerio.stub.StubServer;

import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Opens the main screen as a logged-in user with a main baby, as log-in leaves it. */
abstract class MainTestBase extends AppTestBase {

	static StubServer.User loginWithBaby(String phone) {
		return loginWithBaby(phone, "小米", "2025-03-01");
	}

	static MainActivity openMain(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
