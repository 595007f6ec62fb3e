/*
 * Lets the user create a baby profile from a nickname, a gender choice, a birth date and an
 * optional avatar, then submits it to the server. An avatar taken with the camera or picked from
 * the gallery is uploaded at once on a background thread, and the first returned PicInfo is shown
 * in headIv. That same PicInfo's saveName is later sent as the "pic" field by addBabyData, which
 * both the add button and the skip button call. When started with type 1, the screen uses
 * onboarding wording, and a successful add makes the returned baby the user's default and opens
 * MainActivity.
 */
package com.ixnerio.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.base.BaseToast;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pojo.BabyInfo;
import com.ixnerio.pojo.PicInfo;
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

public class AddBabyActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backBtn;
	private RelativeLayout backReBtn;
	private RadioGroup genderGroup;
	private RadioButton maleButton, femaleButton;
	private LinearLayout birthRl;
	private TextView birthTv, addBabyTv, titleTv;
	private Button btn_skip_add;//跳过添加宝宝
	TimePopupWindow pwTime;
	private CircleImageView headIv;
	/**
	 * Sent as the "sex" field; 0 unless the female button is checked, in which case it is 1.
	 */
	private Integer sex = 0;
	private EditText nicknameEdit;
	/**
	 * Set by the date picker, but addBabyData reads birthTv's text, which holds the same value
	 * after a pick.
	 */
	private String birthDay;
	/**
	 * File to upload: the camera branch creates it before launching the capture, and the gallery
	 * branch builds it after the result returns.
	 */
	private File imageFile;
	private Uri imageUri;
	private String saveFileName = "";
	/**
	 * Read from the "type" intent extra, 0 when absent; 1 hides the back button, changes the
	 * labels and turns on the store-and-open-MainActivity path after a successful add.
	 */
	private Integer type = 0;
	/**
	 * Replaced by the upload thread with the server's "list"; only the first entry is used, both
	 * for display and as the "pic" request field.
	 */
	List<PicInfo> picInfos = new ArrayList<PicInfo>();
	private Boolean isSkip = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_add);

		init();
		bind();
		fillData();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		btn_skip_add = (Button) findViewById(R.id.btn_skip_add);
		genderGroup = (RadioGroup) findViewById(R.id.genderGroup);
		backReBtn = (RelativeLayout) findViewById(R.id.backReBtn);
		femaleButton = (RadioButton) findViewById(R.id.femaleButton);
		maleButton = (RadioButton) findViewById(R.id.maleButton);
		birthTv = (TextView) findViewById(R.id.birthTv);
		birthRl = (LinearLayout) findViewById(R.id.birthRl);
		pwTime = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
		addBabyTv = (TextView) findViewById(R.id.addBabyTv);
		titleTv = (TextView) findViewById(R.id.titleTv);
		nicknameEdit = (EditText) findViewById(R.id.nicknameEdit);
		headIv = (CircleImageView) findViewById(R.id.headIv);

		type = getIntent().getIntExtra("type", 0);

		// Presets today's date so the add request always carries a birth value even if the picker
		// is never opened.
		birthTv.setText(getCurrentTime());
		if (type == 1) {
			backReBtn.setVisibility(View.GONE);
			titleTv.setText("完善宝宝信息");
			addBabyTv.setText("下一步");
		}

	}

	private void bind() {
		birthRl.setOnClickListener(this);
		addBabyTv.setOnClickListener(this);
		headIv.setOnClickListener(this);
		btn_skip_add.setOnClickListener(this);
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the female button, including the male button, maps
				// back to 0.
				if (checkedId == femaleButton.getId()) {
					sex = 1;
				} else {
					sex = 0;
				}
			}
		});
	}

	private void fillData() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.birthRl) {
			// The listener is set again on every open; each pick writes the same yyyy-MM-dd text
			// to both birthTv and birthDay.
			pwTime.showAtLocation(birthTv, Gravity.BOTTOM, 0, 0, new Date(), 15, 1, 1);
			pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

				@Override
				public void onTimeSelect(Date date) {
					String time = getTime(date);
					birthTv.setText(time);
					birthDay = time;
				}
			});
		} else if (v.getId() == R.id.addBabyTv) {
			addBabyData();
		} else if (v.getId() == R.id.headIv) {
			dialog();
		}else if(v.getId()==R.id.btn_skip_add){
			isSkip=true;
			addBabyData();
			
		}

	}

	/*** 获得当前日期 **/
	private String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	/**
	 * 选择头像
	 */
	protected void dialog() {
		CharSequence[] items = { "拍照上传", "选择图片" };
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(null).setCancelable(true).setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// The target file must exist before launch so the capture intent can write
					// into it and request 1001 can read it back.
					imageFile = ImageUploadUtil.createImageFile(ImageUploadUtil.CAMERA_SAVEDIR,ImageUploadUtil.createImageName());
					startActivityForResult(ImageUploadUtil.intentImageCapture(imageFile),1001);
					break;
				case 1:
					startActivityForResult(ImageUploadUtil.intentChooseImg(), 1002);
					break;
				default:
					break;
				}
			}
		});
		android.app.AlertDialog dlg = builder.create();
		dlg.show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 answers the camera choice and 1002 the gallery choice from dialog().
		switch (requestCode) {
		case 1001:
			// A cancelled camera leaves the screen as it was.
			if (resultCode != RESULT_OK) {
				break;
			}
			// The captured file is passed through the helper before the null check and upload.
			ImageUploadUtil.paizhaocreateImagefile(this, imageFile);
			if (imageFile == null) {
				Toast.makeText(this, "图片上传失败，请重试！", Toast.LENGTH_SHORT).show();
			} else {
				doSendTread();
			}
			break;
		case 1002:
			// A cancelled gallery pick gives null data or a null Uri and leaves the avatar
			// unchanged.
			if (data != null) {
				imageUri = data.getData();
				// The screen's pixel size is passed to createimagefile along with the picked Uri.
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				if (imageUri != null) {
					imageFile = ImageUploadUtil.createimagefile(this, imageUri, metric.widthPixels,metric.heightPixels);
					if (imageFile == null) {
						Toast.makeText(this, "图片上传失败，请重试！", Toast.LENGTH_SHORT).show();
					} else {
						doSendTread();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Does the network work off the UI thread; every toast and the avatar update go back through
	 * runOnUiThread.
	 */
	public void doSendTread() {
		new Thread(new Runnable() {
			@SuppressLint("ShowToast")
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				try {
					HttpPost httppost = new HttpPost(Constants.ServerURL.upload);
					httppost.addHeader("charset", "UTF-8");
					MultipartEntity reqEntity = new MultipartEntity();
					// If the file is missing, the POST still goes out with an empty multipart
					// body.
					if (imageFile.exists()) {
						FileBody filebody = new FileBody(imageFile);
						reqEntity.addPart("file", filebody);
					}
					httppost.setEntity(reqEntity);

					HttpResponse response = httpclient.execute(httppost);
					int statusCode = response.getStatusLine().getStatusCode();
					// A 413 only shows a toast; since it is not 200, the body is not parsed and
					// picInfos keeps its old value.
					if (statusCode == HttpStatus.SC_REQUEST_TOO_LONG) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(AddBabyActivity.this, "图片太大无法上传~", Toast.LENGTH_SHORT).show();
							}
						});
					}
					if (statusCode == HttpStatus.SC_OK) {
						StringBuilder builder = new StringBuilder();
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
						// Lines are joined without separators, which is fine for JSON but drops
						// any newlines inside the body.
						for (String s = bufferedReader.readLine(); s != null; s = bufferedReader.readLine()) {
							builder.append(s);
						}
						JSONObject jsonObject = new JSONObject(builder.toString());
						// The response's "list" array becomes the new picInfos, replacing any
						// earlier upload.
						picInfos = com.alibaba.fastjson.JSONObject.parseArray(jsonObject.getString("list"), PicInfo.class);

						runOnUiThread(new Runnable() {
							public void run() {
								// Shows the first uploaded picture, with motx_icon_03 as the
								// placeholder image.
								ImageLoaderUtils.loadImage(picInfos.get(0).getSaveName(), headIv, R.drawable.motx_icon_03);
							}
						});
						// Returning here still runs the finally block, so the connection manager
						// is shut down on every exit path.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(AddBabyActivity.this, "图片上传失败，请重试！", Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					httpclient.getConnectionManager().shutdown();
				}

			}
		}).start();
	}

	private void addBabyData() {
		final RequestParams params = new RequestParams();
		// The date is read from the label, so it is either today's preset or the last picked
		// value.
		final String birth = birthTv.getText().toString();
		final String nickname = nicknameEdit.getText().toString();
		params.put("name", nickname);
		params.put("birth", birth);
		params.put("userId", loginuser.getId());
		params.put("token", loginuser.getToken());
		params.put("sex", sex);
		params.put("sourceType", 1);
		// The "pic" field is sent only after a successful upload; without one, the baby is added
		// with no avatar.
		if (picInfos != null && picInfos.size() != 0) {
			params.put("pic", picInfos.get(0).getSaveName());
		}
		ManGoHttpClient.post(Constants.ServerURL.addbaby, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject result = JSON.parseObject(response.toString());

				if (!result.getBoolean("success")) {
					mToast("添加宝宝失败！");
				} else if (result.getBoolean("success")) {
					mToast("添加宝宝成功！");
					MyApplication.getInstance().updateIsFull(false);
					if (type == 1) {
						// Onboarding path: the first baby in the returned list becomes loginuser's
						// baby, is persisted as both user info and the default baby, and
						// MainActivity is opened.
						List<BabyInfo> babylist = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), BabyInfo.class);
						babyInfo=babylist.get(0);
						loginuser.setBabyInfo(babyInfo);
						MyApplication.getInstance().saveUserInfo(loginuser);
						MyApplication.getInstance().saveDefalutBaby(babyInfo);
						Intent intent = new Intent(AddBabyActivity.this, MainActivity.class);
						startActivity(intent);
					} 
					// The screen closes after any successful add, whatever the type.
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				// This overload receives a non-JSON error body; the next one receives a JSON error
				// body.
				BaseToast.makeText(AddBabyActivity.this, "获取失败，请重新尝试！", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
				BaseToast.makeText(AddBabyActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * Uses the same yyyy-MM-dd pattern as getCurrentTime, so preset and picked dates look alike.
	 */
	public static String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

}
