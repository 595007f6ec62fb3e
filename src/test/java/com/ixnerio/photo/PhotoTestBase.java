package com.ixnerio.photo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSON;
import com.ixnerio.AppTestBase;
import com.ixnerio.MyApplication;
import com.ixnerio.activity.ImportPicFromPhoneActivity;
import com.ixnerio.pojo.UserInfo;
import com.ixnerio.service.UpPhotoService;
import com.ixnerio.stub.BabyApi;
import com.ixnerio.stub.StubServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The phone for the photo tests: image files on its external storage, listed by a media provider
 * as the system's media store lists them, and the system's part in running the upload service.
 */
abstract class PhotoTestBase extends AppTestBase {

	/** The phone's media store: the image files it lists, as MediaStore.Images rows. */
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

	protected StubServer.User user;

	@Before
	public void phone() {
		MediaProvider.files.clear();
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
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
	}

	/** A logged-in user with a baby, as the upload tables file rows under both. */
	protected StubServer.User loginWithBaby(String phone) {
		user = loginAs(phone);
		com.alibaba.fastjson.JSONObject baby = BabyApi.addBaby(server, user, "小宝", "2015-01-01", 0, "");
		UserInfo info = MyApplication.getInstance_2().readLoginUser();
		info.setBabyInfo(JSON.parseObject(baby.toJSONString(), com.ixnerio.pojo.BabyInfo.class));
		MyApplication.getInstance_2().saveUserInfo(info);
		MyApplication.getInstance_2().saveDefalutBaby(info.getBabyInfo());
		return user;
	}

	/** Makes a small PNG taken at the given time ("yyyy-MM-dd HH:mm:ss") and lists it in the media store. */
	protected static String photo(String dir, String name, String takenAt) throws Exception {
		File d = new File(Environment.getExternalStorageDirectory(), dir);
		d.mkdirs();
		File f = new File(d, name);
		BufferedImage img = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, name.hashCode() & 0xFFFFFF);
		ImageIO.write(img, "png", f);
		f.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(takenAt).getTime());
		MediaProvider.files.add(f.getAbsolutePath());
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
