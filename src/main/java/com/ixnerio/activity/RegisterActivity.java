/*
 * Runs one screen for phone-number registration and for changing or resetting a password, picked
 * by the integer "type" intent extra. onCreate looks up the views and then bind attaches the
 * listeners; onClick sends the send button to sentCode and the confirm button to confirm or
 * changepass. sentCode disables the send button and starts the shared 60-second timer before
 * posting the phone number, and onDestroy cancels that timer. Both submit paths check the inputs
 * locally, post phone, password and code, and on a true "success" flag save the returned user
 * through MyApplication and open the next screen.
 */
package com.ixnerio.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.views.MyTextView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Handles clicks itself for the send, confirm and legal-text views; the password toggle and
 * checkbox use their own anonymous listeners.
 */
@SuppressLint("ResourceAsColor")
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	private EditText phoneEdit,verifiEdit,passWordEdit;
	private CheckBox agreeChe;
	private ImageView checkImg,seeImg;
	private Integer type = 0;//0注册1修改2忘记密码
	private Integer flag = 0;
	private TextView sentTv,titleTv,confirmTv;
	private RelativeLayout seepassRe;
	/**
	 * Shown only while a code request is in flight; each sentCode call replaces it, and every
	 * callback of that request dismisses it.
	 */
	protected ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView() ;
		bind();
	}

	@Override
	protected void onDestroy() {
		// Cancelled before super so no later onTick or onFinish touches sentTv after the screen is
		// gone.
		timer.cancel();
		super.onDestroy();
	}
	
	private void initView(){
		// A missing extra falls back to 0, so the screen opens in registration mode.
		type = getIntent().getIntExtra("type", 0);
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		verifiEdit = (EditText) findViewById(R.id.verifiEdit);
		passWordEdit = (EditText) findViewById(R.id.passWordEdit);
		sentTv = (TextView) findViewById(R.id.sentTv);
		titleTv = (TextView) findViewById(R.id.titleTv);
		seepassRe = (RelativeLayout) findViewById(R.id.seepassRe);
		confirmTv = (TextView) findViewById(R.id.confirmTv);
		agreeChe = (CheckBox) findViewById(R.id.agreeChe);
		// Swaps the confirm button background to match the agreement box: the default drawable
		// when unchecked, the selector when checked.
		agreeChe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				agreeChe.setChecked(arg1);
				if(!arg1)
					confirmTv.setBackgroundResource(R.drawable.login_dlk_icon_11_default);
				else
					confirmTv.setBackgroundResource(R.drawable.login_btn_selector);
			}
		});
		// Set after the listener is attached, so if the box starts unchecked this change fires the
		// listener and applies the active background.
		agreeChe.setChecked(true);
		seeImg = (ImageView) findViewById(R.id.seeImg);
		// Only types 1 and 2 change the title and hint; type 0 keeps the layout's own text.
		if(type == 1){
			titleTv.setText("修改密码");
			passWordEdit.setHint("请输入新密码，不少于8位");
		}
		if(type == 2){
			titleTv.setText("忘记密码");
			passWordEdit.setHint("请输入新密码，不少于8位");
		}
			
	}
	@SuppressLint("ResourceAsColor")
	private void bind(){
		findViewById(R.id.lawAndStateTv).setOnClickListener(this);
		mtv_lawAndState = ((MyTextView) findViewById(R.id.lawAndStateTv));
		// Html.fromHtml turns the font tag into a colored span, so only the bracketed title shows
		// in the accent color.
		mtv_lawAndState.setText(Html
				.fromHtml("我已阅读并同意 <font color=#0cd4ba>《法律声明以及隐私政策》</font>"));
		sentTv.setOnClickListener(this);
		confirmTv.setOnClickListener(this);
		seepassRe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag starts false, meaning masked, so the first tap shows the password as
				// plain text and swaps the eye icon.
				if (!mbDisplayFlg) {
					passWordEdit
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					seeImg.setImageResource(R.drawable.change_password_eye_icon_14);
				} else {
					passWordEdit
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					seeImg.setImageResource(R.drawable.change_password_eye_icon2_14);
				}
				// Flipped after the branch so the next tap takes the other path.
				mbDisplayFlg = !mbDisplayFlg;
				passWordEdit.postInvalidate();
			}
		});
	}
	private MyTextView mtv_lawAndState;
	private boolean mbDisplayFlg = false;
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.sentTv){
			sentCode();
		}else if(v.getId() == R.id.confirmTv){
			// Types 1 and 2 share the same request; 0 and any other value go to registration.
			if(type == 1 || type == 2)
				changepass();
			else
				confirm();
		}else if(v.getId() == R.id.lawAndStateTv){
			Intent intent = new Intent(mActivty, LawAndStateMentActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Runs 60000 ms with a tick each 1000 ms; integer division floors the seconds, so 59400 ms
	 * left shows "59s".
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			sentTv.setText("重新发送 " + millisUntilFinished/1000 + "s");
		}

		@Override
		public void onFinish() {
			// Re-enables the button that sentCode disabled, so a new code can be requested only
			// after the full minute.
			sentTv.setEnabled(true);
			sentTv.setText("发送验证");
		}
	};
	
	private void sentCode(){
		
		// Trimmed here, so surrounding spaces never reach the code request.
		final String phone = phoneEdit.getText().toString().trim();
		// Nothing is sent, and the timer is not started, unless isValidPhone accepts the number.
		if(isValidPhone(phone)){
			// Disabled and counting down before the request goes out, so the wait applies whether
			// the send succeeds or fails.
			sentTv.setEnabled(false);
			timer.start();
			RequestParams params = new RequestParams();
			params.put("phone", phone);
			dialog = ProgressDialog.show(this, null,
					"正在发送...");
			ManGoHttpClient.post(Constants.ServerURL.usercode, params, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					dialog.dismiss();
					// Re-parsed into a fastjson object to read the "success" flag and "info"
					// message.
					com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
					Log.i("json", response.toString());
					// Only a failure is reported, using the server's "info" text; a successful
					// send shows nothing more.
					if(!result.getBoolean("success")){
						Toast.makeText(RegisterActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
						
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					dialog.dismiss();
					Toast.makeText(RegisterActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, responseString, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					dialog.dismiss();
					Toast.makeText(RegisterActivity.this, "发送验证码失败，请检查网络", Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}	
			});
		}		
	}
	
	private void confirm(){
		final RequestParams params = new RequestParams();
		String code = verifiEdit.getText().toString();
		String phone = phoneEdit.getText().toString();
		if(isValidPhone(phone)){
			String password = passWordEdit.getText().toString();
			// The || stops at the first field isNullInfo flags, so the password is checked before
			// the code.
			if(isNullInfo(password, "密码不能为空") || isNullInfo(code, "验证码不能为空")){
				return ;
			}
			// Exactly 8 characters passes; 7 is rejected with a toast.
			if(password.length() < 8){
				Toast.makeText(RegisterActivity.this, "密码最低8位", Toast.LENGTH_SHORT).show();
				return;
			}
			// Registration cannot be submitted without the agreement box checked, whatever the
			// other fields hold.
			if(!agreeChe.isChecked()){
				mToast("还未勾选同意按钮！");
				return;
			}
			params.put("phone", phone);
			params.put("password", password);
			params.put("code", code);
			
			ManGoHttpClient.post(Constants.ServerURL.userreg, params, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					 com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
					 Log.i("json", response.toString());
					if(!result.getBoolean("success")){
						Toast.makeText(RegisterActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
						
					}else{
    					Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
    					// Maps the response's "user" object onto UserInfo and stores it through
    					// MyApplication before leaving.
    					com.ixnerio.pojo.UserInfo userInfo = result.getObject("user", com.ixnerio.pojo.UserInfo.class);
    					MyApplication.getInstance().saveUserInfo(userInfo);
    					Intent intent = new Intent(RegisterActivity.this, AddBabyActivity.class);
    					// Passes type 1 to AddBabyActivity.
    					intent.putExtra("type", 1);
    					startActivity(intent);
    					// finish drops this screen, so Back from the next one does not return
    					// here.
    					finish();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					Toast.makeText(RegisterActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, responseString, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					Toast.makeText(RegisterActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}	
			});
		}		
	}
	
	/**
	 * Uses the same checks as confirm, including the agreement box, but posts to the
	 * password-change endpoint for both type 1 and type 2.
	 */
	private void changepass(){
		final RequestParams params = new RequestParams();
		String code = verifiEdit.getText().toString();
		String phone = phoneEdit.getText().toString();
		if(isValidPhone(phone)){
			String password = passWordEdit.getText().toString();
			if(isNullInfo(password, "密码不能为空") || isNullInfo(code, "验证码不能为空")){
				return ;
			}
			if(password.length() < 8){
				Toast.makeText(RegisterActivity.this, "密码最低8位", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!agreeChe.isChecked()){
				mToast("还未勾选同意按钮！");
				return;
			}
			params.put("phone", phone);
			params.put("password", password);
			params.put("code", code);
			
			ManGoHttpClient.post(Constants.ServerURL.modifypass, params, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					 com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
					 Log.i("json", response.toString());
					if(!result.getBoolean("success")){
						Toast.makeText(RegisterActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
						
					}else{
    					Toast.makeText(RegisterActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
    					// Writes the inherited loginuser field, which then supplies the phone
    					// number for the login screen.
    					loginuser = result.getObject("user", com.ixnerio.pojo.UserInfo.class);
    					MyApplication.getInstance().saveUserInfo(loginuser);
    					Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
    					// Pre-fills the login screen with the phone number from the returned user,
    					// not the text typed here.
    					intent.putExtra("phone", loginuser.getPhone());
    					startActivity(intent);
    					finish();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					Toast.makeText(RegisterActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, responseString, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					Toast.makeText(RegisterActivity.this, "操作失败，请检查网络", Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}	
			});
		}		
	}
}
