package com.ixnerio;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnerio.activity.MainActivity;
import com.ixnerio.base.BaseSharedPreUtils;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pojo.BabyInfo;
import com.ixnerio.pojo.UserInfo;
import com.ixnerio.stub.BabyApi;
import com.ixnerio.stub.StubServer;
import com.ixnerio.utils.TabFragmentHost;
import com.ixnerio.views.pulltorefresh.PullToRefreshBase;
import com.ixnerio.views.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.socialize.ShareAction;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a test in Robolectric against the stub server, starting with nobody logged in, and holds
 * the helpers that the tests of several screens share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final StubServer server = StubServer.shared();

	/** The app's preferences outlive the application object, so each test starts them empty. */
	@Before
	public void loggedOut() {
		BaseSharedPreUtils.init(MyApplication.getInstance()).edit().clear().commit();
	}

	/**
	 * Lets the requests under way answer, and runs what the screens left queued, while this test's
	 * application still stands.
	 */
	@After
	public void settleQueuedWork() {
		settleRequests();
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
	}

	/** Registers a user on the server and stores it in the app as the logged-in user. */
	protected static StubServer.User loginAs(String phone) {
		StubServer.User user = server.addUser(phone, "password1");
		MyApplication.getInstance().saveUserInfo(JSON.parseObject(user.toJson().toJSONString(), UserInfo.class));
		return user;
	}

	/** Gives the stored logged-in user this baby. */
	protected static void setLoginBaby(BabyInfo baby) {
		UserInfo info = MyApplication.getInstance().readLoginUser();
		info.setBabyInfo(baby);
		MyApplication.getInstance().saveUserInfo(info);
	}

	/** A server user with a main baby, stored in the app as the logged-in user and default baby. */
	protected static StubServer.User loginWithBaby(String phone, String babyName, String birth) {
		StubServer.User user = loginAs(phone);
		BabyInfo baby = JSON.parseObject(BabyApi.addBaby(server, user, babyName, birth, 0, "").toJSONString(), BabyInfo.class);
		setLoginBaby(baby);
		MyApplication.getInstance().saveDefalutBaby(baby);
		return user;
	}

	/** The requests that loopj has been handed and not finished, counted as they are sent. */
	private static final AtomicInteger unfinished = new AtomicInteger();

	static {
		AsyncHttpClient client = ReflectionHelpers.getStaticField(ManGoHttpClient.class, "client");
		// loopj hands one HttpContext to all requests, and this host's httpclient 4.5 reads the
		// connection from it to check for a proxy and to find a user token, so a request could take
		// another's released connection and fail. There is no proxy, login or TLS here.
		DefaultHttpClient http = (DefaultHttpClient) client.getHttpClient();
		http.removeRequestInterceptorByClass(RequestProxyAuthentication.class);
		http.setUserTokenHandler(context -> null);
		// loopj's own pool, with a count that can't miss a request between its queue and a thread.
		client.setThreadPool(
				new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>()) {
					@Override
					public void execute(Runnable request) {
						unfinished.incrementAndGet();
						super.execute(request);
					}

					@Override
					protected void afterExecute(Runnable request, Throwable thrown) {
						unfinished.decrementAndGet();
					}
				});
	}

	/** Waits until no request is under way, then lets the screens handle the answers and lay out. */
	protected static void settleRequests() {
		// One wait for all three, so that a request or parse that a handled answer starts keeps it
		// waiting: an answer reaches the main looper, which starts a thread that posts it parsed.
		waitFor(() -> unfinished.get() == 0 && !parsingAnswers() && shadowOf(Looper.getMainLooper()).isIdle());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Whether a thread that loopj's JSON handler starts to parse an answer has yet to post it. */
	private static boolean parsingAnswers() {
		return running(JsonHttpResponseHandler.class);
	}

	/** Whether a thread still runs a task that is an inner class of the owner. */
	protected static boolean running(Class<?> owner) {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			Object task = ReflectionHelpers.getField(thread, "target");
			if (task != null && task.getClass().getName().startsWith(owner.getName() + "$"))
				return true;
		}
		return false;
	}

	/** Idles the main looper, where loopj delivers the server's answers, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// Real time: Robolectric's clock stands still while the server answers.
		Instant end = Instant.now().plusSeconds(10);
		boolean held;
		while (!(held = condition.getAsBoolean()) && Instant.now().isBefore(end)) {
			ShadowLooper.idleMainLooper();
			LockSupport.parkNanos(10000000);
		}
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", held);
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits until an activity is started (the host keeps one queue for all screens) and takes it. */
	protected static Intent nextStarted(ContextWrapper screen) {
		Intent[] next = new Intent[1];
		waitFor(() -> next[0] != null || (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** Takes the next started activity, which must be the expected screen. */
	protected static Intent started(ContextWrapper screen, Class<?> expected) {
		Intent next = nextStarted(screen);
		assertEquals(expected.getName(), started(next));
		return next;
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static boolean shown(View parent, int id) {
		return parent.findViewById(id).getVisibility() == View.VISIBLE;
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The text of the app's own custom-view toast. */
	protected static String customToast() {
		return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** Opens the top bar's menu and taps an entry. */
	protected static void menu(Activity screen, int entry) {
		screen.findViewById(R.id.id_tv_right_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
	}

	/** Taps the share popup's WeChat-friend button once it shows; answers what the share SDK got. */
	protected static ShareAction shareToWxFriend() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tb_pop_share_platform_wx_friend) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.tb_pop_share_platform_wx_friend).performClick();
		return ShareAction.getLastShare();
	}

	protected static TabFragmentHost tabs(MainActivity main) {
		return (TabFragmentHost) main.findViewById(R.id.tabhost);
	}

	/**
	 * Switches to the tab at the index, as a tap on its indicator does (Robolectric's TabHost keeps
	 * the indicators outside the TabWidget, so they take no taps), and answers its fragment once
	 * it is shown.
	 */
	protected static Fragment openTab(MainActivity main, int index) {
		tabs(main).setCurrentTab(index);
		Fragment[] f = new Fragment[1];
		waitFor(() -> (f[0] = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(index))) != null
				&& f[0].getView() != null);
		return f[0];
	}

	protected static ListAdapter unwrap(ListAdapter adapter) {
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The list inside a pull-to-refresh list. */
	protected static ListView list(View ptr) {
		return ((PullToRefreshListView) ptr).getRefreshableView();
	}

	/** The list inside the screen's pull-to-refresh list R.id.listlv. */
	protected static ListView list(Activity screen) {
		return list(screen.findViewById(R.id.listlv));
	}

	/** The laid-out row view of a data row of a pull-to-refresh list (its header row comes first). */
	protected static View row(View ptr, int index) {
		ListView lv = list(ptr);
		shadowOf(Looper.getMainLooper()).idle();
		if (index + 1 < lv.getFirstVisiblePosition() || index + 1 > lv.getLastVisiblePosition()) {
			lv.setSelection(index + 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return lv.getChildAt(index + 1 - lv.getFirstVisiblePosition());
	}

	/** Drags a finger up over the view, from y 1000 to 500. */
	protected static void dragUp(View v) {
		long t = 0;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 1000, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 600, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 500, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	/** What a pull from the end of a pull-to-refresh view does once released. */
	protected static void releasePullUp(View ptr) throws Exception {
		Method start = PullToRefreshBase.class.getDeclaredMethod("startRefreshing", boolean.class);
		start.setAccessible(true);
		start.invoke(ptr, false);
	}

	/** The phone's media store: the image files a test made, as MediaStore.Images rows. */
	public static class MediaProvider extends ContentProvider {
		static final List<String> files = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
			for (int i = 0; i < files.size(); i++)
				c.addRow(new Object[] { i + 1, files.get(i) });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** Mounts the phone's external storage, with a media store that lists no image yet. */
	protected static void mountStorage() {
		MediaProvider.files.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
	}

	/** Writes the image as a PNG into the folder on external storage and lists it in the media store. */
	protected static File mediaImage(String dir, String name, BufferedImage img) throws IOException {
		File d = new File(Environment.getExternalStorageDirectory(), dir);
		d.mkdirs();
		File f = new File(d, name);
		ImageIO.write(img, "png", f);
		MediaProvider.files.add(f.getAbsolutePath());
		return f;
	}
}
