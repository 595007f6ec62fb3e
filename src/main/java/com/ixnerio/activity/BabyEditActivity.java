/*
 * Edits one baby record passed in the launching intent under "babyinfo". It fills the name, birth
 * date, gender and head picture from that record, lets the user change them, and posts the edited
 * fields to the baby-edit endpoint. A new head picture comes from the camera (request 1001) or the
 * gallery (request 1002). doSendTread uploads that file on a background thread and stores the
 * server's reply list in picInfos, which saveEdit then prefers over the record's own picture. The
 * logged-in user is read in onResume and supplies userId and token to the save request.
 */
package com.ixnerio.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pojo.BabyInfo;
import com.ixnerio.pojo.PicInfo;
import com.ixnerio.pojo.UserInfo;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.utils.ImageUploadUtil;
import com.ixnerio.views.imageviews.CircleImageView;
import com.ixnerio.views.pickerview.TimePopupWindow;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class BabyEditActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private TextView birthTv;

	private LinearLayout birthRl;

	private CircleImageView headIv;

	private RadioGroup genderGroup;

	private TextView finishTv;

	private RadioButton femaleButton, maleButton;

	private BabyInfo babyinfo;

	/**
	 * Gender code sent as "sex": 0 for male, 1 for female, kept in step by the gender group
	 * listener.
	 */
	private Integer sex = 0;

	private EditText nameEdit;

	private List<BabyInfo> babylist = new ArrayList<BabyInfo>();

	TimePopupWindow pwTime;
	// 拍照上传必备工具
	private File imageFile;
	private Uri imageUri;
	/**
	 * Reread on every onResume, so it is set before any click can reach saveEdit.
	 */
	protected UserInfo loginuser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_edit);
		init();
		// bind must run before fillData. The setChecked calls in putData then fire the gender
		// listener, which copies the record's gender into sex.
		bind();
		fillData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loginuser = MyApplication.getInstance().readLoginUser();

	}

	private void init() {
		babyinfo = (BabyInfo) getIntent().getSerializableExtra("babyinfo");
		headIv = (CircleImageView) findViewById(R.id.headIv);
		birthTv = (TextView) findViewById(R.id.birthTv);

		finishTv = (TextView) findViewById(R.id.finishTv);

		pwTime = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);

		genderGroup = (RadioGroup) findViewById(R.id.genderGroup);

		birthRl = (LinearLayout) findViewById(R.id.birthRl);

		nameEdit = (EditText) findViewById(R.id.nameEdit);

		maleButton = (RadioButton) findViewById(R.id.maleButton);
		femaleButton = (RadioButton) findViewById(R.id.femaleButton);
	}

	private void bind() {
		finishTv.setOnClickListener(this);
		birthRl.setOnClickListener(this);
		headIv.setOnClickListener(this);
		genderGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						if (checkedId == femaleButton.getId()) {
							sex = 1;
						} else {
							sex = 0;
						}
					}
				});

	}

	private void fillData() {
		putData();
	}

	/**
	 * Shows the record's fields. getAllBirth is expected as "year-month-day", the format that
	 * onClick splits and that getTime writes.
	 */
	private void putData() {
		ImageLoaderUtils.loadImage(babyinfo.getPic(), headIv,
				R.drawable.motx_icon_03);
		birthTv.setText(babyinfo.getAllBirth());
		nameEdit.setText(babyinfo.getName());
		if (babyinfo.getSex() == 0) {
			maleButton.setChecked(true);
		} else {
			femaleButton.setChecked(true);

		}

	}

	/**
	 * Last date picked in the time popup, in the same form as getTime.
	 */
	private String birthDay;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.birthRl) {
			// Seeds the picker from the record's stored birth, not from a date picked since. For
			// example, "2015-03-08" splits into ["2015","03","08"], and the year loses its first
			// two characters, so the picker gets 15, 3 and 8.
			String allBirth = babyinfo.getAllBirth();
			String[] birthday = allBirth.split("-");
			String year = birthday[0].substring(2, birthday[0].length());
			pwTime.showAtLocation(birthTv, Gravity.BOTTOM, 0, 0, new Date(),
					Integer.valueOf(year), Integer.valueOf(birthday[1]),
					Integer.valueOf(birthday[2]));
			// A picked date is formatted by getTime into birthTv, and saveEdit sends that text as
			// "birth".
			pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
				@Override
				public void onTimeSelect(Date date) {
					String time = getTime(date);
					birthTv.setText(time);
					birthDay = time;
				}
			});
		} else if (v.getId() == R.id.finishTv) {
			saveEdit();
		} else if(v.getId() == R.id.headIv){
			replaceHead();
		}
	}

	/**
	 * Builds the edit request from the current views rather than the record: name from nameEdit,
	 * birth from birthTv and sex from the listener's value. If the server's "success" flag is
	 * false, its "info" text is shown and the screen stays open. Otherwise the activity finishes.
	 */
	private void saveEdit() {

		RequestParams params = new RequestParams();
		params.put("id", babyinfo.getId());
		params.put("userId", loginuser.getId());
		params.put("token", loginuser.getToken());
		String name = nameEdit.getText().toString();
		params.put("name", name);
		// picInfos starts as an empty list, so until an upload succeeds the record's existing pic
		// is sent.
		if(picInfos == null || picInfos.size() == 0){
			params.put("pic",babyinfo.getPic());
		} else{
			params.put("pic", picInfos.get(0).getSaveName());
		}
		params.put("sex", sex);
		String birth = birthTv.getText().toString();
		params.put("birth", birth);

		ManGoHttpClient.post(Constants.ServerURL.babyedit, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject parseObject = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						Log.i("json", response.toString());
						if (!parseObject.getBoolean("success")) {
							Toast.makeText(BabyEditActivity.this,
									parseObject.getString("info"), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(BabyEditActivity.this, "保存成功！", Toast.LENGTH_SHORT)
									.show();
							BabyEditActivity.this.finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mToast("获取失败，请重新尝试！");
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mToast("网络连接失败，请检查网络！");
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}
	
	/**
	 * Item 0 first creates the target file so the capture intent can write into it and the 1001
	 * result can upload imageFile. Item 1 opens the image chooser, whose result arrives as 1002.
	 */
	protected void replaceHead() {
		String[] items = { "拍照上传", "选择图片" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(null).setCancelable(true)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							imageFile = ImageUploadUtil.createImageFile(
									ImageUploadUtil.CAMERA_SAVEDIR,
									ImageUploadUtil.createImageName());
							startActivityForResult(
									ImageUploadUtil.intentImageCapture(imageFile),
									1001);
							break;

						case 1:
							startActivityForResult(
									ImageUploadUtil.intentChooseImg(), 1002);
							break;

						default:
							break;
						}
					}
				});

		final AlertDialog dlg = builder.create();
		dlg.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1001:

			// A cancelled camera leaves the screen as it was.
			if (resultCode != RESULT_OK) {
				break;
			}
			ImageUploadUtil.paizhaocreateImagefile(this, imageFile);
			doSendTread();

			break;

		case 1002:

			// The gallery result carries the chosen image as a Uri. createimagefile gets the
			// screen width and height with it, and a null file ends the flow with a failure toast
			// and no upload.
			if (data != null) {

				imageUri = data.getData();

				DisplayMetrics metric = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(metric);

				if (imageUri != null) {

					imageFile = ImageUploadUtil.createimagefile(this, imageUri,
							metric.widthPixels, metric.heightPixels);

					if (imageFile == null) {

						Toast.makeText(this, "图片上传失败，请重试！", Toast.LENGTH_SHORT).show();
						return;
					}

					doSendTread();
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * The upload runs on a new thread because HttpClient.execute blocks. Toasts and the head image
	 * are touched only through runOnUiThread. The connection manager is shut down in finally on
	 * every path, including after the explicit shutdown in the non-200 branch.
	 */
	public void doSendTread() {
		new Thread(new Runnable() {

			@SuppressLint("ShowToast") @Override
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				try {
					HttpPost httppost = new HttpPost(Constants.ServerURL.upload); // 服务器路径
					httppost.addHeader("charset", "UTF-8");

					MultipartEntity reqEntity = new MultipartEntity();

					// If imageFile is missing on disk, the request is still posted with an empty
					// multipart body.
					if (imageFile.exists()) {

						FileBody fileBody = new FileBody(imageFile);
						reqEntity.addPart("file", fileBody);
					}

					httppost.setEntity(reqEntity);

					HttpResponse response = httpclient.execute(httppost);

					int statusCode = response.getStatusLine().getStatusCode();
					// HTTP 413 is the server rejecting the body as too large. Only the toast is
					// shown, and picInfos keeps its old value.
					if(statusCode == 413){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								Toast.makeText(BabyEditActivity.this, "图片太大无法上传~", Toast.LENGTH_SHORT).show();
							}
						});
					}
					if (statusCode == HttpStatus.SC_OK) {
						StringBuilder builder = new StringBuilder();
						BufferedReader bufferedReader2 = new BufferedReader(
								new InputStreamReader(response.getEntity()
										.getContent()));
						// readLine drops line breaks, which leaves the JSON text parseable.
						for (String s = bufferedReader2.readLine(); s != null; s = bufferedReader2
								.readLine()) {
							builder.append(s);
						}

						JSONObject jsonObject = new JSONObject(
								builder.toString());
						// Replaces picInfos from this worker thread. The UI-thread runnable and
						// saveEdit then read index 0 as the new head picture.
						picInfos = com.alibaba.fastjson.JSONObject.parseArray(jsonObject.getString("list"), PicInfo.class);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ImageLoaderUtils.loadImage(picInfos.get(0).getSaveName(),headIv,R.drawable.motx_icon_03);
							}
						});
					} else {

						httpclient.getConnectionManager().shutdown();
					}
				} catch (Exception e) {

					// Network and JSON errors are printed and reported to the user; picInfos
					// keeps its old value.
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(BabyEditActivity.this, "图片上传失败，请重试！", Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					httpclient.getConnectionManager().shutdown();
				}

			}
		}).start();
	}
	

	/**
	 * Save names of uploaded pictures. Only the first entry is used, both for the preview and for
	 * the "pic" field.
	 */
	List<PicInfo> picInfos = new ArrayList<PicInfo>();
	/**
	 * Builds a new formatter on each call. For example, 8 March 2015 gives "2015-03-08".
	 */
	public static String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}
}
