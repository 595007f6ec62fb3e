/*
 * Shows a bottom dialog for picking a share target and sends content through the Umeng social SDK.
 * showSharePopWindow writes the app and baby names into the caller's ShareData, and each platform
 * button sets the share type, calls share and closes the dialog. share sends at once unless the
 * client is installed and the type is SINA; then giveAuth runs OAuth first and shares from its
 * completion callback. shareUmengSDK builds the title, text, link and image, attaches toast
 * callbacks and sends the share.
 */
package com.ixnerio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.base.BaseToast;
import com.ixnerio.pojo.ShareData;
import com.ixnerio.pojo.UserInfo;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Map;

public class UmengShare {

	/**
	 * 显示分享平台选择对话框
	 * @param context
	 * @param shareData
	 * @return
	 */
	public static boolean showSharePopWindow(final Activity context, ShareData shareData) {
		// The result is true once the dialog is built; only a null argument gives false.
		boolean flag = true;
		if (context == null || shareData == null) {
			LogUtils.e("input param is null>error!");
			return false;
		}
		// The caller's object is changed, not copied: app name, baby name and later the share type
		// are written into it.
		final ShareData shareData2 =shareData;
		
		shareData2.setmAppName(CommonTools.getApplicationName(context));
		
		// Used when there is no logged-in user or no baby record.
		String strBabyName = "宝宝";
		
		UserInfo userInfo =MyApplication.getInstance().readLoginUser();
		
		if (userInfo!=null&&userInfo.getBabyInfo()!=null) {
			
			strBabyName = userInfo.getBabyInfo().getName();
		}
		
		shareData2.setmBabyName(strBabyName);
		
		View view = LayoutInflater.from(context).inflate(R.layout.pop_umeng_share, null);
		
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// The window's size and content are set after show, once the AlertDialog has created its
		// window.
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		// 设置大小             
		WindowManager.LayoutParams lp=window.getAttributes();  
		
		lp.width=WindowManager.LayoutParams.MATCH_PARENT;  
		lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
		// Full width, wrapped height and bottom gravity dock the picker along the bottom edge of
		// the screen.
		lp.gravity=Gravity.BOTTOM;
		window.setAttributes(lp);  
		
		window.setContentView(view);
		
		ToggleButton   tbWxFriend = (ToggleButton) view.findViewById(R.id.tb_pop_share_platform_wx_friend);
		ToggleButton   tbFriendCircle = (ToggleButton) view.findViewById(R.id.tb_pop_share_platform_friend_circle);
		ToggleButton   tbWbSina = (ToggleButton) view.findViewById(R.id.tb_pop_share_platform_sina_weibo);	
		
		TextView tvCancel = (TextView) view.findViewById(R.id.tv_pop_share_platform_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
			}
		});
		
		tbWxFriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Each platform button keeps the same order: set the type, share, then dismiss;
				// share reads the type just written.
				shareData2.setmShareType(SHARE_MEDIA.WEIXIN);
				share(context,shareData2);
				
				dlg.dismiss();
			}
		});
		
		tbFriendCircle.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			shareData2.setmShareType(SHARE_MEDIA.WEIXIN_CIRCLE);
			share(context,shareData2);
			
			dlg.dismiss();
		}
	});
		
		tbWbSina.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			shareData2.setmShareType(SHARE_MEDIA.SINA);
			share(context,shareData2);
			
			dlg.dismiss();
		}
	});

		return flag;
	}

	/**
	 * 分享,已安装新浪微博客户端时先授权
	 * @param context
	 * @param shareData
	 * @return
	 */
	private static boolean share(Activity context, ShareData shareData) {
		if (shareData == null) {
			LogUtils.e("paramShareData is null!");
			return false;
		}
		
		SHARE_MEDIA shareMedia=shareData.getmShareType();
	
		UMShareAPI mShareAPI=UMShareAPI.get(context);
		
		// An uninstalled client shares at once, an installed SINA client is authorized first, and
		// any other installed client shares at once; the result is true for any non-null data.
		boolean isInstalled = mShareAPI.isInstall(context, shareMedia);
		
		if (!isInstalled) {
			shareUmengSDK(context, shareData);

		}
		else {
			if (shareMedia == SHARE_MEDIA.SINA) {
				giveAuth(context, shareData);

			}
			else {
				shareUmengSDK(context, shareData);
			}
			
		}
		
		return true;
	}
    /**
     * 通过友盟SDK分享到所选平台
     * @param context
     * @param shareData
     * @return
     */
	private static boolean shareUmengSDK(Activity context,ShareData shareData) {
		if (shareData == null) {
			LogUtils.e("paramShareData is null!");
			return false;
		}
		final Activity act = context;

       //分享内容监听
      UMShareListener umShareListener =new UMShareListener()
    {	
	     // The callbacks only show toasts for success, failure and cancel; nothing is reported
	     // back to callers.
	     @Override
	     public void onResult(SHARE_MEDIA platform){
		
		BaseToast.showTextShort(act, "分享成功");

	      }

	@Override
	public void onError(SHARE_MEDIA platform, Throwable t) {
		 BaseToast.showTextShort(act, "分享失败");
	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {
		BaseToast.showTextShort(act, "分享已取消");
		
	}
 };
  

       //输入框的长文本信息
       String strTitle = "";
       StringBuilder strTitleBuilder = new StringBuilder();
       StringBuilder strContentBuilder = new StringBuilder();
       // A blank title falls back to app name, a dot, baby name and "的照片", e.g. app "App" and baby
       // "Tom" give "App.Tom的照片".
       if (StringUtils.isBlank(shareData.getmTitle())) {
      	 String strBabyName =shareData.getmBabyName();
      	 strTitle=shareData.getmAppName()+"."+strBabyName+"的照片";
      	 strTitleBuilder.append(shareData.getmAppName()).append(".").append(strBabyName).append("的照片");
       } else {
      	 strTitle=shareData.getmTitle();  
      	 strTitleBuilder.append(shareData.getmTitle());
       }
	    ShareAction mShareAction =new ShareAction(act).setPlatform(shareData.getmShareType())
        .setCallback(umShareListener).withTitle(strTitle);    
	    if (shareData.getmShareType()==SHARE_MEDIA.SINA) {
			// For SINA the link goes inside the text, giving "#title#url (分享自@name)" with the name
			// from the app_name resource, and no target URL is set.
			strContentBuilder.append("#").append(strTitle).append("#").append(shareData.getmShareUrl()).append(" (分享自@"+context.getResources().getString(R.string.app_name)+")");
			mShareAction.withText(strContentBuilder.toString());
		}
	    else {
    	strContentBuilder.append(strTitle);
	    mShareAction.withText(strContentBuilder.toString());
	    
	    // Other platforms get the title as text, plus a target URL only when the share URL is not
	    // blank.
	    if (! StringUtils.isBlank(shareData.getmShareUrl())) {
	    	mShareAction.withTargetUrl(shareData.getmShareUrl());
		}	    
	}
 
      // The picture URL is used when present, otherwise the launcher icon, so every share carries
      // an image.
      if (! StringUtils.isBlank(shareData.getmPicUrl())) {		
    	  mShareAction.withMedia(new UMImage(context, shareData.getmPicUrl()));
		}
     else {
    	 mShareAction.withMedia(new UMImage(context, R.drawable.ic_launcher));
	}
			 

  	try {
  		// Logs the share fields first; an exception while building this message is caught so it
  		// cannot stop the share.
  		LogUtils.e("share data:paramShareData.getmShareType():"+shareData.getmShareType()+" "+"strTitle.toString():"+strTitleBuilder.toString()
  			+"paramShareData.getmShareUrl():"+shareData.getmShareUrl()+" "+"strContent:"+strContentBuilder);

		}
	catch (Exception e) {
		e.printStackTrace();
	}
	mShareAction.share();
	
	return true;

}
	
	
	/**
	 * 微博授权,授权完成后分享
	 * @param context
	 * @param shareData
	 * @return
	 */
	private static boolean giveAuth(Activity context,final ShareData shareData) {
		if (shareData == null) {
			LogUtils.e("paramShareData is null!");
			return false;
		}
		
		final Activity act = context;

	         UMAuthListener umAuthListener = new UMAuthListener() {

				// Cancel and error are empty, so a refused or failed authorization ends without
				// sharing or any toast.
				@Override
				public void onCancel(SHARE_MEDIA platform, int action) {
					
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
					// Sharing starts only after authorization completes, with the same ShareData
					// captured from the caller.
					shareUmengSDK(act, shareData);
				}

				@Override
				public void onError(SHARE_MEDIA platform, int action, Throwable t) {
					
				}
	             
	  			 
	           };

	           UMShareAPI mShareAPI=UMShareAPI.get(context);
		       //授权
	           mShareAPI.doOauthVerify(context, shareData.getmShareType(), umAuthListener);
	           
	      return true;

	}
	
		/**
		 * Maps the three platforms to display names; null or any other platform yields an empty
		 * string.
		 */
		private String getPlatformName(SHARE_MEDIA paramPlatform) {
		String strPlatformName="";
		if (paramPlatform==null) {
			return strPlatformName;
		}
		else if (paramPlatform==SHARE_MEDIA.SINA) {
			strPlatformName="新浪微博";
		}
		else if (paramPlatform==SHARE_MEDIA.WEIXIN) {
			strPlatformName="微信";
		}
		else if (paramPlatform==SHARE_MEDIA.WEIXIN_CIRCLE) {
			strPlatformName="朋友圈";
		}
		return strPlatformName;
		}
	

	
 }
