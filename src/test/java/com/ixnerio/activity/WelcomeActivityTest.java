/*
 * Checks that the first screen, running under the app's own Application class, shows the login and
 * register labels and that each label starts its own screen.
 */
package com.ixnerio.activity;

import android.content.Intent;
import android.widget.TextView;

import com.ixnerio.AppTestBase;
import com.ixnerio.MyApplication;
import com.ixnerio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends AppTestBase {

	@Test
	public void startsOnWelcomeAndOffersLoginAndRegister() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		TextView login = (TextView) welcome.findViewById(R.id.loginTv);
		TextView register = (TextView) welcome.findViewById(R.id.registerTv);
		assertEquals("登录", login.getText().toString());
		assertEquals("注册", register.getText().toString());

		login.performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so the later read sees
		// only the register click's intent.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		register.performClick();
		next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
	}
}
