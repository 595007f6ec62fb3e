/*
 * Shows one picture's detail screen: it loads the picture's metadata and sizes the main image to
 * the screen width, lists its comments in pages of 20 with pull-up loading, and lets the user post
 * text comments or hold-to-record voice comments. Each new comment appears at once as a local row
 * and is updated when the server answers. The screen also lists related knowledge items and
 * related theme names, and drops any theme name that matches a knowledge subject name. Share,
 * delete and download actions are included, with download progress polled through mHandler and
 * finished by a broadcast receiver. onCreate must run getIntentData, initView, initData and
 * initListener in that order, and onResume reloads both related lists.
 */
package com.ixnerio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixnerio.contant.ConstMessage;
import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.adapter.LeaveMessageAdapter;
import com.ixnerio.adapter.PicDetailThemeInfoAdapter;
import com.ixnerio.adapter.PicDetailThemeNameAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.base.BaseToast;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.HttpUtil;
import com.ixnerio.network.MyJsonHttpResponseHandler;
import com.ixnerio.pojo.ActivityToPicDetailData;
import com.ixnerio.pojo.DownloadImgInfo;
import com.ixnerio.pojo.LeaveMessageInfo;
import com.ixnerio.pojo.PicDetailThemeInfo;
import com.ixnerio.pojo.SearchThemeInfo;
import com.ixnerio.pojo.ShareData;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.FileTools;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.utils.LoadingDialog;
import com.ixnerio.utils.LogUtils;
import com.ixnerio.utils.SoundPlayer;
import com.ixnerio.utils.SoundRecorder;
import com.ixnerio.utils.StringUtils;
import com.ixnerio.utils.TimeUtils;
import com.ixnerio.utils.UmengShare;
import com.ixnerio.views.InnerGridView;
import com.ixnerio.views.ListView4ScrollView;
import com.ixnerio.views.emoji.EmojiEditText;
import com.ixnerio.views.emoji.EmojiPopup;
import com.ixnerio.views.emoji.emoji.Emoji;
import com.ixnerio.views.emoji.listeners.OnEmojiBackspaceClickListener;
import com.ixnerio.views.emoji.listeners.OnEmojiClickedListener;
import com.ixnerio.views.emoji.listeners.OnEmojiPopupDismissListener;
import com.ixnerio.views.emoji.listeners.OnEmojiPopupShownListener;
import com.ixnerio.views.emoji.listeners.OnSoftKeyboardCloseListener;
import com.ixnerio.views.emoji.listeners.OnSoftKeyboardOpenListener;
import com.ixnerio.views.pulltorefresh.PullToRefreshBase;
import com.ixnerio.views.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Description:图片详情页
 *
 */
public class PictureDetailActivity extends BaseActivity {
	/**
	 * Distance in pixels that a move may go above the top of the press-to-speak view before the
	 * recording switches to cancel. For example, with the view's top at y=1700, a finger at 1640
	 * is 60 above, which is more than 50, so the recording is canceling.
	 */
	private static final int ALLOW_MOVE_DIS = 50;
	/**
	 * Values of flag. A down starts recording only in NO_ACTION and an up stops it only in
	 * RECORDING, so a second down during a recording is ignored.
	 */
	private static final int RECORD_PROCESS_NO_ACTION = 1;
	private static final int RECORD_PROCESS_RECORDING = 2;
	/**
	 * Which look changeVoiceVolumeState gives the voice popup.
	 */
	private static final int RECORD_STATE_RECORDING = 1;
	private static final int RECORD_STATE_CANCELING = 2;
	/**
	 * Milliseconds between runs of mPollTask, which refreshes the volume icon and elapsed seconds
	 * about three times a second.
	 */
	private static final int RECORD_VOLUME_POLL_INTERVAL = 300;
	private PullToRefreshListView mPtrLeaveMessage;
	private ListView mLvLeaveMessage;
	private View mHeadView;
	private ImageView mIvMainPic;
	private ImageButton mIbOperateTheme;
	private RelativeLayout mRlThemeInfo;
	private ListView4ScrollView mLvThemeInfo;
	private InnerGridView mGvThemeName;
	private LeaveMessageAdapter mLeaveMessageAdapter;
	private PicDetailThemeInfoAdapter mPicDetailThemeInfoAdapter;
	private PicDetailThemeNameAdapter mPicDetailThemeNameAdapter;
	/**
	 * Backing list shared with LeaveMessageAdapter. Local messages are inserted at index 0 and
	 * server pages are appended, and its size becomes the next page's startIndex.
	 */
	private ArrayList<LeaveMessageInfo> mLeaveMessageInfoList = new ArrayList<LeaveMessageInfo>();
	/**
	 * Knowledge items shown in the header. compareNoRelatedTheme uses their subject names to
	 * filter mThemeNameList.
	 */
	private ArrayList<PicDetailThemeInfo> mThemeInfoList = new ArrayList<PicDetailThemeInfo>();
	/**
	 * Theme names shown in the grid. compareNoRelatedTheme removes entries from it in place.
	 */
	private ArrayList<SearchThemeInfo> mThemeNameList = new ArrayList<SearchThemeInfo>();
	private TextView mTvPressToSpeek;
	private RelativeLayout mRlVoicePop;
	private ImageView mIvVoiceVolume;
	private TextView mTvVoiceCancel;
	private ImageView mExpression;
	private ImageView mBtVoice;
	private TextView mTvVoiceTime;
	/**
	 * True while the press-to-speak view replaces the text box. onTouchEvent only handles
	 * recording gestures while it is true.
	 */
	private boolean mBisVoiceMode = false;
	/**
	 * Holds a RECORD_PROCESS_* value.
	 */
	private int flag = 1;
	/**
	 * Set when a recording starts and changed by move events. Release sends the recording only if
	 * it is still true.
	 */
	private boolean mIsSend = false;
	/**
	 * Millisecond timestamps. Their difference is the recording length that is checked, sent and
	 * shown in mTvVoiceTime.
	 */
	private long startVoiceT, endVoiceT;
	/**
	 * Path of the current recording, MY_VOICE_PATH plus the start millis and ".amr". It is deleted
	 * on cancel and sent otherwise.
	 */
	private String voiceName;
	private SoundRecorder mSoundRecorder;
	private SoundPlayer mSoundPlayer;
	/**
	 * Offset of the next comment page. When it is 0, the next reply replaces the whole list
	 * instead of appending.
	 */
	private int mRequestStartIndex = 0;
	/**
	 * mThemeId is parsed from a string in the launch data and is sent by delPic when mFrom is 1 or
	 * 3.
	 */
	private long mPictureId, mThemeId;
	/**
	 * Selects the delete endpoint in delPic: 1, 2 or 3.
	 */
	private int mFrom = 0;
	private int mResultCode = 0;
	private View mRootView;
	private EmojiEditText mEmojiText;
	private ImageButton mIbBackEx;
	private ImageButton mIbShare;
	private ImageButton mIbDel;
	private ImageButton mIbDownLoad;
	private EmojiPopup emojiPopup;
	/**
	 * Server saveName of the picture, set by handlegetPicDetailBack. Until that reply arrives it
	 * is empty, so downloadPic2 returns false.
	 */
	private String mPicPath = "";
	/**
	 * Local target path of the last download request, under external storage.
	 */
	private String mLocalPath = "";
	/**
	 * mPicPath with a width query appended. It is loaded into the main image and used as the share
	 * picture.
	 */
	private String mPicCompressPath = "";
	/**
	 * Records whether the emoji popup was showing at the last touch-down. The list and header
	 * listeners return it, so the tap that closes the popup is consumed and other taps pass
	 * through.
	 */
	private boolean mBret = false;
	/**
	 * Registered in initData and unregistered in onDestroy.
	 */
	private DownloadCompleteReceiver mDownloadCompleteReceiver = null;	
	/**
	 * Handles the system download-complete broadcast only when its id equals mDownLoadId. It finds
	 * the matching entry in the application-wide mDownloadImgInfos, removes it, stops progress
	 * polling, closes the dialog and toasts the result. On success it also calls
	 * updatePicFileToSystemV2 with the save path.
	 */
	class DownloadCompleteReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				long downId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);// 获得下载的ID
				// Every download in the app fires the same action, so ids other than this screen's
				// are only logged.
				if (mDownLoadId == downId) {
					Vector<DownloadImgInfo> downloadImgInfos = MyApplication
							.getInstance().mDownloadImgInfos;
					for (int i = 0; i < downloadImgInfos.size(); i++) {
						DownloadImgInfo downloadImgInfo = downloadImgInfos
								.get(i);

						// Entries keep the id as a string, so it is compared with the string form
						// of downId.
						if (!downloadImgInfo.getDownloadId().equals(
								String.valueOf(downId))) {
							continue;
						}
						LoadingDialog.closeLoadingDialog();
						mHandler.removeCallbacks(mDownLoadProgressQueryTask);
						// Removing by index is safe here because the method returns right after,
						// so the loop never continues over shifted entries.
						downloadImgInfos.remove(i); // 将已下载的移出list
						int statusArr[] = mDataHepler
								.getBytesAndStatus(downId);
						// Index 2 of the status array is compared with DownloadManager status
						// codes.
						if (statusArr[2] == DownloadManager.STATUS_SUCCESSFUL) {
							BaseToast.showTextShort(PictureDetailActivity.this,
									"下载成功");
							CommonTools.updatePicFileToSystemV2(context,
									downloadImgInfo.getSavePath());
						} else {
							BaseToast.showTextShort(PictureDetailActivity.this,
									"下载失败");

						}
						return;

					}
				} else {
					LogUtils.d("downId is not the current!");
				}
			}
		}
	}

	/**
	 * Puts the launch data under the "data" key that getIntentData reads, and uses its result code
	 * as the request code. The caller's onActivityResult therefore receives the delete result set
	 * in handlegDelPicBack.
	 */
	public static void startThisActivity(Activity context,
			ActivityToPicDetailData paramData) {
		Intent intent = new Intent();
		intent.setClass(context, PictureDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", paramData);
		intent.putExtras(bundle);
		context.startActivityForResult(intent, paramData.getmResultCode());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_detail);
		// Keeps the soft keyboard closed when the screen opens. The keyboard is shown only through
		// delayShowKeyBoard.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// getIntentData must come first so mPictureId is set before initData sends its requests.
		// initData must come before initListener, because initListener calls setters on adapters
		// that initData creates and would throw NullPointerException on null fields.
		getIntentData();
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mIbBackEx = (ImageButton) findViewById(R.id.id_ib_back);
		mIbShare = (ImageButton) findViewById(R.id.ib_top_share);
		mIbDel = (ImageButton) findViewById(R.id.ib_top_del);
		mIbDownLoad = (ImageButton) findViewById(R.id.ib_top_download);
		mRootView = findViewById(R.id.pic_detail_root_view);
		mPtrLeaveMessage = (PullToRefreshListView) findViewById(R.id.prl_pic_detail_leave_message);
		// The header is added here, before initData calls setAdapter, because older ListView
		// versions require headers to be added before the adapter is set.
		mLvLeaveMessage = (ListView) mPtrLeaveMessage.getRefreshableView();
		mLvLeaveMessage.setDivider(new ColorDrawable(Color.GRAY));
		// A height of 0 hides the gray divider drawable between rows.
		mLvLeaveMessage.setDividerHeight(0);
		mHeadView = LayoutInflater.from(this).inflate(
				R.layout.head_picture_detail, null);
		mIvMainPic = (ImageView) mHeadView
				.findViewById(R.id.iv_pic_detail_main_pic);
		mIbOperateTheme = (ImageButton) mHeadView
				.findViewById(R.id.ib_pic_detal_manager_rel_theme);
		mRlThemeInfo = (RelativeLayout) mHeadView
				.findViewById(R.id.rl_theme_info);
		mLvThemeInfo = (ListView4ScrollView) mHeadView
				.findViewById(R.id.lv_theme_info_list);
		mGvThemeName = (InnerGridView) mHeadView
				.findViewById(R.id.gv_theme_list);
		mLvLeaveMessage.addHeaderView(mHeadView);
		mEmojiText = (EmojiEditText) findViewById(R.id.et_pic_detail_input);
		mExpression = (ImageView) findViewById(R.id.iv_pic_detail_expression);
		mBtVoice = (ImageView) findViewById(R.id.iv_pic_detail_voice_input);
		mTvPressToSpeek = (TextView) findViewById(R.id.bt_pic_detail_voice_press);
		mRlVoicePop = (RelativeLayout) findViewById(R.id.rl_voice_notice);
		mIvVoiceVolume = (ImageView) findViewById(R.id.iv_picture_detail_voice_back_icon);
		mTvVoiceCancel = (TextView) findViewById(R.id.tv_pic_detail_cancel_send);
		mTvVoiceTime = (TextView) findViewById(R.id.tv_pic_detail_voice_time);
		// Created once here. start and playVoice recreate them if they are null.
		mSoundRecorder = new SoundRecorder();
		mSoundPlayer = new SoundPlayer();
	}

	private void initListener() {
		mIbBackEx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mIbShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPicDetailShareUrl(mPictureId);
			}
		});
		mIbDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delPic(mThemeId, mPictureId);
			}
		});
		mIbDownLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// downloadPic2 returns true only when a download was queued. Only then is the
				// percent dialog shown, and cancelling the dialog cancels that download through
				// delPicDownloadUtils.
				boolean bRet = downloadPic2(mPicPath);
				if (!bRet) {
					LogUtils.e("downloadPic2>error!");
				} else {
					LoadingDialog.showPercentLoadingDialog(PictureDetailActivity.this,
							0, new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									BaseToast.showTextShort(PictureDetailActivity.this, "下载已取消");
									delPicDownloadUtils();

								}
							});
				}
			}
		});
		mExpression.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.e("emojipop->aaa 表情按钮点击");
				// Switches to text mode first so the emoji popup works on a visible text box.
				showVoiceMode(false);
				emojiPopup.toggle();
			}
		});
		mBtVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between modes. Returning to text mode reopens the keyboard after a
				// delay.
				mBisVoiceMode = !mBisVoiceMode;
				LogUtils.e("emojipop->bbb 语音按钮点击 mBisVoiceMode："
						+ mBisVoiceMode);
				showVoiceMode(mBisVoiceMode);
				if (!mBisVoiceMode) {
					delayShowKeyBoard();
				}
			}
		});
		// Returns false, so this listener does not consume the touch. The recording gesture is
		// handled in the activity's onTouchEvent.
		mTvPressToSpeek.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		mEmojiText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Sends on Enter key-down. Blank input only shows a toast, and newlines are
				// stripped from what is sent.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (StringUtils.isBlank(mEmojiText.getText().toString())) {
						BaseToast.showTextShort(PictureDetailActivity.this,
								"输入无效，请重新输入");
					} else {
						String content = mEmojiText.getText().toString()
								.replace("\n", "");
						addTextMessage(content);
						// The box is cleared only after the message is queued, so the queued
						// content keeps the typed text.
						mEmojiText.setText("");
					}
				}
				return false;
			}
		});
		// A touch-down on the list closes the keyboard and emoji popup, and is consumed only if
		// the popup had been open.
		mPtrLeaveMessage.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					if (emojiPopup != null && emojiPopup.isShowing()) {
						mBret = true;
					} else {
						mBret = false;
					}
					hideAllPop();
				}
				return mBret;
			}
		});
		// The list is set to pull from the end only, so the pull-down callback is empty and a
		// pull-up loads the next page.
		mPtrLeaveMessage.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Requests the page that starts at mRequestStartIndex.
				getPicCommentList(mPictureId);
			}
		});
		mHeadView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					if (emojiPopup != null && emojiPopup.isShowing()) {
						mBret = true;
					} else {
						mBret = false;
					}
					hideAllPop();
				}
				return mBret;
			}
		});
		// A retry index outside the list is ignored, because rows can change between drawing and
		// the tap.
		mLeaveMessageAdapter
				.setMessageClickListener(new LeaveMessageAdapter.MessageClickListener() {
					@Override
					public void playvoiceClick(int paramIndex, String paramPath) {
						playVoice(paramPath, paramIndex);
					}

					@Override
					public void reTrySendMsg(int paramIndex) {
						if (mLeaveMessageInfoList != null
								&& mLeaveMessageInfoList.size() > paramIndex) {
							retrySendMessage(mLeaveMessageInfoList
									.get(paramIndex));
						}
					}
				});
		mIbOperateTheme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the emoji popup is open, the first tap only closes it and does not open the
				// theme manager.
				if (emojiPopup != null && emojiPopup.isShowing()) {
					hideAllPop();
				} else {
					RelatedThemeManagerActivity.startThisActivity(
							PictureDetailActivity.this, mPictureId);
				}

			}
		});
		mEmojiText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.e("emojipop->ccc 输入框的点击");
				// Closes the emoji popup and opens the keyboard after 500 ms.
				emojiPopup.dismiss();
				delayShowKeyBoard();
			}
		});
		// A knowledge item tap requests that item's URL by its id.
		mPicDetailThemeInfoAdapter
				.setmThemeInfoClickListener(new PicDetailThemeInfoAdapter.ThemeInfoClickListener() {
					@Override
					public void themeInfoItemClick(int paramIndex,
							long paramKnowlgId) {
						getKnowledgeUrl(paramKnowlgId);
					}
				});
	}

	private void initData() {
		// Set again here so the first page can be followed by pull-up loads.
		// handleggetPicCommentListBack may later disable it.
		mPtrLeaveMessage.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPicDetailThemeInfoAdapter = new PicDetailThemeInfoAdapter(
				PictureDetailActivity.this, mThemeInfoList);
		mLvThemeInfo.setAdapter(mPicDetailThemeInfoAdapter);
		mLeaveMessageAdapter = new LeaveMessageAdapter(this,
				mLeaveMessageInfoList);
		mLvLeaveMessage.setAdapter(mLeaveMessageAdapter);
		mPicDetailThemeNameAdapter = new PicDetailThemeNameAdapter(
				PictureDetailActivity.this, mThemeNameList);
		mGvThemeName.setAdapter(mPicDetailThemeNameAdapter);
		// The emoji popup is built before any listener is attached, because hideAllPop and the
		// button handlers dereference emojiPopup.
		setUpEmojiPopup();
		// Picture detail and the first comment page are fetched once here. Knowledge and theme
		// lists are fetched in onResume, so they refresh each time the screen returns.
		getPicDetail(mPictureId);
		getPicCommentList(mPictureId);
		mDownloadCompleteReceiver = new DownloadCompleteReceiver();
		registerReceiver(mDownloadCompleteReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	private void getIntentData() {
		ActivityToPicDetailData jumpData = (ActivityToPicDetailData) getIntent()
				.getSerializableExtra("data");
		// Without launch data, the ids stay 0 and the requests still go out with id 0.
		if (jumpData == null) {
			LogUtils.e("jumpData is null>error!");
		} else {
			mPictureId = jumpData.getmPicId();
			mThemeId = CommonTools.getlongFromString(jumpData.getmThemeId());
			mFrom = jumpData.getmFrom();
			mResultCode = jumpData.getmResultCode();
		}
	}

	/**
	 * Also writes mBisVoiceMode, so callers such as the emoji button can force text mode.
	 */
	private void showVoiceMode(boolean isShowVoice) {
		mBisVoiceMode = isShowVoice;
		if (isShowVoice) {
			mTvPressToSpeek.setVisibility(View.VISIBLE);
			mEmojiText.setVisibility(View.GONE);
			mBtVoice.setImageResource(R.drawable.detail_pages_jp_icon_07);
			((TextView) findViewById(R.id.tv_pic_detail_voice_word)).setText(R.string.word_keyboard);
			// Voice mode hides the keyboard and the emoji popup.
			hideAllPop();
		} else {
			mEmojiText.setVisibility(View.VISIBLE);
			mEmojiText.requestFocus();
			mTvPressToSpeek.setVisibility(View.GONE);
			mBtVoice.setImageResource(R.drawable.detail_pages_yy_icon_03);
			((TextView) findViewById(R.id.tv_pic_detail_voice_word)).setText(R.string.word_voice);
		}
	}

	@SuppressLint("NewApi")
	private void isFocuseOnPressSpeekButton(boolean isFocusOn) {
		if (isFocusOn) {
			mTvPressToSpeek.setBackground(getResources().getDrawable(
					R.drawable.gray_body_shape));
			mTvPressToSpeek.setText(getResources().getText(
					R.string.pic_detail_release_to_finish));
		} else {
			mTvPressToSpeek.setBackground(getResources().getDrawable(
					R.drawable.gray_frame_no_padding_shape));
			mTvPressToSpeek.setText(R.string.pic_detail_press_to_speek);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This check runs on every touch, before voice mode is considered. When the storage
		// directory is missing, no gesture is handled.
		if (!Environment.getExternalStorageDirectory().exists()) {
			BaseToast.showTextShort(this, "没有可用的外部存储卡");
			return false;
		}
		LogUtils.d("event.x:" + event.getX() + "event.y:" + event.getY());
		if (mBisVoiceMode) {
			LogUtils.d("1");
			// The button's window position is compared with the event's coordinates. A down counts
			// only if it is below and to the right of the button's top-left corner.
			int[] location = new int[2];
			mTvPressToSpeek.getLocationInWindow(location);
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& flag == RECORD_PROCESS_NO_ACTION) {
				if (!Environment.getExternalStorageDirectory().exists()) {
					BaseToast.showTextShort(this, "没有可用的外部存储卡");
					return false;
				}
				LogUtils.d("2");
				if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {
					// When CommonTools.isFastDoubleClick(1000) reports true, the down is refused
					// with a toast and nothing is recorded.
					if (CommonTools.isFastDoubleClick(1000)) {
						BaseToast.showTextShort(this, "点击太快啦");
						return false;
					}
					LogUtils.d("3");
					isFocuseOnPressSpeekButton(true);
					mRlVoicePop.setVisibility(View.VISIBLE);
					// The file name comes from the start time. For example, startVoiceT 12345
					// gives MY_VOICE_PATH/12345.amr.
					startVoiceT = System.currentTimeMillis();
					voiceName = Constants.MY_VOICE_PATH + File.separator
							+ startVoiceT + ".amr";
					start(voiceName);
					// Setting flag and mIsSend together means the matching up stops the recording
					// and sends it, unless a move clears mIsSend first.
					flag = RECORD_PROCESS_RECORDING;
					mIsSend = true;
					changeVoiceVolumeState(RECORD_STATE_RECORDING, 0);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP
					&& flag == RECORD_PROCESS_RECORDING) {
				LogUtils.d("4");
				endVoiceT = System.currentTimeMillis();
				long interval = endVoiceT - startVoiceT;
				stopAndSendVoice(interval);
			} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
				LogUtils.d("MotionEvent.ACTION_MOVE btn_rc_Y:" + btn_rc_Y
						+ " event.getY():" + event.getY());
				// A positive difference above 50 means the finger is more than 50 pixels above the
				// button's top edge.
				if (btn_rc_Y - event.getY() > ALLOW_MOVE_DIS) {
					LogUtils.d("MotionEvent.ACTION_MOVE:RECORD_STATE_CANCELING");
					changeVoiceVolumeState(RECORD_STATE_CANCELING, 0);
					mIsSend = false;
				} else {
					LogUtils.d("MotionEvent.ACTION_MOVE:RECORD_STATE_RECORDING");
					changeVoiceVolumeState(RECORD_STATE_RECORDING, 0);
					mIsSend = true;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@SuppressLint("NewApi")
	private void changeVoiceVolumeState(int type, int paramVolume) {
		if (type == RECORD_STATE_RECORDING) {
			switch (paramVolume) {
			case 0:
			case 1:
			case 2:
				mIvVoiceVolume
						.setBackgroundResource(R.drawable.detail_pages_send_icon_03);
				break;
			case 3:
			case 4:
			case 5:
				mIvVoiceVolume
						.setBackgroundResource(R.drawable.detail_pages_send_icon2_03);
				break;
			default:
				mIvVoiceVolume
						.setBackgroundResource(R.drawable.detail_pages_send_icon3_03);
				break;
			}

			// The recording state also restores the hint text, shows the timer and clears the red
			// background that the canceling state set.
			mTvVoiceCancel.setText(getResources().getText(
					R.string.pic_detail_flip_to_cancel_send));
			mTvVoiceTime.setVisibility(View.VISIBLE);
			mTvVoiceCancel.setBackground(null);
		} else if (type == RECORD_STATE_CANCELING) {
			mIvVoiceVolume
					.setBackgroundResource(R.drawable.detail_pages_cancel_icon_03);
			mTvVoiceCancel.setText(getResources().getText(
					R.string.release_to_cancel_send));
			mTvVoiceCancel
					.setBackgroundResource(R.drawable.red_body_shape);
			mTvVoiceTime.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Plays the local copy whose name matches the path's file name under MY_VOICE_PATH, not the
	 * given path itself. If startPlay returns false, the row at paramIndex gets upload status 1.
	 */
	private void playVoice(String paramPath, int paramIndex) {
		if (StringUtils.isBlank(paramPath)) {
			LogUtils.e("paramPath is null>error!");
		} else {
			if (mSoundPlayer == null) {
				mSoundPlayer = new SoundPlayer();
			}
			String fileName = FileTools.getFileName(paramPath);
			String localPath = Constants.MY_VOICE_PATH + File.separator
					+ fileName;
			if (!mSoundPlayer.startPlay(localPath)) {
				modifyMessageStatus(paramIndex, 1);
			}
		}
	}

	private void releaseVoicePlayer() {
		if (mSoundPlayer != null) {
			mSoundPlayer.releasePlayer();
		}
	}

	private void releaseVoiceRecorder() {
		if (mSoundRecorder != null) {
			mSoundRecorder.release();
		}
	}

	// 录音开始
	private void start(String name) {
		if (mSoundRecorder == null) {
			mSoundRecorder = new SoundRecorder();
		}
		mSoundRecorder.start(name);
		mHandler.postDelayed(mPollTask, RECORD_VOLUME_POLL_INTERVAL);
	}

	// 录音结束
	private void stop(long interval) {
		if (interval < 1000) {
			try {
				Thread.sleep(1000 - interval + 100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mHandler.removeCallbacks(mPollTask);
		mSoundRecorder.stop();
	}

	/**
	 * Called on finger-up and by mPollTask at the time limit. flag is reset before stopping, so
	 * later ups are ignored. A canceled recording deletes its file and returns true. A recording
	 * under 1000 ms, such as 800, shows "too short", keeps the file and returns false. Any other
	 * recording is queued as a voice message.
	 */
	public boolean stopAndSendVoice(long interval) {
		isFocuseOnPressSpeekButton(false);
		mRlVoicePop.setVisibility(View.INVISIBLE);
		flag = RECORD_PROCESS_NO_ACTION;
		stop(interval);
		if (!mIsSend) {
			File file = new File(voiceName);
			if (file.exists()) {
				file.delete();
			}
		} else {
			if (interval < 1000) {
				BaseToast.showTextShort(PictureDetailActivity.this, "录音时间过短");
				return false;
			}
			addVoiceMessage(voiceName, interval);
		}
		return true;
	}

	/**
	 * Closes the keyboard, tells the popup the keyboard is closed, then dismisses it. emojiPopup
	 * must already be built.
	 */
	private void hideAllPop() {
		CommonTools.closeKeyboard(this);
		emojiPopup.setKeyboardOpen(false);
		emojiPopup.dismiss();
	}

	/**
	 * Each call schedules a new Timer task 500 ms ahead. The keyboard call runs on the Timer's
	 * background thread.
	 */
	private void delayShowKeyBoard() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				CommonTools.showKeyboard(mEmojiText);
			}
		}, 500);
	}

	/**
	 * Builds the emoji popup on the root view, bound to mEmojiText. Its listeners only log or do
	 * nothing.
	 */
	private void setUpEmojiPopup() {
		emojiPopup = EmojiPopup.Builder.fromRootView(mRootView)
				.setOnEmojiBackspaceClickListener(
						new OnEmojiBackspaceClickListener() {
							@Override
							public void onEmojiBackspaceClicked(View v) {
								Log.d("MainActivity", "Clicked on Backspace");
							}
						}).setOnEmojiClickedListener(new OnEmojiClickedListener() {
					@Override
					public void onEmojiClicked(Emoji emoji) {
						Log.d("MainActivity", "Clicked on emoji");
					}
				}).setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
					@Override
					public void onEmojiPopupShown() {
					}
				})
				.setOnSoftKeyboardOpenListener(new OnSoftKeyboardOpenListener() {
					@Override
					public void onKeyboardOpen(final int keyBoardHeight) {
						Log.d("MainActivity", "Opened soft keyboard");
					}
				})
				.setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
					@Override
					public void onEmojiPopupDismiss() {
					}
				})
				.setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
					@Override
					public void onKeyboardClose() {
					}
				}).build(mEmojiText);
	}

	/**
	 * Creates a local text row with type 0, upload status 1 (sending) and an id taken from the
	 * current millis. modifyMessageStatus later finds the row by that id. The creation time is
	 * formatted as yyyy-MM-dd HH:mm.
	 */
	private boolean addTextMessage(String paramText) {
		LeaveMessageInfo tempInfo = new LeaveMessageInfo();
		tempInfo.setContent(paramText);
		tempInfo.setType(0);
		tempInfo.setLoacalMsg(true);
		tempInfo.setUploadStatus(1);
		tempInfo.setId(System.currentTimeMillis());
		tempInfo.setCreatetime(TimeUtils
				.getCurrentTimeInString(new SimpleDateFormat("yyyy-MM-dd HH:mm")));
		addLeaveMessage(tempInfo, true);
		return true;
	}

	private boolean addVoiceMessage(String paramPath, long paramVoiceLen) {
		LeaveMessageInfo tempInfo = new LeaveMessageInfo();
		// The cast applies before the division, so the length is in whole seconds, truncated. For
		// example, 2500 ms gives 2.
		tempInfo.setVoiceTime((int) paramVoiceLen / 1000);
		// The content holds the local file path until handleSendLeaveMessageBack replaces it with
		// the server path.
		tempInfo.setContent(paramPath);
		tempInfo.setType(1);
		tempInfo.setLoacalMsg(true);
		tempInfo.setUploadStatus(1);
		tempInfo.setId(System.currentTimeMillis());
		tempInfo.setCreatetime(TimeUtils
				.getCurrentTimeInString(new SimpleDateFormat("yyyy-MM-dd HH:mm")));
		addLeaveMessage(tempInfo, true);
		return true;
	}

	/**
	 * Resends an existing row. With isNew false, addLeaveMessage updates the row found by id
	 * instead of inserting a copy.
	 */
	private boolean retrySendMessage(LeaveMessageInfo paramInfo) {
		boolean bRet = addLeaveMessage(paramInfo, false);
		if (!bRet) {
			LogUtils.e("addLeaveMessage >error!");
		}
		return bRet;
	}

	/**
	 * New messages are inserted at the top. Retried messages must still be in the list by id,
	 * otherwise nothing is sent. The request goes out only after the row is updated, and null
	 * input returns false.
	 */
	private boolean addLeaveMessage(LeaveMessageInfo paramInfo, boolean isNew) {
		if (paramInfo == null) {
			LogUtils.e("input param >error!");
		} else {
			boolean bRet;
			if (isNew) {
				bRet = addOneMessageNote(paramInfo);
				if (!bRet) {
					LogUtils.e("addOneMessageNote >error!");
					return false;
				}
			} else {
				bRet = modifyMessageStatus(paramInfo);
				if (!bRet) {
					LogUtils.e("modifyMessageStatus >error!");
					return false;
				}
			}
			sendLeaveMessage(paramInfo);
			return bRet;
		}
		return false;
	}

	private boolean addOneMessageNote(LeaveMessageInfo paramInfo) {
		if (paramInfo == null) {
			LogUtils.e("paramInfo is null!");
		} else {
			if (mLeaveMessageInfoList == null) {
				mLeaveMessageInfoList = new ArrayList<LeaveMessageInfo>();
			}
			// Index 0 keeps the newest local messages first.
			mLeaveMessageInfoList.add(0, paramInfo);
			mLeaveMessageAdapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}

	/**
	 * Finds rows by id and copies the status and content onto them; the row can be the same object
	 * as paramInfo. It notifies the adapter either way and returns whether any id matched.
	 */
	public boolean modifyMessageStatus(LeaveMessageInfo paramInfo) {
		if (paramInfo == null) {
			LogUtils.e("paramInfo is null!");
		} else {
			if (mLeaveMessageInfoList != null) {
				boolean bIsIn = false;
				for (LeaveMessageInfo tempInfo : mLeaveMessageInfoList) {
					if (tempInfo.getId() == paramInfo.getId()) {
						tempInfo.setUploadStatus(paramInfo.getUploadStatus());
						tempInfo.setContent(paramInfo.getContent());
						bIsIn = true;
					}
				}
				mLeaveMessageAdapter.notifyDataSetChanged();
				return bIsIn;
			} else {
				LogUtils.e("mLeaveMessageInfoList is null!");
			}
		}
		return false;
	}

	/**
	 * Sets the status of the row at a position and refreshes the list. It returns false on every
	 * path.
	 */
	public boolean modifyMessageStatus(int paramPosition, int status) {
		if (mLeaveMessageInfoList == null) {
			LogUtils.e("mLeaveMessageInfoList is null!");
		} else {
			if (mLeaveMessageInfoList.size() <= paramPosition) {
				LogUtils.e("position is error!");
			} else {
				mLeaveMessageInfoList.get(paramPosition)
						.setUploadStatus(status);
				mLeaveMessageAdapter.notifyDataSetChanged();
			}
		}
		return false;
	}

	/**
	 * Uses the same file-name mapping as playVoice to tell whether a server voice comment already
	 * has a local copy.
	 */
	private boolean checkVoiceFileInLocal(String paramPath) {
		if (StringUtils.isBlank(paramPath)) {
			LogUtils.e("paramPath is null!");
		} else {
			String fileName = FileTools.getFileName(paramPath);
			String localPath = Constants.MY_VOICE_PATH + File.separator
					+ fileName;
			if (!FileTools.isFileExist(localPath)) {
				LogUtils.e("localPath file is not exist!");
			} else {
				return true;
			}
		}
		return false;
	}

	/*************************************************************************************************
	 ************************************* 接口相关方法 *******************************************
	 ************************************************************************************************/
	private void sendLeaveMessage(final LeaveMessageInfo paramInfo) {
		String Url = Constants.ServerURL.textcommentsend;
		RequestParams requestData = new RequestParams();
		requestData.put("id", mPictureId);
		if (paramInfo.getType() == 0) {
			Url = Constants.ServerURL.textcommentsend;
			String base64Content = CommonTools.Base64Encoder(paramInfo
					.getContent());
			requestData.put("content", base64Content);
			requestData.put("userId", loginuser.getId());
			requestData.put("token", loginuser.getToken());
		} else if (paramInfo.getType() == 1) {
			Url = Constants.ServerURL.voicecommentsend;
			try {
				requestData.put("multipartFile",
						new File(paramInfo.getContent()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			requestData.put("voiceTime", paramInfo.getVoiceTime());
			requestData.put("userId", loginuser.getId());
			requestData.put("token", loginuser.getToken());
		}
		LogUtils.d("Url:" + Url);
		HttpUtil.post(Url, requestData, new MyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject paramData) {
				super.onSuccess(paramData);
				handleSendLeaveMessageBack(0, "", paramData, paramInfo);
			}

			@Override
			public void onFailed(int paramFailCode, String paramFailMessage) {
				super.onFailed(paramFailCode, paramFailMessage);
				handleSendLeaveMessageBack(paramFailCode, paramFailMessage,
						null, paramInfo);
			}
		});
	}

	/**
	 * On failure, shows the message and marks the row with status 2. On success for a voice row,
	 * renames the local file to the server file name, so playVoice and checkVoiceFileInLocal later
	 * find it from the server path. The content is replaced only when the rename succeeds. Then
	 * the row is marked with status 0.
	 */
	private void handleSendLeaveMessageBack(int paramCode, String paramMsg,
			JSONObject paramData, LeaveMessageInfo paramInfo) {
		if (paramCode != 0) {
			BaseToast.makeText(PictureDetailActivity.this, paramMsg,
					Toast.LENGTH_SHORT).show();
			paramInfo.setUploadStatus(2);
			boolean bRet = modifyMessageStatus(paramInfo);
			if (!bRet) {
				LogUtils.e("modifyMessageStatus>error!");
			}
		} else {
			try {
				if (paramInfo.getType() == 1) {
					String newPath = "";
					JSONObject tempPicInfo = (JSONObject) paramData
							.get("comment");
					if (tempPicInfo != null) {
						newPath = CommonTools.getStringFromObj(tempPicInfo
								.get("content"));
					} else {
						LogUtils.e("tempPicInfo is null!");
					}
					if (FileTools.renameFile(Constants.MY_VOICE_PATH,
							FileTools.getFileName(paramInfo.getContent()),
							FileTools.getFileName(newPath))) {
						paramInfo.setContent(newPath);
					} else {
						LogUtils.e("renameFile>error!");
					}
				}
				paramInfo.setUploadStatus(0);
				boolean bRet = modifyMessageStatus(paramInfo);
				if (!bRet) {
					LogUtils.e("modifyMessageStatus>error!");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the picture's metadata, and handlegetPicDetailBack handles the reply.
	 */
	private void getPicDetail(long picId) {
		Map<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("id", picId);
		HttpUtil.post(Constants.ServerURL.picdetail, requestData, loginuser,
				new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject paramData) {
						super.onSuccess(paramData);
						handlegetPicDetailBack(0, "", paramData);
					}

					@Override
					public void onFailed(int paramFailCode,
							String paramFailMessage) {
						super.onFailed(paramFailCode, paramFailMessage);
						handlegetPicDetailBack(paramFailCode, paramFailMessage,
								null);
					}
				});

	}

	private void handlegetPicDetailBack(int paramCode, String paramMsg,
			JSONObject paramData) {
		if (paramCode != 0) {
			BaseToast.makeText(PictureDetailActivity.this, paramMsg,
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject tempInfo = (JSONObject) paramData.get("picture");
				// Every later step depends on this path: the download button, the image load and
				// the share picture.
				mPicPath = CommonTools.getStringFromObj((String) tempInfo
						.get("saveName"));
				int width = CommonTools.getIntFromObj(tempInfo.get("width"));
				int height = CommonTools.getIntFromObj(tempInfo.get("height"));
				int screenWidth = CommonTools
						.getScreenWidth(PictureDetailActivity.this);
				// Missing sizes are read as 0 and replaced, so the division below never divides by
				// zero. A missing height falls back to 100.
				if (width == 0) {
					width = screenWidth;
				}
				if (height == 0) {
					height = 100;
				}
				// Keeps the aspect ratio at full screen width. For example, 1000x750 on a
				// 1080-pixel screen gives a height of 810.
				int showHeight = (int) (screenWidth * height * 1.0 / width);
				LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) mIvMainPic
						.getLayoutParams();
				imgParams.height = showHeight;
				imgParams.width = screenWidth;
				mIvMainPic.setLayoutParams(imgParams);
				// For a 1080-pixel screen this appends ?imageView2/2/w/1080. The same string is
				// also used as the share image.
				mPicCompressPath = mPicPath + "?imageView2/2/w/" + screenWidth;
				ImageLoaderUtils
						.loadImage(mPicCompressPath, mIvMainPic,
								R.color.loding_color);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches only the first 20 related knowledge items, and handleGetKnowledgeListBack handles
	 * the reply.
	 */
	private void getPicThemeKnowledge(long picId) {
		Map<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("id", picId);
		requestData.put("startIndex", 0);
		requestData.put("pageSize", 20);
		HttpUtil.post(Constants.ServerURL.picrelatedknowledge, requestData,
				loginuser, new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject paramData) {
						super.onSuccess(paramData);
						handleGetKnowledgeListBack(0, "", paramData);
					}

					@Override
					public void onFailed(int paramFailCode,
							String paramFailMessage) {
						super.onFailed(paramFailCode, paramFailMessage);
						handleGetKnowledgeListBack(paramFailCode,
								paramFailMessage, null);
					}
				});
	}

	/**
	 * Replaces the knowledge list and skips items whose subject name equals one already added. A
	 * failed reply changes nothing and shows no message.
	 */
	private void handleGetKnowledgeListBack(int paramCode, String paramMsg,
			JSONObject paramData) {
		try {
			if (paramCode == 0) {
				@SuppressWarnings("deprecation")
				List<PicDetailThemeInfo> tempListData = JSONObject
						.parseArray(paramData.getString("list"),
								PicDetailThemeInfo.class);
				if (tempListData == null) {
					LogUtils.e("tempListData is null!");
				} else {
					if (mThemeInfoList != null) {
						mThemeInfoList.clear();
					}
					for (PicDetailThemeInfo tempItemData : tempListData) {
						boolean bIsIn = false;
						int size = mThemeInfoList.size();
						for (int i = 0; i < size; i++) {
							// A blank name on the new item, or on a listed item, ends the scan, so
							// later list entries are not compared. For example, with the list [A,
							// "", B], a new B is added again.
							if (StringUtils.isBlank(tempItemData
									.getSubjectName())
									|| StringUtils.isBlank(mThemeInfoList
											.get(i).getSubjectName())) {
								break;
							}
							if (tempItemData.getSubjectName().equals(
									mThemeInfoList.get(i).getSubjectName())) {
								bIsIn = true;
							}
						}
						if (!bIsIn) {
							mThemeInfoList.add(tempItemData);
						}
					}
				}
				// Runs again here because the theme reply may have arrived first. Matching theme
				// names are removed once both lists exist.
				compareNoRelatedTheme(mThemeInfoList, mThemeNameList);
				mPicDetailThemeInfoAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests 20 comments starting at mRequestStartIndex.
	 */
	private void getPicCommentList(long picId) {
		Map<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("startIndex", mRequestStartIndex);
		requestData.put("pageSize", 20);
		requestData.put("id", picId);
		HttpUtil.post(Constants.ServerURL.piccommentlist, requestData,
				loginuser, new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject paramData) {
						super.onSuccess(paramData);
						handleggetPicCommentListBack(0, "", paramData);
					}

					@Override
					public void onFailed(int paramFailCode,
							String paramFailMessage) {
						super.onFailed(paramFailCode, paramFailMessage);
						handleggetPicCommentListBack(paramFailCode,
								paramFailMessage, null);
					}
				});
	}

	/**
	 * Stops the refresh spinner first so it ends on failure too. Text rows are base64-decoded.
	 * Voice rows get status 0 when a local copy exists and 2 otherwise.
	 */
	private void handleggetPicCommentListBack(int paramCode, String paramMsg,
			JSONObject paramData) {
		mPtrLeaveMessage.onRefreshComplete();
		if (paramCode != 0) {
			BaseToast.makeText(PictureDetailActivity.this, paramMsg,
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				@SuppressWarnings("deprecation")
				List<LeaveMessageInfo> tempListData = JSONObject.parseArray(
						paramData.getString("commentList"),
						LeaveMessageInfo.class);
				if (tempListData != null) {
					int iSize = tempListData.size();
					// Only the first page clears the list, which also drops local rows that were
					// not yet confirmed.
					if (mRequestStartIndex == 0) {
						mLeaveMessageInfoList.clear();
					}
					for (int i = 0; i < iSize; i++) {
						LeaveMessageInfo tempItem = tempListData.get(i);
						if (tempItem != null) {
							if (tempItem.getType() == 0) {
								tempItem.setContent(CommonTools
										.Base64Decoder(tempItem.getContent()));
							} else {
								if (checkVoiceFileInLocal(tempItem.getContent())) {
									tempItem.setUploadStatus(0);
								} else {
									tempItem.setUploadStatus(2);
								}
							}
						}
					}
					mLeaveMessageInfoList.addAll(tempListData);
					// The next offset is the list size, which also counts locally added rows.
					// Without local rows, 45 comments load as 20, 20 and 5, ending at offset 45.
					mRequestStartIndex = mLeaveMessageInfoList.size();
					// A full page keeps pull-up loading on. A shorter page, including an empty
					// one, disables it.
					if (tempListData.size() >= 20) {
						mPtrLeaveMessage
								.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					} else {
						mPtrLeaveMessage
								.setMode(PullToRefreshBase.Mode.DISABLED);
					}
				} else {
					LogUtils.e("tempListData is null!");
				}
				mLeaveMessageAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The endpoint depends on mFrom. Values 1 and 3 also send the theme id as "id", and every case
	 * sends the picture id as "ids". Any other value uses delgrowthpic without "id".
	 */
	private void delPic(long paramThemeId, long paramPicId) {
		String url = Constants.ServerURL.delgrowthpic;
		Map<String, Object> requestData = new HashMap<String, Object>();
		if (mFrom == 1) {
			url = Constants.ServerURL.delgrowthrecordpic;
			requestData.put("id", paramThemeId);
		} else if (mFrom == 2) {
			url = Constants.ServerURL.delgrowthpic;
		} else if (mFrom == 3) {
			url = Constants.ServerURL.delthemepic;
			requestData.put("id", paramThemeId);
		}
		requestData.put("ids", paramPicId);
		HttpUtil.post(url, requestData, loginuser,
				new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject paramData) {
						super.onSuccess(paramData);
						handlegDelPicBack(0, "", paramData);
					}

					@Override
					public void onFailed(int paramFailCode,
							String paramFailMessage) {
						super.onFailed(paramFailCode, paramFailMessage);
						handlegDelPicBack(paramFailCode, paramFailMessage, null);
					}
				});
	}

	/**
	 * On success, returns -1, the value of RESULT_OK, with the picture id under "id", then
	 * finishes the screen.
	 */
	private void handlegDelPicBack(int paramCode, String paramMsg,
			JSONObject paramData) {
		if (paramCode != 0) {
			BaseToast.makeText(PictureDetailActivity.this, paramMsg,
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("id", mPictureId);
			setResult(-1, intent);
			PictureDetailActivity.this.finish();
			BaseToast.makeText(PictureDetailActivity.this, "删除成功",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fetches only the first 20 related themes, and handleGetRelatedThemeListBack handles the
	 * reply.
	 */
	private void getPicRelatedTheme(long picId) {
		Map<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("startIndex", 0);
		requestData.put("pageSize", 20);
		requestData.put("id", picId);
		HttpUtil.post(Constants.ServerURL.picrelatedthemelist, requestData,
				loginuser, new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject paramData) {
						super.onSuccess(paramData);
						handleGetRelatedThemeListBack(0, "", paramData);
					}

					@Override
					public void onFailed(int paramFailCode,
							String paramFailMessage) {
						super.onFailed(paramFailCode, paramFailMessage);
						handleGetRelatedThemeListBack(paramFailCode,
								paramFailMessage, null);
					}
				});
	}

	/**
	 * 更新关联主题列表
	 */
	private void handleGetRelatedThemeListBack(int paramCode, String paramMsg,
			JSONObject paramData) {
		// Failure hides the grid. Grid visibility is decided from the server list before matching
		// names are removed.
		if (paramCode != 0) {
			BaseToast.makeText(PictureDetailActivity.this, paramMsg,
					Toast.LENGTH_SHORT).show();
			mGvThemeName.setVisibility(View.GONE);
		} else {
			try {
				@SuppressWarnings("deprecation")
				List<SearchThemeInfo> tempListData = JSONObject.parseArray(
						paramData.getString("list"), SearchThemeInfo.class);
				if (tempListData == null) {
					LogUtils.e("tempListData is null!");
				} else {
					if (mThemeNameList != null) {
						mThemeNameList.clear();
					} else {
						mThemeNameList = new ArrayList<SearchThemeInfo>();
					}
					mThemeNameList.addAll(tempListData);
					if (mThemeNameList.size() == 0) {
						mGvThemeName.setVisibility(View.GONE);
					} else {
						mGvThemeName.setVisibility(View.VISIBLE);
					}
				}
				compareNoRelatedTheme(mThemeInfoList, mThemeNameList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For each knowledge item with a non-blank subject name, removes the first theme whose name
	 * equals it; blank names are skipped. For example, knowledge [Math, Art] and themes [Art,
	 * Music, Math] leave [Music]. The guard checks only the theme list with
	 * CommonTools.isListAvailable.
	 */
	private void compareNoRelatedTheme(
			ArrayList<PicDetailThemeInfo> paramKonwledgeList,
			ArrayList<SearchThemeInfo> paramThemeList) {
		if (CommonTools.isListAvailable(paramThemeList)
				&& CommonTools.isListAvailable(paramThemeList)) {
			Iterator<PicDetailThemeInfo> iterator = paramKonwledgeList
					.iterator();
			while (iterator.hasNext()) {
				PicDetailThemeInfo tempInfo = (PicDetailThemeInfo) iterator
						.next();
				if (StringUtils.isBlank(tempInfo.getSubjectName())) {
					LogUtils.e("tempInfo.getSubjectName() is null");
					continue;
				}
				Iterator<SearchThemeInfo> iteratorTheme = paramThemeList
						.iterator();
				while (iteratorTheme.hasNext()) {
					SearchThemeInfo tempTheme = iteratorTheme.next();
					if (StringUtils.isBlank(tempTheme.getName())) {
						LogUtils.e("tempTheme.getName()is null");
						continue;
					}
					if (tempInfo.getSubjectName().equals(tempTheme.getName())) {
						iteratorTheme.remove();
						break;
					}
				}
			}
			mPicDetailThemeNameAdapter.notifyDataSetChanged();
		} else {
			LogUtils.e("input is null");
		}
	}

	@Override
	public void handleGetKnowledgeUrlSuccess(String paramUrl) {
		super.handleGetKnowledgeUrlSuccess(paramUrl);
		Intent intent = new Intent();
		intent.setClass(PictureDetailActivity.this, WebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", "");
		bundle.putString("url", "http://" + paramUrl);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Requests the share URL for the picture, and handlegetPicDetailShareUrlBack handles the
	 * reply.
	 */
	private void getPicDetailShareUrl(long picId) {
		Map<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("id", picId);
		HttpUtil.post(Constants.ServerURL.getpicdetailshareurl, requestData,
				loginuser, new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject paramData) {
						super.onSuccess(paramData);
						handlegetPicDetailShareUrlBack(0, "", paramData);
					}

					@Override
					public void onFailed(int paramFailCode,
							String paramFailMessage) {
						super.onFailed(paramFailCode, paramFailMessage);
						handlegetPicDetailShareUrlBack(paramFailCode,
								paramFailMessage, null);
					}
				});

	}

	private void handlegetPicDetailShareUrlBack(int paramCode, String paramMsg,
			JSONObject paramData) {
		if (paramCode != 0) {
			BaseToast.makeText(PictureDetailActivity.this, paramMsg,
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				// Share data is built from the URL passed through getUrlStr, the logged-in user's
				// baby name or a default, and mPicCompressPath, which is empty before the detail
				// reply arrives.
				String shareUrl = CommonTools.getStringFromObj((String) paramData.get("url"));
				ShareData shareData = new ShareData();
				shareData.setmShareUrl(StringUtils.getUrlStr(shareUrl));
				String babyName;
				if (loginuser != null && loginuser.getBabyInfo() != null) {
					babyName = loginuser.getBabyInfo().getName();
				} else {
					babyName = "宝宝";
				}
				shareData.setmBabyName(babyName);
				shareData.setmPicUrl(mPicCompressPath);
				UmengShare.showSharePopWindow(PictureDetailActivity.this,
						shareData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lets the comment adapter clear its own download list when the screen is destroyed.
	 */
	private void cleanDownloadUtils() {
		if (mLeaveMessageAdapter != null) {
			mLeaveMessageAdapter.cleanDownloadUtilList();
		}
	}

	/**
	 * Stops progress polling, then cancels and removes the shared-list entry whose id equals
	 * mDownLoadId. At most one entry is removed.
	 */
	private void delPicDownloadUtils() {
		mHandler.removeCallbacks(mDownLoadProgressQueryTask);
		for (int i = 0; i < MyApplication.getInstance().mDownloadImgInfos
				.size(); i++) {
			DownloadImgInfo downloadImgInfo = MyApplication.getInstance().mDownloadImgInfos
					.get(i);
			if (downloadImgInfo.getDownloadId().equals(String.valueOf(mDownLoadId))) {
				mDataHepler.cancelDownLoadFile(Long.parseLong(downloadImgInfo.getDownloadId()));
				MyApplication.getInstance().mDownloadImgInfos.remove(i);
				break;
			}
		}
	}

	/**
	 * Runs on first show and after every return, for example from the theme manager. The two
	 * replies can arrive in either order, and each handler ends with compareNoRelatedTheme.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getPicThemeKnowledge(mPictureId);
		getPicRelatedTheme(mPictureId);
	}

	/**
	 * Both handler tasks are removed so they do not touch views after destruction. The receiver
	 * registered in initData is unregistered here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mPollTask);
		mHandler.removeCallbacks(mDownLoadProgressQueryTask);
		releaseVoicePlayer();
		releaseVoiceRecorder();
		cleanDownloadUtils();
		unregisterReceiver(mDownloadCompleteReceiver);
	}

	/**
	 * Passes results to UMShareAPI so the share SDK gets its callbacks.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back first closes an open emoji popup. Otherwise the default back handling runs.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if (emojiPopup != null && emojiPopup.isShowing()) {
				emojiPopup.dismiss();
				return true;
			}
			break;
		}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Updates the volume icon only while not canceling, and shows whole elapsed seconds; for
	 * example, 4350 ms shows "4s". Past 60,700 ms the recording is stopped and sent automatically.
	 * Otherwise the task reschedules itself.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSoundRecorder.getAmplitude();
			if (mIsSend) {
				changeVoiceVolumeState(RECORD_STATE_RECORDING, (int) amp);
			}
			endVoiceT = System.currentTimeMillis();
			long interval = endVoiceT - startVoiceT;
			mTvVoiceTime.setText(interval / 1000 + "s");

			if (interval > (60 * 1000 + 700)) {
				stopAndSendVoice(interval);
			} else {
				mHandler.postDelayed(mPollTask, RECORD_VOLUME_POLL_INTERVAL);
			}
		}
	};

	public boolean downloadPic2(String paramPath) {
		if (StringUtils.isBlank(paramPath)) {
			LogUtils.e("paramPath is null>error!");
		} else {
			String fileName = FileTools.getFileName(paramPath);
			mLocalPath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + "LoveBaby/download/img" + File.separator
					+ fileName;
			FileTools.checkFolder(mLocalPath);
			if (FileTools.isFileExist(mLocalPath)) {
				LogUtils.e("file is exist!");
				BaseToast.showTextShort(this, "图片已存在");
			} else {
				ArrayList<String> downloadUrls = new ArrayList<String>();
				downloadUrls.add(paramPath);
				List<Long> ids = mDataHepler
						.downLoadFile(mHandler, downloadUrls,
								"LoveBaby/download/img", null, ConstMessage.DOWN_PIC_LIST_MSG);
				if (ids == null || ids.size() == 0) {
					LogUtils.e("ids is null>error!");
				} else {
					mDownLoadId = ids.get(0);
					mHandler.postDelayed(mDownLoadProgressQueryTask, 500);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Id of this screen's latest download, and 0 before any download. The receiver, the poll task
	 * and the cancel path all compare against it.
	 */
	private long mDownLoadId = 0;

	/**
	 * Created when the activity is constructed, so it runs on the main thread's looper. It carries
	 * the two polling runnables and download messages.
	 */
	private Handler mHandler = new MyHandler(this);

	/**
	 * Holds the activity only through a WeakReference and drops messages that arrive after the
	 * activity has been collected.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<PictureDetailActivity> activityWeakReference;

		public MyHandler(PictureDetailActivity activity) {
			activityWeakReference = new WeakReference<PictureDetailActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PictureDetailActivity mActivity = activityWeakReference.get();
			if (mActivity != null) {
				Bundle bundle = msg.getData();
				int statusCode = bundle.getInt("STATUS_CODE");
				switch (msg.what) {
				case ConstMessage.DOWN_PIC_LIST_MSG:
					// A DOWN_PIC_LIST_MSG with STATUS_CODE 10000 shows STATUS_MSG and stops
					// progress polling. Other codes and message types are ignored.
					if (statusCode == 10000) {
						String statusMsg = bundle.getString("STATUS_MSG");
						BaseToast.showTextShort(mActivity, statusMsg);
						mActivity.mHandler
								.removeCallbacks(mActivity.mDownLoadProgressQueryTask);
					}
					break;
				}
			}
		}
	}

	/**
	 * Runs every 300 ms and updates the dialog only while the download is running. The percent is
	 * bytes times 100 over total; for example, 512 of 2048 gives 25. It reschedules itself
	 * whatever the status, and stops only when the receiver, the cancel path, the handler message
	 * or onDestroy removes it.
	 */
	private Runnable mDownLoadProgressQueryTask = new Runnable() {
		public void run() {
			// 查询下载进度
			int[] statusArr = mDataHepler.getBytesAndStatus(mDownLoadId);
			LogUtils.d("downloadProgress->mDownLoadProgressQueryTask:statusArr[0]:"
					+ statusArr[0]
					+ " statusArr[1]:"
					+ statusArr[1]
					+ " statusArr[2]:" + statusArr[2]);
			if (statusArr[2] == DownloadManager.STATUS_PAUSED) { // 暂停，
			} else if (statusArr[2] == DownloadManager.STATUS_PENDING) { // 等待

			} else if (statusArr[2] == DownloadManager.STATUS_RUNNING) { // 开始
				LoadingDialog.setProgress((int) (statusArr[0] * 100.0 / statusArr[1]));
			} else if (statusArr[2] == DownloadManager.STATUS_SUCCESSFUL) {

			} else if (statusArr[2] == DownloadManager.STATUS_FAILED) {

			} else {
			}
			mHandler.postDelayed(mDownLoadProgressQueryTask, 300);
		}
	};
}
