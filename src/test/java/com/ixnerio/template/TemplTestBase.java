package com.ixnerio.template;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnerio.AppTestBase;
import com.ixnerio.activity.ImportPicFromPhoneActivity;
import com.ixnerio.stub.StubServer;
import com.ixnerio.stub.TemplateApi;
import com.ixnerio.views.flowview.XListView;
import com.ixnerio.views.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The phone and the screen helpers of the template and product tests. */
@Config(qualifiers = "w360dp-h2400dp")
public abstract class TemplTestBase extends AppTestBase {

	/** The phone's media store, listing the image files the test made. */
	public static class Media extends ContentProvider {
		static final List<String> files = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
			for (int i = 0; i < files.size(); i++)
				c.addRow(new Object[] {i + 1, files.get(i)});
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

	@Before
	public void phone() {
		// The picker keeps its photos and selection in statics, which outlive earlier tests' screens.
		ImportPicFromPhoneActivity.mAllPicInfoList.clear();
		ImportPicFromPhoneActivity.mSPathListSelected.clear();
		Media.files.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
	}

	/** A photo of the given size on the phone, listed in its media store. */
	protected static String photo(String name, int width, int height) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		File f = new File(dir, name);
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				img.setRGB(x, y, (x * 31 + y * 17 + name.hashCode()) & 0xFFFFFF);
		ImageIO.write(img, "png", f);
		Media.files.add(f.getAbsolutePath());
		return f.getAbsolutePath();
	}

	/** A design made by the user on the server, as new-maker makes it. */
	protected static JSONObject design(StubServer.User u, String name) {
		JSONObject d = new JSONObject();
		d.put("id", server.nextId());
		d.put("name", name);
		d.put("pic", server.baseUrl() + "/files/" + name);
		d.put("createTime", "2026-12-01 10:00:00");
		TemplateApi.designs(server, u).add(d);
		return d;
	}

	protected static Intent nextStarted(Activity screen) {
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	protected static String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** The text of the app's own custom-view toast. */
	protected static String customToast() {
		return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	protected static boolean shown(View parent, int id) {
		return parent.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The list inside a pull-to-refresh list. */
	protected static ListView list(View ptr) {
		return ((PullToRefreshListView) ptr).getRefreshableView();
	}

	/** The number of data rows of a pull-to-refresh list (without its header row). */
	protected static int rows(View ptr) {
		return list(ptr).getAdapter().getCount() - 1;
	}

	/** The laid-out row view of a data row of a pull-to-refresh list. */
	protected static View row(View ptr, int index) {
		ListView lv = list(ptr);
		shadowOf(Looper.getMainLooper()).idle();
		if (index + 1 < lv.getFirstVisiblePosition() || index + 1 > lv.getLastVisiblePosition()) {
			lv.setSelection(index + 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return lv.getChildAt(index + 1 - lv.getFirstVisiblePosition());
	}

	/** Taps a data row of a pull-to-refresh list. */
	protected static void tapRow(View ptr, int index) {
		list(ptr).performItemClick(row(ptr, index), index + 1, 0);
	}

	/** Scrolls a pull-to-refresh list to its end and pulls up there. */
	protected static void pullUp(View v) {
		list(v).setSelection(list(v).getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = 0;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 1000, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 600, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 500, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	/** The number of cells of a two-column waterfall list. */
	protected static int cells(XListView lv) {
		int n = 0;
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			ViewGroup line = (ViewGroup) lv.getAdapter().getView(i, null, lv);
			for (int c = 0; c < line.getChildCount(); c++)
				if (line.getChildAt(c).findViewById(com.ixnerio.R.id.babyImg) != null)
					n++;
		}
		return n;
	}

	/** A cell of a two-column waterfall list, as the list builds it (its taps reach the list's listeners). */
	protected static View cell(XListView lv, int index) {
		ViewGroup line = (ViewGroup) lv.getAdapter().getView(lv.getHeaderViewsCount() + index / 2, null, lv);
		return line.getChildAt(index % 2);
	}

	/** Taps the "load more" footer of a waterfall list. */
	protected static void loadMore(XListView lv) {
		ViewGroup footer = (ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		footer.getChildAt(0).performClick();
	}
}
