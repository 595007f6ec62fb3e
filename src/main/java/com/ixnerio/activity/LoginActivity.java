/*
 * Logs the user in by phone number and password, posting them to the login URL and routing by the
 * reply. The phone field is prefilled from the launch intent, and the register and forgot-password
 * links both open RegisterActivity, told apart by a type extra. A successful reply stores the user
 * and push token through MyApplication, then opens the baby setup screen or the main screen
 * depending on whether the reply carries a baby.
 */
package com.ixnerio.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pojo.BabyInfo;
import com.ixnerio.pojo.UserInfo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

	private EditText PhoneEdit;
	private EditText passworEdit;
	private TextView confirmTv;
	private TextView RegisterTv;
	private TextView ForgetPwTv;
	private ProgressDialog dialog;
	private String phoneStr="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		bind();
	}
	
	private void initView(){
		PhoneEdit=(EditText) findViewById(R.id.phoneEdit);
		passworEdit=(EditText) findViewById(R.id.passworEdit);
		confirmTv=(TextView) findViewById(R.id.confirmTv);
		RegisterTv=(TextView) findViewById(R.id.RegisterTv);
		ForgetPwTv=(TextView) findViewById(R.id.ForgetPwTv);

		// Null when the caller passed no phone extra.
		phoneStr=getIntent().getStringExtra("phone");
		PhoneEdit.setText(phoneStr);
	}
	
	private void bind(){
		confirmTv.setOnClickListener(this);
		RegisterTv.setOnClickListener(this);
		ForgetPwTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.confirmTv){
			login();
		}
		else if(v.getId()==R.id.RegisterTv){
			Intent intent=new Intent(this,RegisterActivity.class);
			startActivity(intent);
		}
		else if(v.getId()==R.id.ForgetPwTv){
			// Same screen as registration; type 2 selects the forgot-password flow.
			Intent intent=new Intent(this, RegisterActivity.class);
			intent.putExtra("type", 2); //忘记密码
			startActivity(intent);
		}
	}
	
	/**
	 * 登陆判断
	 */
	private void login(){
		// The phone is trimmed but the password is sent exactly as typed.
		RequestParams params=new RequestParams();
		String inputPhone = PhoneEdit.getText().toString().trim();
		String pwdStr = passworEdit.getText().toString();
		// When isNullInfo returns true the login stops before any request is sent or dialog shown.
		if(isNullInfo(inputPhone,"手机号不能为空")){
			return;
		}
		if(isNullInfo(pwdStr,"密码不能为空")){
			return;
		}
		params.put("phone", inputPhone);
		params.put("password", pwdStr);
		// Kept in a field so each response callback can dismiss it.
		dialog  = ProgressDialog.show(this, null, "正在登录,请稍后...");
		ManGoHttpClient.post(Constants.ServerURL.login, params, new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				dialog.dismiss();
				// Re-parses the org.json reply with fastjson to read typed fields; a false success
				// flag shows the server's info text and leaves the user on this screen.
				com.alibaba.fastjson.JSONObject result=com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if(!result.getBoolean("success")){
					Toast.makeText(LoginActivity.this,result.getString("info"), Toast.LENGTH_SHORT).show();
				}
				else{
					// Fills the inherited loginuser and babyInfo fields, and the baby is attached
					// to the user before saveUserInfo is called.
					loginuser=result.getObject("user", UserInfo.class);
					babyInfo = result.getObject("babyObject", BabyInfo.class);
					loginuser.setBabyInfo(babyInfo);
					// The push token is sent only once a client id is present.
					if(!Constants.CLIENT_ID.isEmpty()){
						MyApplication.getInstance().updatePushToken(loginuser,Constants.CLIENT_ID);
					}
					MyApplication.getInstance().saveUserInfo(loginuser);	
					// Without a baby, AddBabyActivity opens with type 1 and this activity stays
					// open; with one, the baby is saved as default and MainActivity replaces the
					// login screen.
					if(babyInfo==null){ //无宝宝
						Intent intent = new Intent(mActivty, AddBabyActivity.class);
						intent.putExtra("type", 1);
						startActivity(intent);
					}
					else{  //有宝宝信息
						MyApplication.getInstance().saveDefalutBaby(babyInfo);
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						finish();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
				// Both failure overloads dismiss the dialog before the toast; the JSON variant
				// below reports a network problem.
				dialog.dismiss();
				Toast.makeText(LoginActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				dialog.dismiss();
				Toast.makeText(LoginActivity.this, "登陆失败,网络问题", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
