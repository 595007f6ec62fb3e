/*
 * Tests of what the app does when PushManager delivers data from the push service: JSON payloads,
 * whose type field selects the action, and the client id. The push helper puts the payload into
 * the extras bundle, delivers it with code 10001 and drains the main looper, so the receiver's
 * work is done before any assertion. Each test logs in its own number and checks the started
 * intents, toasts, notifications or stored data that result. Downloads, a DownloadManager subclass
 * defined here, lets the upgrade test set the download's state and watch enqueue and remove.
 */
package com.ixnerio.news;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnerio.AppTestBase;
import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.activity.LoginActivity;
import com.ixnerio.activity.MainActivity;
import com.ixnerio.activity.MyPhotoActivity;
import com.ixnerio.activity.NewsDetailActivity;
import com.ixnerio.activity.NewsNotifyActivity;
import com.ixnerio.activity.PushMsgShowActivity;
import com.ixnerio.contant.Constants;
import com.ixnerio.pojo.BabyInfo;
import com.ixnerio.stub.StubServer;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the push service brings to PushReceiver: payloads and the client id. */
public class PushJobsTest extends AppTestBase {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The payload goes in as bytes under "payload", next to a task id and a message id. The
	 * client-id test uses code 10002 instead.
	 */
	private static void push(String payload) {
		Bundle extras = new Bundle();
		extras.putByteArray("payload", payload.getBytes());
		extras.putString("taskid", "t1");
		extras.putString("messageid", "m1");
		PushManager.getInstance().deliver(app(), 10001, extras);
		// Runs the work the receiver posted to the main thread, so its effects are in place when
		// this returns.
		ShadowLooper.idleMainLooper();
		// The receiver numbers each notification by the current millisecond, so the next push
		// comes in a later one.
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			// An interrupted sleep becomes a test failure instead of a silently shortened gap.
			throw new AssertionError(e);
		}
	}

	/**
	 * Type 3 shows the logged-in-elsewhere toast, finishes the open screens and asks the user to
	 * log in again.
	 */
	@Test
	public void loggedInElsewhereClosesAllAndAsksToLogIn() {
		loginAs("13900001411");
		// An open screen is needed to show that it gets finished.
		Activity screen = Robolectric.buildActivity(MyPhotoActivity.class).setup().get();
		push("{\"type\":3}");
		assertEquals("您的账号已在其他手机登陆", customToast());
		assertTrue(screen.isFinishing());
		// The login screen is started from the application context with the former phone number
		// filled in.
		assertEquals("13900001411", started(app(), LoginActivity.class).getStringExtra("phone"));
	}

	@Test
	public void babyChangedIsStoredAndMeTabOpens() {
		loginAs("13900001412");
		// a logged-in user has a main baby
		setLoginBaby(new BabyInfo());
		push("{\"type\":5,\"obj\":{\"id\":77,\"name\":\"小宝\"}}");
		assertEquals("小宝", MyApplication.getInstance().readBabyInfo().getName());
		Intent main = started(app(), MainActivity.class);
		assertTrue(main.getBooleanExtra("isChangeBaby", false));
		MainActivity shown = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals(3, ((TabHost) shown.findViewById(R.id.tabhost)).getCurrentTab());
	}

	/**
	 * Type 0 with an inner type 1 shows the message dialog. Its "查看" button opens
	 * NewsDetailActivity for the message id and finishes the dialog.
	 */
	@Test
	public void messageDialogOpensTheMessage() {
		loginAs("13900001413");
		push("{\"type\":0,\"obj\":{\"type\":1,\"id\":2003,\"pushContent\":\"快来看看新主题\"}}");
		PushMsgShowActivity dialog = Robolectric.buildActivity(PushMsgShowActivity.class, started(app(), PushMsgShowActivity.class)).setup().get();
		assertEquals("新消息", ((TextView) dialog.findViewById(R.id.titleTv)).getText().toString());
		assertEquals("快来看看新主题", ((TextView) dialog.findViewById(R.id.contentTv)).getText().toString());
		Button open = (Button) dialog.findViewById(R.id.completeBtn);
		assertEquals("查看", open.getText().toString());
		open.performClick();
		Intent detail = shadowOf(dialog).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2003, detail.getIntExtra("id", 0));
		assertTrue(dialog.isFinishing());
	}

	/** The device's download service: one download whose state the test sets. */
	static class Downloads extends DownloadManager {
		/**
		 * The last request passed to enqueue, so the test can read the URL the app downloads.
		 */
		DownloadManager.Request request;
		/**
		 * Starts pending, and file stays null until the test marks the download successful.
		 */
		int status = STATUS_PENDING;
		String file;
		boolean removed;

		Downloads(Context context) {
			super(context);
		}

		@Override
		public long enqueue(Request request) {
			this.request = request;
			return 7;
		}

		@Override
		public Cursor query(Query query) {
			MatrixCursor c = new MatrixCursor(new String[] { COLUMN_STATUS, COLUMN_LOCAL_FILENAME, COLUMN_REASON,
					COLUMN_TITLE, COLUMN_TOTAL_SIZE_BYTES, COLUMN_BYTES_DOWNLOADED_SO_FAR });
			// The row reports a total of 100 bytes with 0 downloaded, whatever the status.
			c.addRow(new Object[] { status, file, 0, "app.apk", 100, 0 });
			return c;
		}

		@Override
		public int remove(long... ids) {
			removed = true;
			return ids.length;
		}
	}

	/**
	 * A forced upgrade (forceEdition 1) hides cancel, downloads the payload URL and, once the
	 * download is reported complete, opens the local file.
	 */
	@Test
	public void upgradeDownloadsThenOpensTheFile() {
		loginAs("13900001414");
		push("{\"type\":0,\"obj\":{\"type\":0,\"editionPrompt\":\"发现新版本\",\"forceEdition\":1,\"url\":\"http://127.0.0.1/app.apk\"}}");
		// Only create runs here, so Downloads is installed as the base context's download service
		// before the rest of the lifecycle and the click.
		ActivityController<PushMsgShowActivity> controller = Robolectric.buildActivity(PushMsgShowActivity.class, started(app(), PushMsgShowActivity.class)).create();
		PushMsgShowActivity dialog = controller.get();
		Downloads downloads = new Downloads(dialog);
		Shadow.<ShadowContextImpl>extract(dialog.getBaseContext()).setSystemService(Context.DOWNLOAD_SERVICE, downloads);
		controller.start().postCreate(null).resume().visible();
		assertEquals("升级通知", ((TextView) dialog.findViewById(R.id.titleTv)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.cancelBtn).getVisibility());

		dialog.findViewById(R.id.completeBtn).performClick();
		assertEquals("http://127.0.0.1/app.apk", shadowOf(downloads.request).getUri().toString());
		// still waiting: the download stays
		dialog.getContentResolver().notifyChange(PushMsgShowActivity.CONTENT_URI, null);
		assertFalse(downloads.removed);

		downloads.status = DownloadManager.STATUS_SUCCESSFUL;
		downloads.file = "/sdcard/Download/app.apk";
		// The broadcast carries id 7, the value enqueue returned, so the dialog treats it as its
		// own download and opens the file. It opens it with ACTION_VIEW and a file URI made from
		// the path.
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
		ShadowLooper.idleMainLooper();
		Intent open = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.parse("file:///sdcard/Download/app.apk"), open.getData());
	}

	/**
	 * A payload with no type and one with type 2 each post a notification. Their order in the list
	 * is not relied on, so each is picked out by its text.
	 */
	@Test
	public void otherMessagesPostNotifications() {
		loginAs("13900001415");
		push("{\"obj\":{\"type\":1,\"pushContent\":\"宝宝的新照片已上传\"}}");
		push("{\"type\":2,\"obj\":{\"type\":0,\"url\":\"http://127.0.0.1/news\",\"pushContent\":\"活动详情\"}}");
		List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(2, posted.size());
		Notification list = posted.get(0).extras.getString(Notification.EXTRA_TEXT).equals("宝宝的新照片已上传") ? posted.get(0) : posted.get(1);
		Notification web = list == posted.get(0) ? posted.get(1) : posted.get(0);
		// The message notification opens NewsNotifyActivity; the web one opens an intent whose
		// data is the payload URL.
		assertEquals(NewsNotifyActivity.class.getName(), shadowOf(list.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("活动详情", web.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Uri.parse("http://127.0.0.1/news"), shadowOf(web.contentIntent).getSavedIntent().getData());
	}

	/**
	 * While logged in, the client id is sent to the server at once. After clearData it is kept in
	 * Constants.CLIENT_ID and sent when the next user logs in.
	 */
	@Test
	public void clientIdReachesServerNowOrAtNextLogIn() {
		StubServer.User user = loginAs("13900001416");
		Bundle cid = new Bundle();
		cid.putString("clientid", "cid-logged-in");
		PushManager.getInstance().deliver(app(), 10002, cid);
		waitFor(() -> "cid-logged-in".equals(user.clientId));

		MyApplication.getInstance().clearData();
		cid.putString("clientid", "cid-later");
		PushManager.getInstance().deliver(app(), 10002, cid);
		ShadowLooper.idleMainLooper();
		try {
			// The id must be kept in the static field, which the finally block resets so other
			// tests do not inherit it.
			assertEquals("cid-later", Constants.CLIENT_ID);
			StubServer.User other = server.addUser("13900001417", "secret123");
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			((EditText) login.findViewById(R.id.phoneEdit)).setText("13900001417");
			((EditText) login.findViewById(R.id.passworEdit)).setText("secret123");
			login.findViewById(R.id.confirmTv).performClick();
			waitFor(() -> "cid-later".equals(other.clientId));
		} finally {
			Constants.CLIENT_ID = "";
		}
	}

	/**
	 * After two message notifications, neither one's content intent may be cancelled, so an older
	 * notification still opens the list.
	 */
	@Test
	public void everyMessageNotificationStillOpensTheList() {
		loginAs("13900001418");
		push("{\"obj\":{\"type\":1,\"pushContent\":\"第一条\"}}");
		push("{\"obj\":{\"type\":1,\"pushContent\":\"第二条\"}}");
		List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(2, posted.size());
		for (Notification n : posted)
			assertFalse(shadowOf(n.contentIntent).isCanceled());
	}

	/**
	 * A completion broadcast for id 3, which the dialog never enqueued, must neither finish the
	 * dialog nor change its "下载" button.
	 */
	@Test
	public void upgradeDialogStaysWhenAnotherDownloadFinishes() {
		loginAs("13900001419");
		push("{\"type\":0,\"obj\":{\"type\":0,\"editionPrompt\":\"发现新版本\",\"forceEdition\":0,\"url\":\"http://127.0.0.1/app.apk\"}}");
		PushMsgShowActivity dialog = Robolectric.buildActivity(PushMsgShowActivity.class, started(app(), PushMsgShowActivity.class)).setup().get();
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 3L));
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isFinishing());
		assertEquals("下载", ((Button) dialog.findViewById(R.id.completeBtn)).getText().toString());
	}
}
