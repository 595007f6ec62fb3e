/*
 * Feeds a list of message rows, each either text (type 0) or voice (type 1), into a list view,
 * reusing inflated rows through a ViewHolder kept in the view tag. getView picks the row's look
 * from the item's type and its status field, where 0 means ready, 1 means in progress and 2 means
 * failed. For a failed voice item that is not local, getView calls download, which either binds
 * the play state at once when the file already exists or starts a DownloadUtil kept in a list that
 * cleanDownloadUtilList pauses and empties. Play and retry taps go to the MessageClickListener set
 * by setMessageClickListener, and do nothing while none is set.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.contant.Constants;
import com.ixnerio.pojo.LeaveMessageInfo;
import com.ixnerio.utils.DownloadUtil;
import com.ixnerio.utils.FileTools;
import com.ixnerio.utils.LogUtils;
import com.ixnerio.views.emoji.EmojiTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 留言列表适配器
 * 
 */
public class LeaveMessageAdapter extends BaseAdapter {

	/**
	 * May be null, in which case getCount reports zero rows.
	 */
	private List<LeaveMessageInfo> list;
	private Context context;

	public LeaveMessageAdapter(Context context , List<LeaveMessageInfo> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Swaps in a new list without calling notifyDataSetChanged, so the caller has to do that for
	 * the view to redraw.
	 */
	public void setData(List<LeaveMessageInfo> list) {
		this.list = list;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Rows are recycled, so the branches below set visibility and listeners again instead of
	 * relying on the inflated defaults. An item whose type is neither 0 nor 1 gets only its time,
	 * divider and tag updated.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final LeaveMessageInfo itemInfo = list.get(position);
		final int type = itemInfo.getType();
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pic_detail_leave_message, null);
			holder = new ViewHolder();

			holder.mComment = (EmojiTextView) convertView.findViewById(R.id.tv_pic_detail_leave_msg_content);
			holder.mTime = (TextView) convertView.findViewById(R.id.tv_pic_detail_leave_msg_time);
			holder.mDivider = convertView.findViewById(R.id.v_pic_detail_leave_msg_divider);
			holder.mVoice = (ImageView) convertView.findViewById(R.id.tv_pic_detail_leave_msg_voice);
			holder.mVoiceLength = (TextView) convertView.findViewById(R.id.tv_pic_detail_leave_msg_voice_length);
			holder.mUploadFailed = (ImageView) convertView.findViewById(R.id.iv_pic_detail_leave_msg_unload);
			holder.mMessageVoice = (LinearLayout) convertView.findViewById(R.id.ll_message_voice);
			holder.mTextUploadFailed = (ImageView) convertView.findViewById(R.id.iv_pic_detail_leave_msg_text_unload);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Tagging the voice view with the item lets the download callback check that the holder
		// still shows this item, since the row may have been recycled before the download ends.
		holder.mVoice.setTag(itemInfo);
		final int status = itemInfo.getUploadStatus();//下载状态
		holder.mTime.setText(itemInfo.getCreatetime());
		// The first row has no divider above it.
		if (position == 0) {
			holder.mDivider.setVisibility(View.GONE);
		} else {
			holder.mDivider.setVisibility(View.VISIBLE);
		}
		if(type == 0 ){
			holder.mMessageVoice.setVisibility(View.GONE);
			holder.mComment.setVisibility(View.VISIBLE);
			//留言框
			holder.mComment.setText(itemInfo.getContent());
			// A failed text message gets a retry icon that hands the position back through
			// reTrySendMsg.
			if(status == 2){
				holder.mTextUploadFailed.setVisibility(View.VISIBLE);
				holder.mTextUploadFailed.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mplayVoiceListener!= null){
							mplayVoiceListener.reTrySendMsg(position);
						}
					}
				});
			}else{
				holder.mTextUploadFailed.setVisibility(View.GONE);
			}
			
		}else if(type == 1){
			holder.mTextUploadFailed.setVisibility(View.GONE);
			holder.mMessageVoice.setVisibility(View.VISIBLE);
			holder.mComment.setVisibility(View.GONE);
			//语音留言
			if (status == 0) {
				// Status 0 means the file is on disk, so the row is playable.
				setDownLoadSuccess(itemInfo, position, holder);
			}else if (status == 1) {
				//下载中
				holder.mVoice.setImageResource(R.drawable.detail_pages_yy_icon2_03);
				holder.mUploadFailed.setVisibility(View.GONE);
				holder.mVoiceLength.setVisibility(View.VISIBLE);
				holder.mVoiceLength.setText(itemInfo.getVoiceTime() + "''");
				holder.mVoiceLength.setTextColor(context.getResources().getColor(R.color.main_green_color));
				// While downloading, the voice and retry taps are cleared so listeners left by a
				// recycled row cannot fire.
				holder.mVoice.setOnClickListener(null);
				holder.mUploadFailed.setOnClickListener(null);

			} else if (status == 2) {
				//发表失败
				if(itemInfo.isLoacalMsg()){
					// When isLoacalMsg is true, the failure is treated as a failed send: the
					// length is hidden and the retry icon calls reTrySendMsg.
					holder.mVoice.setImageResource(R.drawable.detail_pages_yy_icon2_03);
					holder.mUploadFailed.setVisibility(View.VISIBLE);
					holder.mVoiceLength.setVisibility(View.GONE);
					holder.mVoice.setOnClickListener(null);
					holder.mUploadFailed.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(mplayVoiceListener!= null){
								mplayVoiceListener.reTrySendMsg(position);
							}
						}
					});
				}else{
					// Otherwise the row shows the waiting look and fetches again. Example: a
					// status-2 item whose file is missing starts a download. downloadStart then
					// sets status 1, so the next getView takes the downloading branch and does not
					// start a second download.
					holder.mVoice.setImageResource(R.drawable.detail_pages_yy_icon2_03);
					holder.mUploadFailed.setVisibility(View.GONE);
					holder.mVoiceLength.setVisibility(View.VISIBLE);
					holder.mVoiceLength.setText(itemInfo.getVoiceTime() + "''");
					holder.mVoiceLength.setTextColor(context.getResources().getColor(R.color.main_green_color));
					holder.mVoice.setOnClickListener(null);
				
					download(itemInfo,holder,position);
				}
			}
		}
		return convertView;
	}

	/**
	 * Derives the local file name from the item's content and looks for it under MY_VOICE_PATH.
	 * This runs on each getView of a failed remote voice item, so the existence check keeps a file
	 * fetched earlier from being downloaded again.
	 */
	public void download(final LeaveMessageInfo paramItemInfo, final ViewHolder paramViewHolder, final int position) {
		// 下载声音
		String fileName = FileTools.getFileName(paramItemInfo.getContent());
		String localPath = Constants.MY_VOICE_PATH + File.separator + fileName;
		if (FileTools.isFileExist(localPath)) {
			paramItemInfo.setUploadStatus(0);
			setDownLoadSuccess(paramItemInfo, position, paramViewHolder);
		} else {
			// Each new downloader is kept so cleanDownloadUtilList can pause it later.
			DownloadUtil downloadUtil = new DownloadUtil(3, Constants.MY_VOICE_PATH, fileName, paramItemInfo.getContent(), context);
			if(mDownloadUtilList == null){
				mDownloadUtilList = new ArrayList<DownloadUtil>();
			}
			mDownloadUtilList.add(downloadUtil);
			// The listener writes the status back onto the item: 1 when the download starts, 0 when
			// it ends and 2 when it fails, so a later getView shows the matching state and fetches
			// a failed one again. On end it binds the play state to the holder passed in here if
			// that holder still shows this item.
			downloadUtil.setOnDownloadListener(new DownloadUtil.OnDownloadListener() {
				@Override
				public void downloadStart(int fileSize) {
					paramItemInfo.setUploadStatus(1);
					LogUtils.d("downloadStart->fileSize:" + fileSize);
				}

				@Override
				public void downloadProgress(int downloadedSize) {
					LogUtils.d("downloadProgress->downloadedSize:" + downloadedSize);
				}

				@Override
				public void downloadEnd() {
					LogUtils.d("downloadEnd!");
					paramItemInfo.setUploadStatus(0);
					// This is an identity compare with the tag set in getView. If the row now
					// shows another item, it is left alone, and this item's new status appears on
					// its next bind.
					if (paramViewHolder.mVoice.getTag() == paramItemInfo) {
						setDownLoadSuccess(paramItemInfo, position, paramViewHolder);
					}
				}

				@Override
				public void downloadFailed() {
					paramItemInfo.setUploadStatus(2);
				}
			});
			downloadUtil.start();
		}
	}
	
	/**
	 * Draws the playable state: play icon, length in gray, and a tap that passes the position and
	 * the item's content string to playvoiceClick. It also clears the retry listener, because the
	 * same holder may have been showing a failed item.
	 */
	private void setDownLoadSuccess(final LeaveMessageInfo paramItemInfo, final int position, final ViewHolder paramViewHolder) {
		// 下载成功后的显示
		paramViewHolder.mVoice.setImageResource(R.drawable.detail_pages_yy_icon3_03);
		paramViewHolder.mUploadFailed.setVisibility(View.GONE);
		paramViewHolder.mVoiceLength.setVisibility(View.VISIBLE);
		paramViewHolder.mVoiceLength.setText(paramItemInfo.getVoiceTime() + "''");
		paramViewHolder.mVoiceLength.setTextColor(context.getResources().getColor(R.color.gray3));
		paramViewHolder.mUploadFailed.setOnClickListener(null);

		paramViewHolder.mVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mplayVoiceListener!= null){
					mplayVoiceListener.playvoiceClick(position , paramItemInfo.getContent());
				}
			}
		});
	}

	private ArrayList<DownloadUtil> mDownloadUtilList = new ArrayList<DownloadUtil>();
	/**
	 * Pauses every downloader started by download and empties the list; downloads started later
	 * are tracked afresh.
	 */
	public void cleanDownloadUtilList(){
		if(mDownloadUtilList != null){
			for (DownloadUtil tempUtil : mDownloadUtilList) {
				tempUtil.pause();
			}
			mDownloadUtilList.clear();
		}
	}
	
	private MessageClickListener mplayVoiceListener;
	public void setMessageClickListener( MessageClickListener paramVoiceClickListener){
		mplayVoiceListener = paramVoiceClickListener;
	}
	
	/**
	 * Callbacks for taps on a row, both carrying the row position: playback of a ready voice
	 * message, and retry of a failed send.
	 */
	public interface MessageClickListener{
		void playvoiceClick(int position , String localpathString);
		void reTrySendMsg(int position);
	}

	public final class ViewHolder {
		private EmojiTextView mComment;
		private TextView mTime;
		private View mDivider;
		private ImageView mVoice;
		private TextView mVoiceLength;
		private ImageView mUploadFailed;
		private LinearLayout mMessageVoice;
		private ImageView mTextUploadFailed;
	}
}
