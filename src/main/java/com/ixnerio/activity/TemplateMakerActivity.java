/*
 * Shows a paged, pull-to-refresh grid of generated template pictures for the signed-in user, and
 * lets the user preview, select, download and delete them. The grid holds either the pictures of
 * one order (type 1) or the user's own designs. getServerData fills the shared templatelist from
 * the network or from an offline cache, and changeData pushes it to TemplateMakeAdapter; the
 * preview screen returns checked flags through onActivityResult. Downloads start in onClick, show
 * a counter dialog, and are tallied by DownloadCompleteReceiver against mDownloadUrls and the
 * application-wide mDownloadImgInfos list. Results of the helper's batch-download and delete calls
 * come back as messages to MyHandler.
 */
package com.ixnerio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixnerio.contant.ConstMessage;
import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.adapter.TemplateMakeAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.BaseNetworkUtils;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pojo.DownloadImgInfo;
import com.ixnerio.pojo.PhotoPreviewInfo;
import com.ixnerio.pojo.Template;
import com.ixnerio.utils.CommonToast;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.ImageFetcher;
import com.ixnerio.views.flowview.PLA_AdapterView;
import com.ixnerio.views.flowview.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.Header;

/**
 *@desc 模板生成图界面
 */
public class TemplateMakerActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * From the "makeType" extra, -1 when absent; 1 selects the "我的照片" title, and any other value
	 * selects "我的设计".
	 */
	private Integer makeTpye;
	
	private TemplateMakeAdapter  mAdapter  = null;
	private XListView  mAdapterView = null;
	/**
	 * Cleared once a page comes back short or empty; while it is false, pulling to load more only
	 * shows a notice and stops the footer.
	 */
	private boolean isRequestData = true;
	/**
	 * Offset of the next page; each load-more adds COMMON_PAGESIZE - 1, and each failed or offline
	 * load-more subtracts the same amount again.
	 */
	private int startIndex = 0;
	private int pageSize = Constants.COMMON_PAGESIZE;
	/**
	 * The same list object is given to the adapter in initView, so in-place changes here are what
	 * the grid shows after notifyDataSetChanged.
	 */
	private List<Template> templatelist = new ArrayList<Template>();
	/**
	 * Replaced in deletePic by the list returned from the adapter's static getIds.
	 */
	private List<Integer> ids = new ArrayList<Integer>();
	
	private Integer productId;
	private Integer id = 0;
	/**
	 * From the "type" extra; 1 selects the order-detail endpoint with token and orderId, hides the
	 * edit button, and makes delete also call deletePic.
	 */
	private Integer type = 0;
	private Integer orderId;
	/**无数据提示*/
	private TextView tv_nomaker_notify,temp_tv_title;
	private TextView titleTv;
	private TextView editTv;
	/**
	 * True while edit mode is on; it is toggled by editTv and passed to both the adapter and the
	 * preview screen.
	 */
	private boolean isShowState;
	private Button downloadBtn;
	private Button deleteBtn;
	private LinearLayout toolbar;
	private ImageFetcher mImageFetcher;
	
	private AlertDialog mMenuDialog = null;
	//下载照片数量控件
	private LinearLayout mDownloadContentLayParent = null;
	private LinearLayout mDownloadContentLay = null;
	private ImageView mDownloadIco = null;
	private TextView  mDownloadSumTv = null;
	private TextView mDownloadFailContentTv = null;
	private ImageView mDownloadBtnMargin = null;
	private Button mDownloadReloadBtn = null;
	private Button mCancelBtn = null;
	
	private TextView  mDownloadNumTv = null;
	/**
	 * Failed downloads of the current batch; reset to zero when the dialog enters mode 0 or is
	 * dismissed.
	 */
	private int downloadFail = 0;
	
	private AlertDialog  mDownloadNumDialog = null;
	
	// 临时存照片id集合
	private List<String> picIdList = new ArrayList<String>();
	/**
	 * Receives the batch-download and delete results posted by mDataHepler; see MyHandler.
	 */
	private Handler mHandler = new MyHandler(TemplateMakerActivity.this);
	private DownloadManager mDownloadManager = null;
	private DownloadCompleteReceiver mDownloadCompleteReceiver = null;

	/**
	 * URLs of the current download batch; its size is the dialog's total and the completion target
	 * in DownloadCompleteReceiver, so it must be set before the dialog opens.
	 */
	private List<String> mDownloadUrls = null;
	/**
	 * Only the preview request is handled. Each returned PhotoPreviewInfo is matched to a template
	 * by equal picture URL and equal id text, and its checked flag is copied across. The copy list
	 * holds the same Template objects, so the flags change in place before the list is refilled
	 * and redrawn. An OK result is assumed to carry an intent with a "data" extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case ConstMessage.REQUEST_CODE_PREVIEW_PHOTO:
			if (resultCode == RESULT_OK) {
				List<Template> templatePhotoListInfos = new ArrayList<Template>();
				templatePhotoListInfos.addAll(templatelist);
				List<PhotoPreviewInfo> mPhotoPreviewInfos = (List<PhotoPreviewInfo>) data.getExtras().get("data");
				for(PhotoPreviewInfo photoPreviewInfo:mPhotoPreviewInfos){
					for(Template templatePhotoInfo:templatePhotoListInfos){
						if(photoPreviewInfo != null && templatePhotoInfo != null){
							if(templatePhotoInfo.getPic().equals(photoPreviewInfo.getUrl()) && photoPreviewInfo.getId().equals("" + templatePhotoInfo.getId())){
								if(photoPreviewInfo.isChecked()){
									templatePhotoInfo.setChecked(true);
								}else{
									templatePhotoInfo.setChecked(false);
								}
							}
						}
					}
				}
				templatelist.clear();
				templatelist.addAll(templatePhotoListInfos);
				changeData();
			}
			break;
			default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_make);
        
		initView();
		bindEven();
		findData();
	}
	
	private void initView(){
		makeTpye = getIntent().getIntExtra("makeType", -1);
		tv_nomaker_notify = (TextView) findViewById(R.id.template_maker_tv_nonotify);
		temp_tv_title = (TextView) findViewById(R.id.temp_tv_title);
		mAdapterView = (XListView) findViewById(R.id.list);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setPullRefreshEnable(true);
		mAdapter = new TemplateMakeAdapter(TemplateMakerActivity.this,templatelist);
		mAdapterView.setAdapter(mAdapter);
		mAdapterView.setSelector(getResources().getDrawable(R.color.green));
		
		titleTv = (TextView) findViewById(R.id.titleTv);
		editTv = (TextView) findViewById(R.id.editTv);
		downloadBtn = (Button) findViewById(R.id.downloadBtn);
		deleteBtn = (Button) findViewById(R.id.deleteBtn);
		toolbar = (LinearLayout) findViewById(R.id.bottom_toolbar);
		
		// picIdList now refers to the list returned by the adapter's static getter; onRefresh
		// clears it.
		picIdList = TemplateMakeAdapter.getPicIdList();
		productId = getIntent().getIntExtra("productId", 0);
		id = getIntent().getIntExtra("id", 0);
		type = getIntent().getIntExtra("type", 0);
		orderId = getIntent().getIntExtra("orderId", 0);
		//注册广播
		mDownloadCompleteReceiver = new DownloadCompleteReceiver();
		// The receiver hears every DownloadManager completion while the activity lives and is
		// unregistered in onDestroy.
		registerReceiver(mDownloadCompleteReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		if(type == 1){
			editTv.setVisibility(View.GONE);
		}
		
		if(makeTpye==1){
			temp_tv_title.setText("我的照片");
		}else{
			temp_tv_title.setText("我的设计");
		}
	}
	private void bindEven(){
		downloadBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		
		editTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Edit mode shows the bottom toolbar with the download and delete buttons and
				// tells the adapter to show selection state.
				isShowState = !isShowState;
				if(isShowState){
					editTv.setText("完成");
					toolbar.setVisibility(View.VISIBLE);
				}else{
					editTv.setText("编辑");
					toolbar.setVisibility(View.GONE);
				}
				mAdapter.setIsShowState(isShowState);
			}
		});
		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// Every template is passed to the preview, not only the clicked one, each with its
				// current checked flag, so the preview can change selections and hand them back to
				// onActivityResult.
				List<PhotoPreviewInfo> photoPreviewInfos = new ArrayList<PhotoPreviewInfo>();
				for(Template template:templatelist){
					PhotoPreviewInfo photoPreviewInfo = new PhotoPreviewInfo();
					photoPreviewInfo.setId(""+template.getId());
					photoPreviewInfo.setUrl(template.getPic());
					photoPreviewInfo.setChecked(template.isChecked());
					photoPreviewInfos.add(photoPreviewInfo);
				}
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), PicPreviewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", (Serializable)photoPreviewInfos);
				// The clicked position, less one, is passed as the starting index in the preview.
				bundle.putInt("position", position-1);
				// Outside edit mode the extra "type" is set to 1; in edit mode it is left out.
				if(!isShowState){
					bundle.putInt("type", 1);
				}
				intent.putExtras(bundle);
				startActivityForResult(intent,ConstMessage.REQUEST_CODE_PREVIEW_PHOTO);
			}
		});
		mAdapterView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts at offset 0, so a successful reply clears the list and recaches
				// the first page.
				startIndex = 0;
				getServerData();
				// The refresh indicator stops at once, before the request answers, and the success
				// toast is posted one second later whatever the request returns.
				mAdapterView.stopRefresh();
				picIdList.clear();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mToast("刷新成功");
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				if (isRequestData) {
					// Pages overlap by one item. A request asks for pageSize items, a full page
					// keeps only the first pageSize - 1, and the offset advances by pageSize - 1,
					// so the dropped item opens the next page. With page size P from offset 0,
					// items 0 to P-1 arrive, items 0 to P-2 are kept, and the next request starts
					// at P-1.
					startIndex += Constants.COMMON_PAGESIZE -1;
					getServerData();
				} else {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							mToast("没有更多数据了");
							mAdapterView.stopLoadMore();
						}
					});
				}
			}
		});
	}
	private void findData(){
		getServerData();
		if(type == 1){
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	private void getServerData(){
		// Cached data is used only when offline and a cache entry exists. An order's pictures and
		// my designs (orderId 0) each have their own key. On a first load or
		// refresh this branch replaces templatelist with a new list object, and setData hands it to the adapter.
		if(!BaseNetworkUtils.isNetworkAvailable(mActivty) && aCache.getAsString("templatemake" + orderId)!=null){
			// Offline, a load-more undoes the offset step taken in onLoadMore, because the cache
			// holds only the first page, and the current list is shown unchanged.
			if(startIndex == 0){
				// The cached value is the whole first-page response, so its "list" field is parsed
				// like a live reply; a missing list becomes an empty one.
				List<Template> cachedList = JSONObject.parseArray(JSONObject.parseObject(aCache.getAsString("templatemake" + orderId)).getString("list"), Template.class);
				templatelist = cachedList != null ? cachedList : new ArrayList<Template>();
			}else{
				startIndex -= Constants.COMMON_PAGESIZE -1;
			}
			mAdapterView.stopLoadMore();
			if(templatelist.size()==0){
				tv_nomaker_notify.setVisibility(View.VISIBLE);
			}else{
				tv_nomaker_notify.setVisibility(View.GONE);
			}
			mAdapter.setData(templatelist,type);
			mAdapter.notifyDataSetChanged();
		}else{
			RequestParams params = new RequestParams();
			// Order pictures need the token and orderId; the design list is requested by user id
			// alone.
			if(type == 1){
				params.put("token", loginuser.getToken());
				params.put("userId", loginuser.getId());
				params.put("orderId", orderId);
				params.put("startIndex", startIndex);
				params.put("pageSize", pageSize);
			}else{
				params.put("userId", loginuser.getId());
				params.put("startIndex", startIndex);
				params.put("pageSize", pageSize);
			}
			ManGoHttpClient.post(type==1?Constants.ServerURL.maketemdetail:Constants.ServerURL.templatelist, params,  new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					JSONObject result =  JSONObject.parseObject(response.toString());
					Log.i("json", response.toString());
					if (result.getBoolean("success")) {
						// Only a successful first page is cached.
						if(startIndex == 0) aCache.put("templatemake" + orderId,result.toString()); 
						List<Template> oLists = JSONObject.parseArray(result.getString("list"), Template.class);
						// On the first page, old items are dropped only after the success check,
						// so a failed refresh keeps what is already shown.
						if(startIndex == 0)templatelist.clear();
						// An empty page ends paging; on a refresh it also leaves the list empty,
						// so changeData shows the no-data notice.
						if(oLists == null || oLists.size() == 0) {
							Toast.makeText(TemplateMakerActivity.this, "木有数据了~", Toast.LENGTH_SHORT).show();
							isRequestData = false;
						}else{
							// A short page means the server has nothing further. A full page has
							// its last item removed because that item is requested again as the
							// first of the next page.
							if(oLists.size() < Constants.COMMON_PAGESIZE){
								templatelist.addAll(oLists);
								isRequestData = false;
							}else{
								oLists.remove(oLists.size()-1);
								templatelist.addAll(oLists);
								isRequestData = true;
							}
						}
						mAdapterView.stopLoadMore();
						changeData();
					} else {
						Toast.makeText(TemplateMakerActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
						// A failed page rolls the offset back so the next load-more asks for the
						// same page; the first page stays at 0.
						if(startIndex > 0) startIndex -= Constants.COMMON_PAGESIZE -1;
						mAdapterView.stopLoadMore();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Toast.makeText(TemplateMakerActivity.this, "获取模板生成图列表失败", Toast.LENGTH_SHORT).show();
					// The same rollback as for an unsuccessful reply, here for a failure without a
					// JSON body.
					if(startIndex > 0) startIndex -= Constants.COMMON_PAGESIZE -1;
					mAdapterView.stopLoadMore();
					super.onFailure(statusCode, headers, responseString, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
					Toast.makeText(TemplateMakerActivity.this, "获取模板生成图列表失败，请检查网络", Toast.LENGTH_SHORT).show();
					// The same rollback, here for a failure that carries a JSON body.
					if(startIndex > 0) startIndex -= Constants.COMMON_PAGESIZE -1;
					mAdapterView.stopLoadMore();
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			});
		}
	}
	/**
	 * Shared redraw step. It toggles the empty-list notice and hands the current list object to
	 * the adapter, which matters after the offline branch has replaced templatelist.
	 */
	private void changeData(){
		if(templatelist.size()==0){
			tv_nomaker_notify.setVisibility(View.VISIBLE);
		}else{
			tv_nomaker_notify.setVisibility(View.GONE);
		}
		mAdapter.setData(templatelist,type);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The dialog buttons also reach this method, because the activity is passed to
	 * showDownloadProgressDialog as their click listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.downloadBtn:
				// Only checked templates are downloaded, and the URL list is built before the
				// dialog opens because its size fills the dialog's total.
				mDownloadUrls = new ArrayList<String>();
				for(Template photoInfo:templatelist){
					if(photoInfo.isChecked()){
						mDownloadUrls.add(photoInfo.getPic());
					}
				}
				if(mDownloadUrls.size()>0){
					showDownloadProgressDialog(this , this);
					// Each finished file is reported through DownloadCompleteReceiver; the helper
					// also posts a DOWN_PIC_LIST_MSG to MyHandler.
					mDataHepler.downLoadFile(mHandler, mDownloadUrls, "LoveBaby/download/img/我的设计图", null, ConstMessage.DOWN_PIC_LIST_MSG);
				}else{
					CommonToast.showToast(this, "请选择需下载的图片");
				}
			break;
			case R.id.deleteBtn:
				Map<String,Object> paramRequest = new HashMap<String, Object>();
				// Ids of checked templates are joined with commas, so checked ids 5 and 9 give
				// "5,9".
				StringBuffer stringBuffer = new StringBuffer();
				for(Template photoInfo:templatelist){
					if(photoInfo.isChecked()){
						if(stringBuffer.length()>0){
							stringBuffer.append(",");
						}
						if(photoInfo.getId() != null && (photoInfo.getId() + "") != ""){
							stringBuffer.append(photoInfo.getId() + "");
						}
					}
				}
				String ids = stringBuffer.toString();
				if(ids != "" && ids.length() > 0){
					paramRequest.put("ids", ids);
					// Checked items leave the list only when MyHandler later receives
					// DEL_TEMPLATE_PHOTO_MSG with status 0.
					mDataHepler.delTemplatePhoto(mHandler, paramRequest);
				}else{
					CommonToast.showToast(this, "请选择需删除的图片");
				}
				// For order pictures, deletePic also runs whether or not anything was checked
				// above, sending the adapter's id list to the delpic endpoint.
				if(type==1){
				    deletePic();
				}
			break;
			case R.id.widget_download_num_dialog_cancel:
				cancelDownload();
			break;
			case R.id.widget_download_num_dialog_reload:// 重新下载
				// The retry batch is rebuilt from the application-wide mDownloadImgInfos, from
				// which the receiver removes each successful download. The dialog is then reset to
				// counting mode with the new total.
				mDownloadUrls = new ArrayList<String>();
				for (int i = 0 ; i < MyApplication.getInstance().mDownloadImgInfos.size() ; i ++) {
					DownloadImgInfo downloadImgInfo = MyApplication.getInstance().mDownloadImgInfos.get(i);
					mDownloadUrls.add(downloadImgInfo.getUrl());
				}
				switchDownloadProgressDialogMode(0);
				mDataHepler.downLoadFile(mHandler, mDownloadUrls, "LoveBaby/download/img/我的设计图", null, ConstMessage.DOWN_PIC_LIST_MSG);
			break;
			default:
			break;
		}
	}

	/**
	 * 删除图片
	 */
	private void deletePic() {
		// Ids are joined with a comma after every entry but the last, so ids 4, 7 and 8 give
		// "4,7,8".
		ids = TemplateMakeAdapter.getIds();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ids.size(); i++) {
			if (i != ids.size() - 1) {
				sb.append(ids.get(i) + ",");
			} else {
				sb.append(ids.get(i));
			}
		}
		RequestParams params = new RequestParams();
		params.put("token", loginuser.getToken());
		params.put("userId", loginuser.getId());
		params.put("ids", sb);
		ManGoHttpClient.post(Constants.ServerURL.delpic, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JSONObject result = JSONObject.parseObject(response.toString());
				if (result.getBoolean("success")) {
					mToast("删除图片成功");
					// On success the list is only redrawn; no items are removed here.
					changeData();
				} else {
					Toast.makeText(TemplateMakerActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(TemplateMakerActivity.this, "删除图片失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
				Toast.makeText(TemplateMakerActivity.this, "删除图片失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});

	}
	/**
	 * 取消下载
	 */
	private void cancelDownload(){
		//关闭进度框
		dismissDownloadProgressDialog();
		// Active downloads are cancelled only while the dialog is still counting, which shows as a
		// hidden reload button; in failure mode it just closes. Each entry flagged as downloading
		// is cancelled by its DownloadManager id, stored as text and parsed to long.
		if (mDownloadReloadBtn != null
				&& mDownloadReloadBtn.getVisibility() == View.GONE) {
			// 提示下载中 则取消下载
			for (int i = 0; i < MyApplication.getInstance().mDownloadImgInfos.size(); i++) {
				DownloadImgInfo downloadImgInfo = MyApplication.getInstance().mDownloadImgInfos.get(i);
				if(downloadImgInfo.isDownLoad()){
					mDataHepler.cancelDownLoadFile(Long.parseLong(downloadImgInfo.getDownloadId()));
				}
			}
		}
	}
	
	/**
	 * 关闭下载进度框
	 */
	private void dismissDownloadProgressDialog() {
		// Resetting the failure count here makes the next batch tally from zero.
		downloadFail = 0;
		if (mDownloadNumDialog != null) {
			mDownloadNumDialog.dismiss();
		}
	}
	
	private void showDownloadProgressDialog(final Context context , View.OnClickListener clickListener) {
		mMenuDialog = null;
        View dialogView = LayoutInflater.from(context).inflate(R.layout.widget_download_num_dialog, null);
        
        mDownloadContentLayParent = (LinearLayout) dialogView.findViewById(R.id.widget_download_num_dialog_download_content_parent);
        mDownloadContentLay = (LinearLayout) dialogView.findViewById(R.id.widget_download_num_dialog_download_content_lay);
        mDownloadIco = (ImageView) dialogView.findViewById(R.id.widget_download_num_dialog_download_ico);
        mDownloadNumTv = (TextView) dialogView.findViewById(R.id.widget_download_num_dialog_download_complete_num);
        mDownloadSumTv = (TextView) dialogView.findViewById(R.id.widget_download_num_dialog_download_sum);
        mDownloadFailContentTv = (TextView) dialogView.findViewById(R.id.widget_download_num_dialog_download_fail_content);
        mCancelBtn = (Button) dialogView.findViewById(R.id.widget_download_num_dialog_cancel);
        mDownloadBtnMargin = (ImageView) dialogView.findViewById(R.id.widget_download_num_dialog_btn_margin);
        mDownloadReloadBtn = (Button) dialogView.findViewById(R.id.widget_download_num_dialog_reload);
        
        // 切换弹出框模式
  		switchDownloadProgressDialogMode(0);
        
		//新建下载NumDialog
		mDownloadNumDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window is configured. It is then sized to the screen
		// width minus the margin dimension on each side, centred, with wrap-content height, and
		// given the inflated view.
		mDownloadNumDialog.show();
		mDownloadNumDialog.setCanceledOnTouchOutside(false);
	    Window window = mDownloadNumDialog.getWindow();
	    
		WindowManager.LayoutParams params =  window.getAttributes();
		params.width = CommonTools.getScreenSize((Activity) context).getWidth() - context.getResources().getDimensionPixelSize(R.dimen.download_num_dialog_margin)*2;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 自定义dialog弹出的位置
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	    
		window.setContentView(dialogView);
		mCancelBtn.setOnClickListener(clickListener);
		mDownloadReloadBtn.setOnClickListener(clickListener);
		// The back key is consumed while the dialog is showing, so it closes only through its
		// cancel button, a completed batch or a handler message.
		mDownloadNumDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && mDownloadNumDialog != null && mDownloadNumDialog.isShowing()){
			        return true;
			    }
				return false;
			}
		});
	}
	
	/**
	 * 切换弹出框模式
	 * @param mode
	 */
	private void switchDownloadProgressDialogMode(int mode){
		// Does nothing until showDownloadProgressDialog has inflated the dialog views.
		if(mDownloadContentLayParent != null){
			switch(mode){
				// 圆圈+数字 模式 （下载模式）
				case 0 :
					// Counting mode resets failures, shows "0" over "/N张" where N is the batch
					// size, and hides the failure text, separator and reload button.
					downloadFail = 0;
					mDownloadIco.setImageResource(R.drawable.download_icon1_03);
					mDownloadNumTv.setText("0");
					mDownloadSumTv.setText("/"+String.valueOf(mDownloadUrls.size())+"张");
					
					// 取消颜色
					mCancelBtn.setTextColor(getResources().getColor(R.color.widget_download_num_dialog_cancel_color));
					// 按钮间的分隔线
					mDownloadIco.setVisibility(View.VISIBLE);
					mDownloadContentLay.setVisibility(View.VISIBLE);
					mDownloadFailContentTv.setVisibility(View.GONE);
					mDownloadBtnMargin.setVisibility(View.GONE);
					mDownloadReloadBtn.setVisibility(View.GONE);
					
					ViewGroup.LayoutParams layoutParams = mDownloadContentLayParent.getLayoutParams();
					layoutParams.height = (int) getResources().getDimension(R.dimen.download_num_dialog_toast_height);
					layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					mDownloadContentLayParent.setLayoutParams(layoutParams);
					
				break;
				// 下载完成模式 提示 取消 重新下载
				case 1 : 	
					// 取消颜色
					mCancelBtn.setTextColor(getResources().getColor(R.color.widget_download_num_dialog_cancel_color2));
					// 按钮间的分隔线
					mDownloadIco.setVisibility(View.GONE);
					// Failure mode hides the counter and shows the failure text and reload button;
					// the visible reload button is what makes cancelDownload skip cancelling.
					mDownloadContentLay.setVisibility(View.GONE);
					mDownloadFailContentTv.setVisibility(View.VISIBLE);
					mDownloadBtnMargin.setVisibility(View.VISIBLE);
					mDownloadReloadBtn.setVisibility(View.VISIBLE);
					
					ViewGroup.LayoutParams layoutParams2 = mDownloadContentLayParent.getLayoutParams();
					layoutParams2.height = (int) getResources().getDimension(R.dimen.widget_dialog_ensure_and_cancel_toast_content_lay_height);
					layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
					mDownloadContentLayParent.setLayoutParams(layoutParams2);
				break;
				default:
				break;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping pending messages, the dialog and the receiver stops callbacks from reaching a
		// destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		if (mDownloadNumDialog != null) {
			mDownloadNumDialog.dismiss();
		}
		if (mDownloadCompleteReceiver != null) {
			unregisterReceiver(mDownloadCompleteReceiver);
		}
	}
	
	/**
	 * @desc 下载图片广播
	 */
	class DownloadCompleteReceiver extends BroadcastReceiver {

		/**
		 * Runs for each completed system download and counts only those whose id appears in the
		 * application-wide mDownloadImgInfos list.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// -1 is the fallback when the extra is missing.
				long downId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				Vector<DownloadImgInfo> downloadImgInfos = MyApplication.getInstance().mDownloadImgInfos;
				DownloadImgInfo downloadImgInfo = null;
				for (int i = 0; i < downloadImgInfos.size(); i++) {
					downloadImgInfo = downloadImgInfos.get(i);
					if(downloadImgInfo.getDownloadId().equals(String.valueOf(downId))){
						// Index 2 of getBytesAndStatus is compared with STATUS_SUCCESSFUL. A
						// success removes the entry, bumps the counter and registers the saved
						// file with the system; any other status flags the entry as not
						// downloading and counts a failure.
						if(mDataHepler.getBytesAndStatus(downId)[2] == DownloadManager.STATUS_SUCCESSFUL){
							downloadImgInfos.remove(i);
							if(mDownloadNumTv != null){
								// The success count is kept only in this TextView's text, which is
								// parsed back to an integer.
								mDownloadNumTv.setText(String.valueOf(Integer.valueOf(mDownloadNumTv.getText().toString())+1));
							}
							CommonTools.updatePicFileToSystem(context, downloadImgInfo.getSavePath());
						}else{
							downloadImgInfo.setDownLoadStatus(false);
							downloadFail++; 
						}
					}
				}
				// The batch is finished when successes plus failures equal the number of requested
				// URLs. For example, 3 URLs with 2 successes and 1 failure give 3 == 1 + 2, so the
				// dialog switches to mode 1 and shows "1张图片下载失败".
				if(mDownloadUrls != null && mDownloadNumTv != null && mDownloadUrls.size() == downloadFail + Integer.parseInt(mDownloadNumTv.getText().toString())){
					if(downloadFail == 0){
						dismissDownloadProgressDialog();
						CommonToast.showToast(TemplateMakerActivity.this, "下载完成");
					}else{
						mDownloadFailContentTv.setText(new StringBuilder(String.valueOf(downloadFail)).append("张图片下载失败").toString());
						switchDownloadProgressDialogMode(1);
					}
				}
			}
		}
	}
	/**
	 * Static, holding the activity only through a weak reference, so queued messages do not keep
	 * it alive; messages arriving after it has been collected are ignored.
	 */
	private static class MyHandler extends Handler{
		private final WeakReference<TemplateMakerActivity> activityWeakReference;
		public MyHandler(TemplateMakerActivity activity){
			activityWeakReference = new WeakReference<TemplateMakerActivity>(activity);
		}
		/**
		 * Both cases read STATUS_CODE from the message bundle; status 10000 shows the STATUS_MSG
		 * text in either case.
		 */
		@Override
		public void handleMessage(Message msg) {
			TemplateMakerActivity mActivity = activityWeakReference.get();
			if (mActivity != null) {
				Bundle bundle = msg.getData();
				int statusCode = bundle.getInt("STATUS_CODE");
				switch (msg.what) {
				//图片批量下载回调
				case ConstMessage.DOWN_PIC_LIST_MSG:
					// For a batch download, status 10000 shows the message and closes the counter
					// dialog; other codes are ignored here.
					if(statusCode == 10000){
						String statusMsg = bundle.getString("STATUS_MSG");
						CommonToast.showToast(mActivity, statusMsg);
						if(mActivity.mDownloadNumDialog != null){
							mActivity.mDownloadNumDialog.dismiss();
						}
					}
					break;
					//删除图片回调
				case ConstMessage.DEL_TEMPLATE_PHOTO_MSG:
					if(statusCode == 0){
						// Checked items are removed from a copy, avoiding removal while the list
						// is being iterated. The copy then replaces the list's contents, so the
						// adapter keeps the same list object.
						List<Template> templatePhotoListInfos = new ArrayList<Template>();
						templatePhotoListInfos.addAll(mActivity.templatelist);
						for(Template checkedPhotoInfo:mActivity.templatelist){
							if(checkedPhotoInfo.isChecked()){
								templatePhotoListInfos.remove(checkedPhotoInfo);
							}
						}
						mActivity.templatelist.clear();
						mActivity.templatelist.addAll(templatePhotoListInfos);
						mActivity.changeData();
						CommonToast.showToast(mActivity, "删除成功");
					}else if(statusCode == 10000){
						String statusMsg = bundle.getString("STATUS_MSG");
						CommonToast.showToast(mActivity, statusMsg);
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
