/*
 * Carries the picture id, theme id, entry point and result code handed to the photo detail screen.
 * It is Serializable, so one object can be passed between screens and read back with the same
 * field values.
 */
package com.ixnerio.pojo;

import java.io.Serializable;

/**
 * 从不同的地方点击进入图片详情，传递的信息有所不同
 * 跳转到PhotoDetailActivity的时候传递的数据类，包含picId 、ThemeId 、from 、resultCode
 */
public class ActivityToPicDetailData implements Serializable
{

	/**
	 * Fixed serialVersionUID keeps serialized copies readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 8474953372238589238L;
	private long mPicId; // picid
	private String mThemeId; // themeid
	private int mFrom; // 从哪里来，从什么地方点进来的，可能是：全部专题，成长日志等,0是标识从全部专题来
	private int mResultCode; // 详情界面(从PhotoDetailActivity回到PhotoDoDetailActivity)，返回值处理 0是刷新，1是重拍，2是取消

	public long getmPicId()
	{
		return mPicId;
	}

	public void setmPicId(long mPicId)
	{
		this.mPicId = mPicId;
	}

	public String getmThemeId()
	{
		return mThemeId;
	}

	public void setmThemeId(String mThemeId)
	{
		this.mThemeId = mThemeId;
	}

	public int getmFrom()
	{
		return mFrom;
	}

	public void setmFrom(int mFrom)
	{
		this.mFrom = mFrom;
	}

	public int getmResultCode()
	{
		return mResultCode;
	}

	public void setmResultCode(int mResultCode)
	{
		this.mResultCode = mResultCode;
	}

	/**
	 * Static accessor that only returns the constant; it is not part of the instance state.
	 */
	public static long getSerialversionuid()
	{
		return serialVersionUID;
	}

}
