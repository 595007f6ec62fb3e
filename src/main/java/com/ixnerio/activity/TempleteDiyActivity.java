/*
 * Builds a photo collage from a server-side template and uploads it. onCreate reads the chosen
 * photos and template id from the Intent, then asks the templateDetail endpoint for the template
 * size and frame outlines. The success callback scales the outlines to the screen width and only
 * then wires the views, so the UI is set up only after that response arrives. Tapping finish
 * renders the frame area into a JPEG and saves it under dealPath. The handler then starts a
 * worker-thread multipart upload and, once it reports the stored name, posts it to saveTeaplatePic
 * before closing related activities.
 */
package com.ixnerio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pojo.PicInfo;
import com.ixnerio.pojo.PointInfo;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.utils.ImageUploadUtil;
import com.ixnerio.utils.LoadingDialog;
import com.ixnerio.views.MyAlertDialog;
import com.ixnerio.views.templete.ModelView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class TempleteDiyActivity extends BaseActivity{
	
	
	/**计算SD卡图片路径名称*/
	private static final String SD_Path = Environment.getExternalStorageDirectory().toString();
	private static final String path = SD_Path + "/appPic";
	/**
	 * Public and static, so the directory is shared by every instance; saveDealImage creates it on
	 * demand.
	 */
	public static String dealPath = path+"/dealImage/";	
	/**
	 * Static list that getPicInfos replaces with the Intent's "photoList" extra each time an
	 * instance starts; it is handed to ModelView as the photos to draw.
	 */
	public static ArrayList<String> mSPathListSelected = new ArrayList<String>();
	private RelativeLayout view,rl_model;
	SimpleDateFormat dateFormat;
	private float screenWidth,screenHeight;
	
	private ModelView modelView;
	private float rl_height,rl_width;
	
	private TextView tv_finish;
	private ImageButton id_ib_back;
	private Button btn_rebuilder;
	private File imageFile;  //上传图片的路径
	private Button btn_finish;
	private String time;
	private String saveName;
	private Float template_width;
	private Float template_height;
	/**
	 * Template pixels per screen pixel; every template coordinate and the template height are
	 * divided by it to fit the screen width.
	 */
	private float width_proportion;
	/**
	 * One entry per frame, each a list of [x, y] pairs already scaled to screen pixels; filled by
	 * analyzePoint and handed to ModelView.initPoints.
	 */
	private List<ArrayList<ArrayList<Float>>> pointList = new ArrayList<ArrayList<ArrayList<Float>>>();
	private int picNumber;
	private String picUrl;
	private int templateId;
	/**
	 * Timestamp from dateFormat, used both as the local JPEG file name and, with ".jpg", as the
	 * name sent to saveTemplatePic.
	 */
	private String photoUrl; //合成模板发送的时候要用到的名字
	/**
	 * Chooses where the flow goes after a successful save: TemplateMakerActivity when false,
	 * closing TemplateTypeActivity when true.
	 */
	private boolean isMake; //是否制作模板

	private ImageView iv_bg;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.activity_templete_diy);
	  // This dialog stays up until the template background has loaded or the save succeeds;
	  // apart from a failed upload, no close call runs on the failure paths.
	  LoadingDialog.showLoadingDialog(TempleteDiyActivity.this,"正在生成模板~", true);
	  isMake = getIntent().getBooleanExtra("isMake", false);
	  getScreenSize(); //获取屏幕宽高
	  getPicInfos();
	  // Both extra readers above must run first, because this request sends templateId and its
	  // callback uses picUrl and the photo list.
	  getPointFromBackends(); //后台获取数据，然后执行初始化界面操作
	 }
	 
	 /**
	 * @return void
	 * @Description 获取屏幕宽高
	 */
	private void getScreenSize() {
		  WindowManager wm = this.getWindowManager();
		  DisplayMetrics outMetrics = new DisplayMetrics();
		  wm.getDefaultDisplay().getMetrics(outMetrics);
		  screenWidth = outMetrics.widthPixels;
		  screenHeight = outMetrics.heightPixels;
	 }
	 
	 
	 /**
	  * Keeps the template's aspect ratio at full screen width. Example: a 1080×1620 template on a
	  * 720-pixel-wide screen gives width_proportion 1.5 and a container height of 1080.
	  */
	 private void initWeight(float template_widths,float template_heights,List<PointInfo> list) {
		 
		 rl_model = (RelativeLayout) this.findViewById(R.id.template_diy_rl_model);
		 rl_width = screenWidth;
		 // Set here before analyzePoint runs, since that method divides every coordinate by it; a
		 // zero template width would make this zero.
		 width_proportion = template_widths/rl_width; //宽的比例
		 rl_height = template_heights / width_proportion;
		 RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_model.getLayoutParams();
		 layoutParams.height = (int) rl_height;
		 rl_model.setLayoutParams(layoutParams);
		 analyzePoint(list);
	}

	 /**
	  * Missing extras fall back to 0 photos and template id -1; picUrl and the photo list stay
	  * null.
	  */
	 private void getPicInfos(){
		 Intent intent = getIntent();
		 mSPathListSelected = intent.getStringArrayListExtra("photoList");
		 picNumber = intent.getIntExtra("picNumber", 0);
		 picUrl = intent.getStringExtra("picUrl");
		 templateId = intent.getIntExtra("templateId", -1);
	 }
	 
	 
	/**
	 * Runs only after the template points are parsed, so ModelView gets a complete pointList
	 * before startDraw.
	 */
	private void initView() { //将图片展示到相应的位置
		iv_bg = (ImageView) findViewById(R.id.template_diy_iv_bg);
		tv_finish = (TextView) findViewById(R.id.id_tv_finish);
		id_ib_back = (ImageButton) findViewById(R.id.id_ib_back);
		btn_rebuilder = (Button) findViewById(R.id.activity_template_btn_rebuilder);
		tv_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// dateFormat is only created further down in initView, so this listener depends on
				// initView having completed.
				time =  dateFormat.format( new Date());
				photoUrl = time;
				LoadingDialog.showLoadingDialog(TempleteDiyActivity.this,"正在合成图片", true);					
				createModelBitmap(); //生成模板图片保存到本地
			}
		});
		
		// Closes this screen without a prompt, returning to the previous one to choose again.
		btn_rebuilder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Closes only after the user confirms in the dialog; the negative button does nothing but
		// dismiss it.
		id_ib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyAlertDialog vaDialog = new MyAlertDialog(mActivty)
				.builder()
				.setTitle("提示")
				.setMsg("是否放弃编辑？");
				vaDialog.setNegativeButton("点错了", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
				vaDialog.setPositiveButton("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				vaDialog.show();

			}
		});
		// Requests the template background sized to the container's current width through the
		// appended query string; the drawable is the placeholder.
		ImageLoaderUtils.loadImage(picUrl + "?imageView2/4/w/" + rl_model.getWidth(), iv_bg,
				R.drawable.motx_icon_03, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						// Closes the dialog opened in onCreate; only a successful load dismisses
						// it here.
						LoadingDialog.closeLoadingDialog();
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						
					}
				});
		// Photo count and paths must be set before initPoints and startDraw so the view knows what
		// to place into each frame.
		modelView = (ModelView) this.findViewById(R.id.template_diy_modelview);
		modelView.setPhotoNum(picNumber);
		modelView.setPhotoList(mSPathListSelected);
		modelView.initPoints(pointList);
		modelView.startDraw();
		// Second-resolution timestamp, so two finishes within the same second reuse one file name.
		dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		btn_finish = (Button) this.findViewById(R.id.activity_main_btn_finish);
		btn_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same sequence as the text-button listener: stamp a name, show progress, render
				// and save.
				time =  dateFormat.format( new Date());
				photoUrl = time;
				LoadingDialog.showLoadingDialog(TempleteDiyActivity.this,"正在合成图片", true);
				createModelBitmap(); //生成模板图片保存到本地
			}
		});
	}
	
	/**
	 * Server's description of the uploaded file; only the first element's save name is used.
	 */
	List<PicInfo> picInfos = new ArrayList<PicInfo>();
	/**
	 * Network I/O runs on a new thread; results go back to the UI thread through runOnUiThread or
	 * the handler.
	 */
	public void doSendTread(){
		new Thread(new Runnable() {
			
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				try {	
					HttpPost httppost = new HttpPost(
							Constants.ServerURL.upload);		
					httppost.addHeader("charset","UTF-8");
					MultipartEntity reqEntity = new MultipartEntity();         
					//文件存在时才添加到请求中
					if(imageFile.exists()){  
						FileBody fileBody = new FileBody(imageFile);  //选择图片               
						reqEntity.addPart("file", fileBody);
					}
					httppost.setEntity(reqEntity);
					HttpResponse response;
					response = httpclient.execute(httppost);			
					int stats=response.getStatusLine().getStatusCode();
					// 413 only shows a toast. Any status other than 413 or 200 produces no message
					// at all.
					if(stats == 413){
						runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                            Toast.makeText(TempleteDiyActivity.this, "图片太大无法上传~", Toast.LENGTH_SHORT).show();
	                        }
	                    });
					} else {
						// Reads the whole body into one string, then parses its "list" array into
						// PicInfo objects.
						if (stats == 200) {
							StringBuilder response_server = new StringBuilder();
							BufferedReader reader = new BufferedReader(new InputStreamReader(
									response.getEntity().getContent()));
							for (String s = reader.readLine(); s != null; s = reader.readLine()) {
								response_server.append(s);
							}
							JSONObject json = new JSONObject(response_server.toString());
							picInfos = JSON.parseArray(json.getString("list"), PicInfo.class);
							// An empty list throws here and lands in the catch below, which shows
							// the upload-failure toast.
							saveName = picInfos.get(0).getSaveName();
							// Uses what 1 so the handler calls saveTemplatePic on the thread that
							// owns the handler, not this worker.
							Message msg = new Message();
							msg.what = 1; //上传服务器成功，发过来的数据不为空
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
				  e.printStackTrace();
				  runOnUiThread(new Runnable() {
					  @Override
					  public void run() {
						  LoadingDialog.closeLoadingDialog();
						  Toast.makeText(TempleteDiyActivity.this, "图片上传失败，请重新尝试！", Toast.LENGTH_SHORT).show();
					  }
				  });
				} finally {
				  // Releases the client's connections whether the request succeeded, returned
				  // another status, or threw.
				  httpclient.getConnectionManager().shutdown();
				}		
			}
		}).start();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so both cases run there: what
	 * 2 comes from saveDealImage and what 1 from the upload thread.
	 */
	Handler handler = new Handler() {
		@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					case 1:
						saveTemplatePic(saveName);
						break;
					case 2: 
						doSendTread();
						break;
				
					default:
						break;
				}
			};
	};
	
	/**
	 * Last step of the finish flow: registers the uploaded file under the user's id with the
	 * timestamp name.
	 */
	private void saveTemplatePic(String saveName) {
		RequestParams params = new RequestParams();
		params.put("userId", loginuser.getId());
		// photoUrl was set by the finish click, so this name matches the local JPEG's base name.
		params.put("name", photoUrl + ".jpg");
		params.put("pic", saveName);
		ManGoHttpClient.post(Constants.ServerURL.saveTeaplatePic, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject jsons = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				Log.i("json", response.toString());
				boolean isSuccess = jsons.getBoolean("success");
				// The dialog is closed only on success; a false "success" shows the server's
				// "info" text and leaves it open.
				if (isSuccess) {
					Toast.makeText(TempleteDiyActivity.this, "合成图片成功！", Toast.LENGTH_SHORT).show();
					LoadingDialog.closeLoadingDialog();//关闭弹出层	
					if (!isMake) { //更换模板
						Intent intent = new Intent(TempleteDiyActivity.this,
								TemplateMakerActivity.class);
						startActivity(intent);
					} else { //制作模板
						// Static flag read by TemplateActivity, set before TemplateTypeActivity is
						// closed.
						TemplateActivity.isMyNewsAdd = true;
						MyApplication.getInstance().getActivityManager()
						.finishActivity("TemplateTypeActivity");
					}
					// Closes this screen, then the photo-import and template-list screens,
					// whatever the isMake branch.
					finish();
					MyApplication.getInstance().getActivityManager()
							.finishActivity("ImportPicFromPhoneActivity");
					MyApplication.getInstance().getActivityManager()
							.finishActivity("TemplateListActivity");
				} else {
					Toast.makeText(TempleteDiyActivity.this, jsons.getString("info"), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// The network-failure toasts do not close the loading dialog.
				mToast("获取失败，请重新尝试！");
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
					mToast("网络连接失败，请检查网络！");
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
		});
	}
	
	/**
	* @Title: getPointFromBackends
	* @Description: 从后台获取点位信息数据
	* @return void
	*/

	private void getPointFromBackends() {
		// The user id and token come from loginuser, provided by BaseActivity.
		RequestParams params = new RequestParams();
		params.put("id", templateId);
		params.put("userId", loginuser.getId());
		params.put("token", loginuser.getToken());
		ManGoHttpClient.post(Constants.ServerURL.templateDetail, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							org.json.JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject jsons = JSON
								.parseObject(response.toString());
						// The "template" object is parsed before "success" is checked.
						com.alibaba.fastjson.JSONObject json = JSON
								.parseObject(jsons.getString("template"));
						boolean isSuccess = jsons.getBoolean("success");
						if (isSuccess) {
							List<PointInfo> list = com.alibaba.fastjson.JSONArray
									.parseArray(json.getString("jigsawList"),
											PointInfo.class);
							// Width and height arrive as strings, and a value that is not a number
							// throws here.
							template_width = Float.parseFloat(json.getString("width"));
							template_height = Float.parseFloat(json.getString("height"));
							initWeight(template_width,template_height,list);
						} else {
							mToast("获取数据失败");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						mToast(responseString);
					}

				});
	}

	/**
	 * Each PointInfo's points string holds "x,y" pairs separated by ";". Example:
	 * "300,450;600,450" with width_proportion 1.5 becomes [[200, 300], [400, 300]].
	 */
	private void analyzePoint(List<PointInfo> list) {
		for ( int i=0;i<list.size();i++) {
			ArrayList<ArrayList<Float>> temp_1 = new ArrayList<ArrayList<Float>>();
			// Any element without a comma makes xy[1] throw before initView is reached.
			String []points = list.get(i).getPoints().split(";");
			for (int j=0;j<points.length;j++) {
				ArrayList<Float> xy_list = new ArrayList<Float>();
				String []xy = points[j].split(",");
				xy_list.add(Float.parseFloat(xy[0])/width_proportion);
				xy_list.add(Float.parseFloat(xy[1])/width_proportion);
				temp_1.add(xy_list);
			}
			pointList.add(temp_1);
		}
		// Called here so the views are built only after pointList is filled.
		initView();
	}
	

	@SuppressWarnings("deprecation")
	private void createModelBitmap() {
		
		view = (RelativeLayout) findViewById(R.id.template_diy_rl_model);
		// The bitmap matches the container's laid-out size, so the collage is screen-resolution,
		// not template-resolution.
		Bitmap loadBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(loadBitmap);	
		// Draws the container and its children, the background ImageView and the ModelView, into
		// the bitmap.
		view.draw(canvas);
		saveDealImage(loadBitmap,photoUrl); //保存图片到SD卡
	}
	
	public void saveDealImage(Bitmap bitmap,String photoName) { //生成图片保存到SD卡
		
		File dir = new File(TempleteDiyActivity.dealPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Example: photoName 20240101120000 gives dealPath + "20240101120000.jpg"; an existing
		// file with that name is overwritten.
		String imagrPath = TempleteDiyActivity.dealPath + photoName + ".jpg";
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(new File(imagrPath));
			// Quality 100 is the highest JPEG setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100,fileOutputStream);	
			
			//前台上传图片服务器
						
			Uri fileUri = Uri.parse(imagrPath);
			DisplayMetrics displaysMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);	
			// The file ImageUploadUtil returns from the path and screen size is what doSendTread
			// uploads.
			imageFile = ImageUploadUtil.createimagefile(this, fileUri, displaysMetrics.widthPixels, displaysMetrics.heightPixels);
			// Queued instead of calling doSendTread directly, so the finally block closes the
			// stream before the upload thread starts.
			Message msg = new Message();
			msg.what = 2; 
			handler.sendMessage(msg);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
