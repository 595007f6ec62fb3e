/*
 * Handles push broadcasts by switching on the integer "action" extra of the incoming Bundle. For a
 * payload it sends a feedback call through PushManager and parses the bytes as JSON with fastjson.
 * It then forces a re-login, switches the default baby, opens PushMsgShowActivity, or posts a
 * notification. For a client id it stores the id. The user field is refreshed at the start of
 * every onReceive and read again by showNotification, so that method relies on onReceive running
 * first.
 */
package com.ixnerio.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.activity.LoginActivity;
import com.ixnerio.activity.MainActivity;
import com.ixnerio.activity.NewsNotifyActivity;
import com.ixnerio.activity.PushMsgShowActivity;
import com.ixnerio.base.BaseToast;
import com.ixnerio.contant.Constants;
import com.ixnerio.pojo.BabyInfo;
import com.ixnerio.pojo.UserInfo;
import com.igexin.sdk.PushManager;

import java.util.List;

public class PushReceiver extends BroadcastReceiver {

	private BabyInfo babyInfo;
	/**
	 * Null means nobody is logged in.
	 */
	private UserInfo user;

	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		user = MyApplication.getInstance().readLoginUser();
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			Log.e("getData","getMSG:::::::");
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			Log.e("taskid", "taskid::::::"+taskid);
			String messageid = bundle.getString("messageid");
			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用"
					+ (result ? "成功" : "失败"));

			// Without a logged-in user the whole payload is dropped.
			if (payload != null && user!=null) {
				String data = new String(payload);
				JSONObject object = JSONObject.parseObject(data);
				Log.e("typeOut", "============"+object.getInteger("type"));
				// A missing top-level type skips both special cases and, since
				// Integer.valueOf(0).equals(null) is false, ends in a notification.
				if(object.getInteger("type")!=null){
				if(object.getInteger("type") == 3){
					// NEW_TASK is required because a receiver's Context is not an Activity; the
					// break leaves the switch, so no notification follows.
					BaseToast.makeText(context, "您的账号已在其他手机登陆", Toast.LENGTH_SHORT).show();
					MyApplication.getInstance().getActivityManager().finishAllActivity();
					Intent intentOut=new Intent(context, LoginActivity.class);
					intentOut.putExtra("phone", user.getPhone());
					intentOut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intentOut);
					break;
				}else if(object.getInteger("type") == 5){
					
					// The nested "obj" string is parsed as a BabyInfo and saved as the default
					// baby, with the change flag set, before MainActivity starts with isChangeBaby
					// true.
					babyInfo = JSONObject.parseObject(object.getString("obj"),
							BabyInfo.class);
					MyApplication.getInstance().updateIsChangeBaby(true);
					Intent lintent = new Intent(context, MainActivity.class);
					lintent.putExtra("isChangeBaby", true);
					lintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MyApplication.getInstance().saveDefalutBaby(babyInfo);
					context.startActivity(lintent);
					break;
				}
				}
				// Type 0 opens PushMsgShowActivity with the raw JSON text. Any other type, e.g. 7,
				// is shown as a notification whether or not isBackground reports the app as
				// background.
				if(Integer.valueOf(0).equals(object.getInteger("type"))){
					//跳转到网页展示的新页面 
					Intent jIntent=new Intent(context,PushMsgShowActivity.class);
					jIntent.putExtra("data", data);
					jIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(jIntent);
				}else if(isBackground(context)){
					showNotification(context.getApplicationContext(), data);
				}else{
					showNotification(context.getApplicationContext(), data);
				}
				
					
			}
			break;

		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");

			Log.e("pushToken", "Token:::::::" + cid);
			// With a user logged in the id is saved against that user; otherwise it is kept in the
			// static Constants.CLIENT_ID.
			if(user!=null){
				MyApplication.getInstance().updatePushToken(user, cid);
			}else{
				Constants.CLIENT_ID = cid;
			}
			break;
		case 10006: 
			Log.e("msg", "msggetMsg3333333");
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a notification whose text is obj.pushContent and whose tap target is LoginActivity
	 * when no user is set. Otherwise the target depends on the type read from the nested obj, not
	 * the top-level type checked in onReceive. fastjson's getIntValue yields 0 when that type is
	 * missing, so a missing type opens obj.url with ACTION_VIEW, and any other value opens
	 * NewsNotifyActivity.
	 */
	private void showNotification(Context context, String data) {
		JSONObject jsonData = JSONObject.parseObject(data);
		JSONObject obj = jsonData.getJSONObject("obj");
		String content = obj.getString("pushContent");
		Intent intent = null;
		if (user == null) {
			intent = new Intent(context, LoginActivity.class);
		} else {
			int type = obj.getIntValue("type");
			if (type == 0) {//跳转到网页展示的新页面 
				intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(obj.getString("url"));
				intent.setData(content_url);

			} else {
				intent = new Intent(context, NewsNotifyActivity.class);
			}
		}
		
		// The current time truncated to int is used as both the PendingIntent request code and the
		// notification id, so each push gets its own PendingIntent and notification rather than
		// replacing the last one.
		PendingIntent contentIntent=PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0x10000000);
		NotificationManager nManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification=new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
				.setWhen(System.currentTimeMillis()).setContentTitle(context.getResources().getString(R.string.app_name))
				.setContentText(content).setContentIntent(contentIntent)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).build();
		nManager.notify((int) System.currentTimeMillis(), notification);

	}

	/**
	 * 判断应用是否在后台
	 */
	public boolean isBackground(Context context) {
		// Returns true only when this package's process is listed with importance
		// IMPORTANCE_BACKGROUND. A foreground or visible process, or a package absent from the
		// list, gives false.
		boolean isBackground = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					Log.i("后台", appProcess.processName);
					isBackground = true;

				} else {
					Log.i("前台", appProcess.processName);
				}
				break;
			}
		}

		return isBackground;

	}

}
