/*
 * Exercises PictureDetailActivity and RelatedThemeManagerActivity against the stub server's theme
 * store (SubjectApi) and picture-detail store (PicDetailApi). Helpers seed those stores directly.
 * themePhoto puts a photo into a system theme's album, link ties a picture to a theme, and comment
 * stores Base64-encoded text comments. open builds the detail screen from an
 * ActivityToPicDetailData extra. Tests read the screen's lists through fresh adapter views and
 * check the stores after each action with commentsOf, linksOfUser and the album. The voice and
 * download tests play the device's part: they write the files the recorder or DownloadManager
 * would write and send the completion broadcast.
 */
package com.ixnerio.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnerio.R;
import com.ixnerio.activity.GrowthPicManagerActivity;
import com.ixnerio.activity.PictureDetailActivity;
import com.ixnerio.activity.RelatedThemeManagerActivity;
import com.ixnerio.activity.WebActivity;
import com.ixnerio.contant.Constants;
import com.ixnerio.pojo.ActivityToPicDetailData;
import com.ixnerio.pojo.LeaveMessageInfo;
import com.ixnerio.stub.PicDetailApi;
import com.ixnerio.stub.StubServer;
import com.ixnerio.stub.SubjectApi;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.DownloadUtil;
import com.ixnerio.views.emoji.EmojiEditText;
import com.ixnerio.views.pulltorefresh.PullToRefreshListView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The picture detail screen: the picture, its knowledge and themes, comments, share, delete, download. */
public class PictureDetailTest extends PhotoTestBase {

	@Test
	public void opensWithKnowledgeAndRelatedThemes() {
		loginWithBaby("13800000901");
		// The photo sits in system theme 9001's album.
		String pic = themePhoto("9001");
		// Links to themes 9002 and 9001.
		link(pic, SubjectApi.SYSTEM, "9002", "第一次翻身");
		link(pic, SubjectApi.SYSTEM, "9001", "第一次微笑");
		// Opened from 3 with theme 9001: the link to 9001 shows as the knowledge entry, and the
		// link to 9002 shows in the related-themes grid.
		PictureDetailActivity d = open(pic, 3, "9001");

		ListView knowledge = d.findViewById(R.id.lv_theme_info_list);
		GridView themes = d.findViewById(R.id.gv_theme_list);
		waitFor(() -> knowledge.getAdapter().getCount() == 1 && themes.getAdapter().getCount() == 1);
		// The picture is shown at screen width, its height in proportion (8 x 6).
		ImageView main = d.findViewById(R.id.iv_pic_detail_main_pic);
		int width = CommonTools.getScreenWidth(d);
		// Integer math multiplies first, so a width of 480 gives 480 * 6 / 8 = 360; waitFor is
		// used because the size is set after the picture's data loads.
		waitFor(() -> ((LinearLayout.LayoutParams) main.getLayoutParams()).height == width * 6 / 8);
		assertEquals("第一次翻身", ((TextView) themes.getAdapter().getView(0, null, themes)).getText().toString());
		View entry = knowledge.getAdapter().getView(0, null, knowledge);
		assertEquals("第一次微笑", ((TextView) entry.findViewById(R.id.tv_pic_detail_theme_info_theme)).getText().toString());

		// A knowledge entry opens WebActivity on the server's knowledge page.
		entry.performClick();
		Intent web = started(d, WebActivity.class);
		assertTrue(web.getStringExtra("url").startsWith(server.baseUrl() + "/knowledge/info"));

		// The manage button leads to RelatedThemeManagerActivity.
		d.findViewById(R.id.ib_pic_detal_manager_rel_theme).performClick();
		assertEquals(RelatedThemeManagerActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void textCommentsWithEmojiAreSentAndListedAndPaged() {
		loginWithBaby("13800000902");
		String pic = themePhoto("9001");
		// Twenty-one comments: one page of 20 plus one more, newest first.
		for (int i = 1; i <= 21; i++)
			comment(pic, "留言" + i);
		PictureDetailActivity d = open(pic, 3, "9001");
		PullToRefreshListView ptr = d.findViewById(R.id.prl_pic_detail_leave_message);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> rows(list) == 20);
		assertEquals("留言21", commentText(list, 0));
		ImportPhotoTest.layout(d);
		pull(ptr, false);
		waitFor(() -> rows(list) == 21);
		// After the pull the oldest comment is row 20.
		assertEquals("留言1", commentText(list, 20));

		// Enter with an empty input is refused with a toast.
		EmojiEditText input = d.findViewById(R.id.et_pic_detail_input);
		enter(input);
		assertEquals("输入无效，请重新输入", customToast());

		input.setText("宝宝笑了");
		// The cursor goes at the end, so the emoji is added after the text.
		input.setSelection(input.length());
		d.findViewById(R.id.iv_pic_detail_expression).performClick();
		PopupWindow emojis = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(emojis.isShowing());
		GridView grid = (GridView) ((LinearLayout) emojis.getContentView()).getChildAt(0);
		// The popup's content holds the emoji grid as its first child, and item 0 is clicked.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		String typed = input.getText().toString();
		assertEquals("宝宝笑了\uD83D\uDE00", typed);
		// The new comment is at row 0 right after enter.
		enter(input);
		assertEquals(typed, commentText(list, 0));
		waitFor(() -> commentsOf(pic).size() == 22);
		// The 22nd stored comment, index 21, holds the Base64 of the typed text's UTF-8 bytes, as
		// comment() encodes it.
		JSONObject sent = commentsOf(pic).get(21);
		assertEquals(typed, new String(java.util.Base64.getDecoder().decode(sent.getString("content")), java.nio.charset.StandardCharsets.UTF_8));
	}

	@Test
	public void voiceCommentIsRecordedSentAndPlayed() throws Exception {
		loginWithBaby("13800000903");
		String pic = themePhoto("9001");
		PictureDetailActivity d = open(pic, 3, "9001");
		settleRequests(); // the comment list, still empty, comes before the voice is recorded
		ListView list = d.<PullToRefreshListView>findViewById(R.id.prl_pic_detail_leave_message).getRefreshableView();
		// Voice input shows the press-to-talk button.
		d.findViewById(R.id.iv_pic_detail_voice_input).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.bt_pic_detail_voice_press).getVisibility());

		// A press let go at once is too short and sends nothing.
		press(d, MotionEvent.ACTION_DOWN);
		press(d, MotionEvent.ACTION_UP);
		assertEquals("录音时间过短", customToast());

		Thread.sleep(1100);
		press(d, MotionEvent.ACTION_DOWN);
		// The recorder's file, as the device writes it where the screen told the recorder to.
		java.lang.reflect.Field target = PictureDetailActivity.class.getDeclaredField("voiceName");
		target.setAccessible(true);
		File voice = new File((String) target.get(d));
		voice.getParentFile().mkdirs();
		// A few bytes, so the file exists and has content to upload.
		Files.write(voice.toPath(), new byte[] { 35, 33, 65, 77, 82, 10 });
		// Holds the press for just over 2 s; the sent voiceTime of 2 counts whole seconds.
		Thread.sleep(2100);
		press(d, MotionEvent.ACTION_UP);
		waitFor(() -> commentsOf(pic).size() == 1);
		JSONObject sent = commentsOf(pic).get(0);
		assertEquals(1, sent.getIntValue("type"));
		assertEquals(2, sent.getIntValue("voiceTime"));
		// Keeps the file name after the last slash of the stored URL; the screen saves its copy
		// under MY_VOICE_PATH.
		String stored = sent.getString("content").replaceAll(".*/", "");
		File local = new File(Constants.MY_VOICE_PATH, stored);
		waitFor(local::exists);

		View row = row(list, 0);
		assertEquals("2''", ((TextView) row.findViewById(R.id.tv_pic_detail_leave_msg_voice_length)).getText().toString());
		// Tells Robolectric's ShadowMediaPlayer about the local file, with a length of 2000 ms, so
		// that playback can start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		row.findViewById(R.id.tv_pic_detail_leave_msg_voice).performClick();
		// A voice that fails to play is marked 1; a played one stays ready (0).
		row = row(list, 0);
		assertEquals(View.GONE, row.findViewById(R.id.iv_pic_detail_leave_msg_unload).getVisibility());
		assertEquals(d.getResources().getColor(R.color.gray3), ((TextView) row.findViewById(R.id.tv_pic_detail_leave_msg_voice_length)).getCurrentTextColor());
	}

	@Test
	public void aVoiceThatFailsToDownloadIsFetchedAgain() throws Exception {
		loginWithBaby("13800000908");
		String pic = themePhoto("9001");
		// A voice file that the stub server serves; keepFile answers its URL.
		StubServer.FilePart amr = new StubServer.FilePart();
		amr.filename = "v.amr";
		amr.data = new byte[] { 35, 33, 65, 77, 82, 10 };
		String url = server.keepFile(amr);
		// Stored as a text comment, then changed in place into a 3-second voice comment pointing
		// at that URL.
		comment(pic, "");
		JSONObject c = PicDetailApi.of(server).comments.get(PicDetailApi.of(server).comments.size() - 1);
		c.put("type", 1);
		c.put("content", url);
		c.put("voiceTime", 3);
		// The download can't write its partial file: a folder with something in it stands there.
		File local = new File(Constants.MY_VOICE_PATH, url.replaceAll(".*/", ""));
		// A file named x inside a directory at the partial file's path.
		File blocker = new File(local.getPath() + ".tmp", "x");
		blocker.getParentFile().mkdirs();
		Files.write(blocker.toPath(), new byte[1]);

		PictureDetailActivity d = open(pic, 3, "9001");
		settleRequests();
		ListView list = d.<PullToRefreshListView>findViewById(R.id.prl_pic_detail_leave_message).getRefreshableView();
		// Building the row starts the voice download.
		row(list, 0);
		// Waits until no DownloadUtil work is running, so the failure has been recorded.
		waitFor(() -> !running(DownloadUtil.class));
		List<LeaveMessageInfo> comments = ReflectionHelpers.getField(d, "mLeaveMessageInfoList");
		// After the failed download the comment's status is 2.
		assertEquals(2, comments.get(0).getUploadStatus());

		// Once the folder is gone, the row fetches the voice again when it is shown.
		blocker.delete();
		blocker.getParentFile().delete();
		// Building the row again starts a new download, which now succeeds.
		row(list, 0);
		waitFor(local::exists);
	}

	@Test
	public void relatedThemesAreSearchedAddedAndRemoved() {
		loginWithBaby("13800000904");
		String pic = themePhoto("9001");
		link(pic, SubjectApi.SYSTEM, "9002", "第一次翻身");
		// The picture id goes in as a long extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelatedThemeManagerActivity.class).putExtra("picid", Long.parseLong(pic));
		RelatedThemeManagerActivity r = Robolectric.buildActivity(RelatedThemeManagerActivity.class, intent).setup().get();
		ListView related = r.findViewById(R.id.ll_pic_related_theme);
		waitFor(() -> related.getAdapter().getCount() == 1);

		// The right-hand button opens the add panel.
		r.findViewById(R.id.id_tv_right).performClick();
		assertEquals(View.VISIBLE, r.findViewById(R.id.ll_pic_related_theme_add).getVisibility());
		((EditText) r.findViewById(R.id.et_pic_related_theme_add)).setText("第一次");
		// Typing the keyword fills this list with search results.
		ListView found = r.findViewById(R.id.lv_pic_related_theme_add);
		waitFor(() -> found.getAdapter().getCount() > 2);
		int added = -1, other = -1;
		// Finds the positions of the theme already linked (9002) and of one that is not linked.
		for (int i = 0; i < found.getAdapter().getCount(); i++) {
			String name = ((com.ixnerio.pojo.SearchThemeInfo) found.getAdapter().getItem(i)).getName();
			if (name.equals("第一次翻身"))
				added = i;
			else if (name.equals("第一次微笑"))
				other = i;
		}
		// The linked theme is flagged as added in the results.
		assertTrue(((com.ixnerio.pojo.SearchThemeInfo) found.getAdapter().getItem(added)).isAdded());
		assertFalse(((com.ixnerio.pojo.SearchThemeInfo) found.getAdapter().getItem(other)).isAdded());
		// The keyword is marked in the names.
		CharSequence shown = ((TextView) found.getAdapter().getView(other, null, found).findViewById(R.id.tv_search_theme_name)).getText();
		assertTrue(((Spanned) shown).getSpans(0, shown.length(), ForegroundColorSpan.class).length > 0);

		final int pick = other;
		// Adding the other theme makes a second link for the user once the server answers.
		found.getAdapter().getView(pick, null, found).findViewById(R.id.iv_search_theme_add).performClick();
		waitFor(() -> ((com.ixnerio.pojo.SearchThemeInfo) found.getAdapter().getItem(pick)).isAdded());
		assertEquals("添加成功", customToast());
		assertEquals(2, linksOfUser().size());

		// Cancel closes the panel, and the related list reloads with both links.
		r.findViewById(R.id.tv_pic_related_theme_add_cancel).performClick();
		waitFor(() -> related.getAdapter().getCount() == 2);
		// Deleting the first related theme takes its link off the server.
		related.getAdapter().getView(0, null, related).findViewById(R.id.bt_related_theme_del).performClick();
		waitFor(() -> related.getAdapter().getCount() == 1);
		assertEquals("删除成功", customToast());
		assertEquals(1, linksOfUser().size());
	}

	@Test
	public void shareHandsTheServersUrlToTheShareSdk() {
		loginWithBaby("13800000905");
		String pic = themePhoto("9001");
		PictureDetailActivity d = open(pic, 3, "9001");
		d.findViewById(R.id.ib_top_share).performClick();
		ShareAction shared = shareToWxFriend();
		assertEquals(SHARE_MEDIA.WEIXIN, shared.getPlatform());
		// The share URL carries the user's id and the picture's id.
		assertEquals(server.baseUrl() + "/share/pic?userId=" + user.id + "&id=" + pic, shared.getTargetUrl());
	}

	@Test
	public void deleteTakesTheRouteOfItsOrigin() {
		loginWithBaby("13800000906");
		// From an upload record: the photo manager opens it, and loses it when it is deleted.
		JSONObject note = new JSONObject();
		note.put("id", server.nextId());
		note.put("createtime", "2016-03-05 10:00");
		// The note counts two photos, both seeded under its id below.
		note.put("total", 2);
		note.put("type", 2);
		note.put("subjectId", "");
		user.uploadNotes.add(note);
		int first = seed(note.getIntValue("id"), "2016-03-05 10:00:00");
		seed(note.getIntValue("id"), "2016-03-05 11:00:00");
		Intent managerIntent = new Intent(RuntimeEnvironment.getApplication(), GrowthPicManagerActivity.class);
		// "from" is 1, with the record's id and its day written with dots.
		managerIntent.putExtra("from", 1).putExtra("recordid", note.getLongValue("id")).putExtra("recorddate", "2016.03.05");
		GrowthPicManagerActivity m = Robolectric.buildActivity(GrowthPicManagerActivity.class, managerIntent).setup().get();
		GridView grid = m.<com.ixnerio.views.pulltorefresh.PullToRefreshGridView>findViewById(R.id.growth_manager_photo_manager_gridview).getRefreshableView();
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// Tapping a photo starts the detail screen for a result.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_photo_manager_grid_view_img).performClick();
		Intent detail = shadowOf(m).getNextStartedActivityForResult().intent;
		PictureDetailActivity d = Robolectric.buildActivity(PictureDetailActivity.class, detail).setup().get();
		d.findViewById(R.id.ib_top_del).performClick();
		// The detail screen finishes once the server has deleted the photo.
		waitFor(d::isFinishing);
		assertEquals("删除成功", customToast());
		assertEquals(1, user.photos.size());
		// The result carries the deleted photo's id, which the manager uses to drop it.
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals(first, shadowOf(d).getResultIntent().getLongExtra("id", 0));
		// Hands the result back to the manager, whose grid falls from 2 photos to 1.
		shadowOf(m).receiveResult(detail, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		assertEquals(1, grid.getAdapter().getCount());

		// From a theme: the theme's album loses it.
		String pic = themePhoto("9001");
		// Opening with the album's own mySubjectId sends the delete to that album.
		String album = SubjectApi.of(server).album(user, SubjectApi.SYSTEM, "9001").mySubjectId;
		PictureDetailActivity t = open(pic, 3, album);
		t.findViewById(R.id.ib_top_del).performClick();
		waitFor(t::isFinishing);
		assertTrue(SubjectApi.of(server).album(user, SubjectApi.SYSTEM, "9001").photos.isEmpty());
	}

	@Test
	public void downloadIsQueuedAndReportedOnce() throws Exception {
		loginWithBaby("13800000907");
		String pic = themePhoto("9001");
		PictureDetailActivity d = open(pic, 3, "9001");
		String saveName = SubjectApi.of(server).album(user, SubjectApi.SYSTEM, "9001").photos.get(0).getString("saveName");
		// A non-zero width shows that the picture's data has loaded.
		waitFor(() -> ((LinearLayout.LayoutParams) d.findViewById(R.id.iv_pic_detail_main_pic).getLayoutParams()).width > 0);
		// A first tap queues one DownloadManager request.
		d.findViewById(R.id.ib_top_download).performClick();
		DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());

		// The system finishes the download.
		long id = Long.parseLong(com.ixnerio.MyApplication.getInstance().mDownloadImgInfos.get(0).getDownloadId());
		// Marks the request successful, as the system would.
		shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The image file under LoveBaby/download/img, named after the last part of saveName.
		File file = new File(Environment.getExternalStorageDirectory(), "LoveBaby/download/img/" + saveName.replaceAll(".*/", ""));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[] { 1 });
		// Broadcasts completion for that id, then idles so the receiver runs.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下载成功", customToast());

		// A second tap finds the file and queues nothing more, so the count stays at 1.
		d.findViewById(R.id.ib_top_download).performClick();
		assertEquals("图片已存在", customToast());
		assertEquals(1, shadowOf(dm).getRequestCount());
	}

	/** A photo of the user in a system theme's album; answers its id. */
	private String themePhoto(String themeId) {
		// Added at 8 by 6 with a URL made unique by the server's next id; answers the new photo's
		// id as a string.
		return SubjectApi.of(server).addPhoto(user, SubjectApi.SYSTEM, themeId, server.baseUrl() + "/files/pic" + server.nextId() + ".png", 8, 6).getString("id");
	}

	private void link(String pic, int type, String themeId, String name) {
		// A link row as PicDetailApi stores it: the user, the picture, the theme and its type,
		// with an empty pic field.
		JSONObject l = new JSONObject();
		l.put("id", String.valueOf(server.nextId()));
		l.put("userId", user.id);
		l.put("pictureId", pic);
		l.put("themeId", themeId);
		l.put("type", type);
		l.put("name", name);
		l.put("pic", "");
		PicDetailApi.of(server).links.add(l);
	}

	/**
	 * Collects the stored comments of one picture, in stored order, by matching pictureId.
	 */
	private static List<JSONObject> commentsOf(String pic) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : PicDetailApi.of(server).comments)
			if (c.getString("pictureId").equals(pic))
				list.add(c);
		return list;
	}

	/**
	 * The links of the logged-in user, matched on userId as an int.
	 */
	private List<JSONObject> linksOfUser() {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject l : PicDetailApi.of(server).links)
			if (l.getIntValue("userId") == user.id)
				list.add(l);
		return list;
	}

	private void comment(String pic, String text) {
		JSONObject c = new JSONObject();
		c.put("id", server.nextId());
		c.put("pictureId", pic);
		c.put("userId", user.id);
		c.put("type", 0);
		// Text is stored as Base64 of its UTF-8 bytes; an empty string stores an empty value.
		c.put("content", java.util.Base64.getEncoder().encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
		c.put("voiceTime", 0);
		c.put("createtime", "2016-03-05 10:00");
		PicDetailApi.of(server).comments.add(c);
	}

	/**
	 * The detail screen reads everything from one serialized data extra.
	 */
	static PictureDetailActivity open(String pic, int from, String themeId) {
		ActivityToPicDetailData data = new ActivityToPicDetailData();
		data.setmPicId(Long.parseLong(pic));
		data.setmFrom(from);
		data.setmThemeId(themeId);
		data.setmResultCode(502);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureDetailActivity.class).putExtra("data", data);
		return Robolectric.buildActivity(PictureDetailActivity.class, intent).setup().get();
	}

	static String commentText(ListView list, int position) {
		return text(row(list, position), R.id.tv_pic_detail_leave_msg_content);
	}

	static void enter(View input) {
		// Sends a key down and then a key up, as a press of Enter.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** A touch on the press-to-talk button, as the screen receives it. */
	static void press(PictureDetailActivity d, int action) {
		View button = d.findViewById(R.id.bt_pic_detail_voice_press);
		int[] at = new int[2];
		// The press lands 5 pixels inside the button's top-left corner and goes to the activity's
		// onTouchEvent, not to the button.
		button.getLocationInWindow(at);
		d.onTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
	}
}
