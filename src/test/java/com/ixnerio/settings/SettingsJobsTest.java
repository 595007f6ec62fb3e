/*
 * Drives the settings-related screens through Robolectric against the stub server. Each test opens
 * a screen with the AppTestBase helpers, acts on views by id, and then checks two things: what the
 * screen shows and what the stub server recorded. Server calls finish asynchronously, so any
 * assertion on server state or on the stored login user comes after a waitFor poll. Dialog answers
 * go through clickDialogButton, which reads the latest dialog ShadowDialog saw, so it has to
 * follow the click that shows that dialog. The tests that log in each use a different phone
 * number, so each gets its own stub user.
 */
package com.ixnerio.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixnerio.AppTestBase;
import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.activity.AboutUsActivity;
import com.ixnerio.activity.AddressManageActivity;
import com.ixnerio.activity.BookOfFactsActivity;
import com.ixnerio.activity.FeedBackActivity;
import com.ixnerio.activity.LawAndStateMentActivity;
import com.ixnerio.activity.LoginActivity;
import com.ixnerio.activity.RegisterActivity;
import com.ixnerio.activity.SettingActivity;
import com.ixnerio.activity.WebActivity;
import com.ixnerio.stub.SettingsApi;
import com.ixnerio.stub.StubServer;
import com.ixnerio.views.pulltorefresh.PullToRefreshWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, feedback, about, legal text, web and knowledge pages, against the stub server. */
public class SettingsJobsTest extends AppTestBase {

	/**
	 * Asserting that the dialog is showing comes first. If the click did not open a new dialog, an
	 * older, dismissed one would be returned, and the test fails here instead of clicking into it.
	 */
	private static void clickDialogButton(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(id).performClick();
	}

	/**
	 * An Activity treats back as pressed only on the up event that follows a tracked down event,
	 * so both are sent. Dispatching through the activity lets the screen's own key handling see
	 * the press before the default finish.
	 */
	private static void pressBack(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Pressing btn_neg cancels: the stored user survives and the screen stays. Pressing btn_pos
	 * confirms: the user is cleared, the screen finishes, and login starts with the phone number
	 * as an extra.
	 */
	@Test
	public void logOutAsksFirstThenClearsUserAndOpensLogin() {
		loginAs("13566660001");
		SettingActivity screen = open(SettingActivity.class, new Intent());
		assertEquals("13566660001", text(screen, R.id.accountTv));

		screen.findViewById(R.id.exitTv).performClick();
		// The confirmation dialog is shown by the exitTv click just before, so the latest dialog
		// is that one.
		clickDialogButton(R.id.btn_neg);
		assertNotNull(MyApplication.getInstance().readLoginUser());
		assertFalse(screen.isFinishing());

		screen.findViewById(R.id.exitTv).performClick();
		clickDialogButton(R.id.btn_pos);
		assertNull(MyApplication.getInstance().readLoginUser());
		assertTrue(screen.isFinishing());
		assertEquals("13566660001", started(screen, LoginActivity.class).getStringExtra("phone"));
	}

	@Test
	public void changePasswordThenTheNewOneLogsIn() {
		StubServer.User user = loginAs("13566660002");
		SettingActivity settings = open(SettingActivity.class, new Intent());
		settings.findViewById(R.id.changePassRe).performClick();
		Intent change = started(settings, RegisterActivity.class);
		// Type 1 is the mode the settings row asks the register screen for when changing a
		// password.
		assertEquals(1, change.getIntExtra("type", 0));

		RegisterActivity screen = open(RegisterActivity.class, change);
		((EditText) screen.findViewById(R.id.phoneEdit)).setText("13566660002");
		screen.findViewById(R.id.sentTv).performClick();
		// The verification code is issued by the stub server on the sentTv request, so the test
		// polls until the server holds a code for this phone and then types that same code.
		waitFor(() -> server.codeFor("13566660002") != null);
		((EditText) screen.findViewById(R.id.verifiEdit)).setText(server.codeFor("13566660002"));
		((EditText) screen.findViewById(R.id.passWordEdit)).setText("newpass123");
		screen.findViewById(R.id.confirmTv).performClick();
		Intent toLogin = started(screen, LoginActivity.class);
		// user.password is the stub's own record, so this shows the confirm request reached the
		// server before login started.
		assertEquals("newpass123", user.password);

		// Clearing local data makes the login below start with no stored user. Only a successful
		// login can then make readLoginUser non-null.
		MyApplication.getInstance().clearData();
		LoginActivity login = open(LoginActivity.class, toLogin);
		assertEquals("13566660002", text(login, R.id.phoneEdit));
		((EditText) login.findViewById(R.id.passworEdit)).setText("newpass123");
		login.findViewById(R.id.confirmTv).performClick();
		waitFor(() -> MyApplication.getInstance().readLoginUser() != null);
		// A matching token shows the new password logged into the same stub user, not a fresh one.
		assertEquals(user.token, MyApplication.getInstance().readLoginUser().getToken());
	}

	@Test
	public void feedbackNeedsTextThenReachesServerAndCloses() {
		StubServer.User user = loginAs("13566660003");
		SettingActivity settings = open(SettingActivity.class, new Intent());
		settings.findViewById(R.id.feedback).performClick();
		FeedBackActivity screen = open(FeedBackActivity.class, started(settings, FeedBackActivity.class));
		List<com.alibaba.fastjson.JSONObject> received = SettingsApi.of(server).suggestions;
		// The size before tapping shows that the empty submission adds nothing to what the server
		// received.
		int before = received.size();

		screen.findViewById(R.id.readyTv).performClick();
		// Empty content is rejected on the device with a toast, without a request.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(before, received.size());

		((EditText) screen.findViewById(R.id.contentEdit)).setText("希望能加视频");
		screen.findViewById(R.id.readyTv).performClick();
		// The screen finishes only after the server accepts the feedback, so waiting on
		// isFinishing waits for the request to complete.
		waitFor(screen::isFinishing);
		assertEquals("反馈成功", customToast());
		// The newest entry is this test's, because it is the last one added.
		com.alibaba.fastjson.JSONObject sent = received.get(received.size() - 1);
		assertEquals(user.id, sent.getIntValue("userId"));
		assertEquals("希望能加视频", sent.getString("content"));
		// The app version sent is the same 1.0 that the about screen shows.
		assertEquals("1.0", sent.getString("appVersion"));
		assertEquals(Build.MODEL, sent.getString("phoneModel"));
	}

	@Test
	public void aboutShowsVersionName() {
		loginAs("13566660004");
		SettingActivity settings = open(SettingActivity.class, new Intent());
		settings.findViewById(R.id.aboutus).performClick();
		AboutUsActivity screen = open(AboutUsActivity.class, started(settings, AboutUsActivity.class));
		assertTrue(text(screen, R.id.about_version).contains("1.0"));
	}

	@Test
	public void addressesEntryOpensAddressManagement() {
		loginAs("13566660005");
		SettingActivity settings = open(SettingActivity.class, new Intent());
		settings.findViewById(R.id.address).performClick();
		started(settings, AddressManageActivity.class);
	}

	@Test
	public void registerLinkShowsLegalText() throws Exception {
		RegisterActivity register = open(RegisterActivity.class, new Intent());
		register.findViewById(R.id.lawAndStateTv).performClick();
		LawAndStateMentActivity screen = open(LawAndStateMentActivity.class, started(register, LawAndStateMentActivity.class));

		// The title view shows the legal-text title string from resources.
		assertEquals(screen.getString(R.string.statement_and_law_title), text(screen, R.id.id_tv_tittle));
		String asset;
		try (InputStream in = screen.getAssets().open("user_register_protocol_and_privacy.txt")) {
			asset = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Checking for this word first means the equality below cannot pass on two empty texts.
		assertTrue(asset.contains("隐私"));
		// Trimming both sides allows only surrounding whitespace to differ between the bundled
		// asset and the displayed text.
		assertEquals(asset.trim(), text(screen, R.id.id_tv_law_content).trim());
	}

	@Test
	public void webPageShowsTitleAndLoadsUrl() {
		// As a find entry that is not an in-app link opens it.
		Intent intent = new Intent().putExtra("title", "育儿课堂").putExtra("url", "http://example.org/course");
		// The title and url extras are all the web screen needs: one goes to the header, the other
		// into its WebView.
		WebActivity screen = open(WebActivity.class, intent);
		assertEquals("育儿课堂", text(screen, R.id.id_tv_tittle));
		WebView web = (WebView) screen.findViewById(R.id.activity_web_wv);
		// ShadowWebView records the last loadUrl call, which is how the test sees what was loaded.
		assertEquals("http://example.org/course", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void knowledgePagesLoadServerIndexAndBackStepsBack() throws Exception {
		BookOfFactsActivity screen = open(BookOfFactsActivity.class, new Intent());
		// The WebView sits inside the pull-to-refresh wrapper, and getRefreshableView returns it.
		WebView web = ((PullToRefreshWebView) screen.findViewById(R.id.booksWv)).getRefreshableView();
		ShadowWebView shadow = shadowOf(web);
		// The index URL is built from the server address and loaded after creation, so the test
		// polls for it.
		waitFor(() -> shadow.getLastLoadedUrl() != null);
		String index = shadow.getLastLoadedUrl();
		assertEquals(server.baseUrl() + "/knowledge/list", index);
		// Fetching the same URL directly confirms that the stub serves a list page containing a
		// known article title.
		String page = new String(new URL(index).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page.contains("宝宝什么时候会笑"));

		// The host WebView records the pages it shows; a tapped link stays inside the screen.
		shadow.pushEntryToHistory(index);
		String info = server.baseUrl() + "/knowledge/info?id=1";
		// Returning true means the screen's client handled the link itself, here by loading it
		// into the same WebView, as the last loaded URL confirms.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, info));
		assertEquals(info, shadow.getLastLoadedUrl());
		// With the index and the info page pushed, the WebView has two history entries for the
		// back presses below.
		shadow.pushEntryToHistory(info);

		// The first back steps the WebView back to the index and keeps the screen. The second back
		// has no earlier page, so the screen finishes.
		pressBack(screen);
		assertEquals(index, web.getUrl());
		assertFalse(screen.isFinishing());
		pressBack(screen);
		assertTrue(screen.isFinishing());
	}
}
