/*
 * Bundles what a share action needs: the target platform as SHARE_MEDIA, a link, title, text,
 * picture location, baby name and app name. Three getters return "" instead of a missing value, so
 * callers can join strings without null checks. The type, link, title and picture getters return
 * exactly what was set, including null.
 */
package com.ixnerio.pojo;

import com.ixnerio.utils.StringUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享的时候传递的类
 */
public class ShareData
{

	// 分享的类型，$SHARE_MEDIA.WEIXIN;$SHARE_MEDIA.WEIXIN_CIRCLE;$SHARE_MEDIA.QZONE;$SHARE_MEDIA.SINA
	private SHARE_MEDIA	mShareType;

	private String		mShareUrl;				// 分享标识链接
	private String		mShareText;				// 分享内容，空白则为""
	private String mTitle;//分享标题
	

	private String		mPicUrl;				// 分享图片，可能是本地图片路径或网络图片路径

	private String		mBabyName;				// 宝宝名字，为null时返回""
	private String		mAppName;				// app的名称

	public SHARE_MEDIA getmShareType()
	{
		return mShareType;
	}

	public void setmShareType(SHARE_MEDIA mShareType)
	{
		this.mShareType = mShareType;
	}

	public String getmShareUrl()
	{
		return mShareUrl;
	}

	public void setmShareUrl(String mShareUrl)
	{
		this.mShareUrl = mShareUrl;
	}

	public String getmShareText()
	{
		// Any value that StringUtils.isBlank flags is reported as "", so such a value is never
		// returned as stored.
		return StringUtils.isBlank(mShareText) ? "" : mShareText;
	}

	public void setmShareText(String mShareText)
	{
		this.mShareText = mShareText;
	}

	public String getmPicUrl()
	{
		return mPicUrl;
	}

	public void setmPicUrl(String mPicUrl)
	{
		this.mPicUrl = mPicUrl;
	}

	public String getmBabyName()
	{
		// Only null is replaced; an empty or whitespace-only name is returned as stored, unlike
		// the share text.
		return mBabyName == null ? "" : mBabyName;
	}

	public void setmBabyName(String mBabyName)
	{
		this.mBabyName = mBabyName;
	}

	public String getmAppName()
	{
		// Same rule as the baby name: null becomes "" and every other value passes through.
		return mAppName == null ? "" : mAppName;
	}

	public void setmAppName(String mAppName)
	{
		this.mAppName = mAppName;
	}

	public String getmTitle()
	{
		return mTitle;
	}

	public void setmTitle(String mTitle)
	{
		this.mTitle = mTitle;
	}


}
