/*
 * Drives the login and register screens with typed text and clicks, then checks toasts, started
 * intents, the user held by the server and the user stored in the app. The register screen serves
 * both registering (type 0) and a forgotten password (type 2). sendCode and logIn leave their
 * screen open, so each test can follow the next started activity. Each test starts logged out
 * through the base class's setup.
 */
package com.ixnerio.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnerio.AppTestBase;
import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.pojo.UserInfo;
import com.ixnerio.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, forgotten password and token expiry, against the stub server. */
public class AccountJobsTest extends AppTestBase {

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/**
	 * The type extra chooses the screen's mode. Registering uses 0 here.
	 */
	private static RegisterActivity register(int type) {
		return Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("type", type)).setup().get();
	}

	/** Asks for a code on the register screen and returns the code that the server sent. */
	private static String sendCode(RegisterActivity screen, String phone) {
		type(screen, R.id.phoneEdit, phone);
		click(screen, R.id.sentTv);
		// The code request goes to the server in the background, so this waits until the server
		// has recorded a code for the phone before reading it.
		waitFor(() -> server.codeFor(phone) != null);
		return server.codeFor(phone);
	}

	/**
	 * Builds a fresh login screen on each call and does not wait. Callers wait for a toast or for
	 * the next started activity.
	 */
	private static LoginActivity logIn(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phoneEdit, phone);
		type(login, R.id.passworEdit, password);
		click(login, R.id.confirmTv);
		return login;
	}

	@Test
	public void getCodeChecksPhoneThenCountsDown() {
		RegisterActivity screen = register(0);
		// A four-digit number fails the format check, and that toast is read right after the click
		// with no wait.
		type(screen, R.id.phoneEdit, "1380");
		click(screen, R.id.sentTv);
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());

		sendCode(screen, "13800000001");
		TextView send = (TextView) screen.findViewById(R.id.sentTv);
		// Once a code is sent, the button's text starts with the resend prompt and the button
		// stays disabled while it counts down.
		assertTrue(send.getText().toString().startsWith("重新发送"));
		assertTrue(!send.isEnabled());
	}

	@Test
	public void registerSavesUserAndAsksForBaby() {
		RegisterActivity screen = register(0);
		String code = sendCode(screen, "13800000002");
		type(screen, R.id.passWordEdit, "secret123");
		type(screen, R.id.verifiEdit, code);
		click(screen, R.id.confirmTv);

		Intent next = nextStarted(screen);
		assertEquals(AddBabyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("type", 0));
		StubServer.User user = server.userByPhone("13800000002");
		assertEquals("secret123", user.password);
		assertEquals(user.token, MyApplication.getInstance().readLoginUser().getToken());
	}

	@Test
	public void registerRefusesShortPasswordUntickedAgreementAndWrongCode() {
		RegisterActivity screen = register(0);
		sendCode(screen, "13800000003");
		type(screen, R.id.passWordEdit, "short");
		// The short password is refused first, so the typed code 000000 is not judged in this
		// step.
		type(screen, R.id.verifiEdit, "000000");
		click(screen, R.id.confirmTv);
		assertEquals("密码最低8位", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.passWordEdit, "secret123");
		((CheckBox) screen.findViewById(R.id.agreeChe)).setChecked(false);
		click(screen, R.id.confirmTv);
		assertEquals("还未勾选同意按钮！", customToast());

		((CheckBox) screen.findViewById(R.id.agreeChe)).setChecked(true);
		// Picks a code sure to differ from the one the server sent: 111111 if the sent code is
		// 000000, otherwise 000000.
		type(screen, R.id.verifiEdit, server.codeFor("13800000003").equals("000000") ? "111111" : "000000");
		click(screen, R.id.confirmTv);
		// Only the server rejects the wrong code, so this waits for its error toast. The phone
		// must still have no user.
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.userByPhone("13800000003"));
	}

	@Test
	public void logInWithoutBabyAsksForOneAndWithBabyOpensMain() throws Exception {
		StubServer.User user = server.addUser("13800000004", "secret123");
		LoginActivity login = logIn("13800000004", "secret123");
		Intent next = nextStarted(login);
		assertEquals(AddBabyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("type", 0));
		assertEquals(user.token, MyApplication.getInstance().readLoginUser().getToken());

		// Giving the server's user a main baby (isMajor 1) changes where the second login leads:
		// to the main screen, with that baby stored as the app's baby.
		com.alibaba.fastjson.JSONObject baby = new com.alibaba.fastjson.JSONObject();
		baby.put("id", 7);
		baby.put("name", "小明");
		baby.put("isMajor", 1);
		user.babies.add(baby);
		login = logIn("13800000004", "secret123");
		next = nextStarted(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("小明", MyApplication.getInstance().readBabyInfo().getName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void logInRefusesWrongPasswordAndEmptyPhone() {
		server.addUser("13800000005", "secret123");
		logIn("13800000005", "wrong-password");
		waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(MyApplication.getInstance().readLoginUser());

		// The empty-phone toast is read right after the click, with no wait.
		logIn("", "secret123");
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgottenPasswordIsChangedWithANewCode() {
		server.addUser("13800000006", "old-password");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.ForgetPwTv);
		// Reads the started intent at once and reuses it to build the register screen, so the
		// screen opens in forgotten-password mode (type 2).
		Intent forgot = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), forgot.getComponent().getClassName());
		assertEquals(2, forgot.getIntExtra("type", 0));

		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, forgot).setup().get();
		assertEquals("忘记密码", ((TextView) screen.findViewById(R.id.titleTv)).getText().toString());
		String code = sendCode(screen, "13800000006");
		type(screen, R.id.passWordEdit, "new-password");
		type(screen, R.id.verifiEdit, code);
		click(screen, R.id.confirmTv);
		Intent back = nextStarted(screen);
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());

		// Building login from the returned intent shows the phone already filled in.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
		assertEquals("13800000006", ((EditText) again.findViewById(R.id.phoneEdit)).getText().toString());
		type(again, R.id.passworEdit, "new-password");
		click(again, R.id.confirmTv);
		assertNotNull(nextStarted(again));
	}

	@Test
	public void expiredTokenLogsOutAndReturnsToWelcome() {
		StubServer.User user = loginAs("13800000007");
		WelcomeActivity open = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		UserInfo stale = MyApplication.getInstance().readLoginUser();
		// Replacing the token on the server makes the one stored in the app stale.
		user.token = "replaced-elsewhere";

		// The push-token update meets the stale token. The app then clears the stored user,
		// finishes the open screen and starts the welcome screen from the application context, and
		// the server records no client id.
		MyApplication.getInstance().updatePushToken(stale, "client-1");
		waitFor(() -> MyApplication.getInstance().readLoginUser() == null);
		assertTrue(open.isFinishing());
		Intent welcome = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		assertNull(user.clientId);
	}
}
