package com.ixnerio.photo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixnerio.AppTestBase;
import com.ixnerio.activity.ImportPicFromPhoneActivity;
import com.ixnerio.service.UpPhotoService;
import com.ixnerio.stub.StubServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The phone for the photo tests: image files on its external storage, listed by a media provider
 * as the system's media store lists them, and the system's part in running the upload service.
 */
abstract class PhotoTestBase extends AppTestBase {

	protected StubServer.User user;

	@Before
	public void phone() {
		// A fresh process starts with empty picture lists and selections (new lists: screens of
		// earlier tests keep theirs).
		ImportPicFromPhoneActivity.mAllPicInfoList = new ArrayList<>();
		ImportPicFromPhoneActivity.mOneDirInfoList = new ArrayList<>();
		ImportPicFromPhoneActivity.mSPathListSelected = new ArrayList<>();
		try {
			java.lang.reflect.Field last = com.ixnerio.utils.CommonTools.class.getDeclaredField("mLastClickTime");
			last.setAccessible(true);
			last.setLong(null, 0L);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		mountStorage();
	}

	/** A logged-in user with a baby, as the upload tables file rows under both. */
	protected StubServer.User loginWithBaby(String phone) {
		user = loginWithBaby(phone, "小宝", "2015-01-01");
		return user;
	}

	/** Makes a small PNG taken at the given time ("yyyy-MM-dd HH:mm:ss") and lists it in the media store. */
	protected static String photo(String dir, String name, String takenAt) throws Exception {
		BufferedImage img = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, name.hashCode() & 0xFFFFFF);
		File f = mediaImage(dir, name, img);
		f.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(takenAt).getTime());
		return f.getAbsolutePath();
	}

	/** A photo the user uploaded earlier, as the server keeps it; answers its id. */
	protected int seed(int noteId, String takenAt) {
		com.alibaba.fastjson.JSONObject p = new com.alibaba.fastjson.JSONObject();
		p.put("id", server.nextId());
		p.put("noteId", noteId);
		p.put("subjectId", "");
		p.put("type", 2);
		p.put("saveName", server.baseUrl() + "/files/seed" + p.getIntValue("id") + ".png");
		p.put("width", 8);
		p.put("height", 6);
		p.put("originalTime", takenAt);
		user.photos.add(p);
		return p.getIntValue("id");
	}

	/** The rows an adapter gave the list, without its header and footer views. */
	protected static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A row of the list as its adapter builds it. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** Pulls the view from its start (down) or end (up) far enough to refresh. */
	protected static void pull(android.view.View v, boolean fromStart) {
		float from = 300, to = fromStart ? 900 : -300;
		v.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, from, 0));
		v.onTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 0, to, 0));
		v.onTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 0, to, 0));
	}

	/** Like waitFor, but lets the main looper's clock run on, so delayed tasks fire too. */
	protected static void waitRunning(BooleanSupplier condition) {
		// The looper's clock is the one that System.currentTimeMillis reads here, so the bound is a count.
		for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			runStartedService();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The system's part: runs the upload service when the app has asked for it. */
	protected static void runStartedService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		if (started != null && UpPhotoService.class.getName().equals(started.getComponent().getClassName()))
			Robolectric.buildService(UpPhotoService.class, started).create().startCommand(0, 1);
	}
}
