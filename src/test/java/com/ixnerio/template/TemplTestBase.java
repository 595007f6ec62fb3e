package com.ixnerio.template;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.ixnerio.AppTestBase;
import com.ixnerio.R;
import com.ixnerio.activity.ImportPicFromPhoneActivity;
import com.ixnerio.stub.StubServer;
import com.ixnerio.stub.TemplateApi;
import com.ixnerio.views.flowview.XListView;

import org.junit.Before;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/** The phone and the screen helpers of the template and product tests. */
@Config(qualifiers = "w360dp-h2400dp")
public abstract class TemplTestBase extends AppTestBase {

	@Before
	public void phone() {
		// The picker keeps its photos and selection in statics, which outlive earlier tests' screens.
		ImportPicFromPhoneActivity.mAllPicInfoList.clear();
		ImportPicFromPhoneActivity.mSPathListSelected.clear();
		mountStorage();
	}

	/** A photo of the given size on the phone, listed in its media store. */
	protected static String photo(String name, int width, int height) throws Exception {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				img.setRGB(x, y, (x * 31 + y * 17 + name.hashCode()) & 0xFFFFFF);
		return mediaImage("DCIM", name, img).getAbsolutePath();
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

	/** The number of data rows of a pull-to-refresh list (without its header row). */
	protected static int rows(View ptr) {
		return list(ptr).getAdapter().getCount() - 1;
	}

	/** Taps a data row of a pull-to-refresh list. */
	protected static void tapRow(View ptr, int index) {
		list(ptr).performItemClick(row(ptr, index), index + 1, 0);
	}

	/** Scrolls a pull-to-refresh list to its end and pulls up there. */
	protected static void pullUp(View v) {
		list(v).setSelection(list(v).getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		dragUp(v);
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

	/** The picker's select buttons, once it shows the given number of them. */
	protected static List<View> selectButtons(Activity picker, int count) {
		List<View> selects = new ArrayList<>();
		waitFor(() -> {
			selects.clear();
			findAll(picker.getWindow().getDecorView(), R.id.bt_import_pic_select, selects);
			return selects.size() == count;
		});
		return selects;
	}

	private static void findAll(View v, int id, List<View> out) {
		if (v.getId() == id && v.getVisibility() == View.VISIBLE)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				findAll(((ViewGroup) v).getChildAt(i), id, out);
	}
}
