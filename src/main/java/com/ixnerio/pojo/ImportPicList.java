/*
 * Pairs a single date string with a list of ImportPicInfo entries for that group.
 */
package com.ixnerio.pojo;

import java.util.ArrayList;

public class ImportPicList
{

	private String					mPicCreateDate;									// 拍照日期

	/**
	 * Starts as an empty list, so the getter returns null only after setmInfoList(null). The
	 * getter hands out the live list, so adding to the returned list changes this object.
	 */
	private ArrayList<ImportPicInfo> mInfoList	= new ArrayList<ImportPicInfo>();

	public String getmPicCreateDate()
	{
		return mPicCreateDate;
	}

	public void setmPicCreateDate(String mPicCreateDate)
	{
		this.mPicCreateDate = mPicCreateDate;
	}

	public ArrayList<ImportPicInfo> getmInfoList()
	{
		return mInfoList;
	}

	public void setmInfoList(ArrayList<ImportPicInfo> mInfoList)
	{
		this.mInfoList = mInfoList;
	}

}
