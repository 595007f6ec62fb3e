/*
 * One picture in the import list: its local path, its creation date as text and as a long, and a
 * selection flag. The class is a plain holder with no logic.
 */
package com.ixnerio.pojo;

/**
 * 导入照片列表中单张照片的关键数据，存放照片的本地路径
 */
public class ImportPicInfo
{
	private String	mPicCreateDate;									// 拍照日期
    /**
     * Kept apart from the text date; nothing here keeps the two in step.
     */
    private long mLPicCreate;										// 照片创建日期
	private String	mPath;											// 照片路径
	/**
	 * Starts unselected, so a new entry counts as chosen only after setmIsSelect(true).
	 */
	private boolean	mIsSelect	= false;							// 是否被选
	private boolean	mIsImported;									// 是否已导入

	public long getmLPicCreate()
	{
		return mLPicCreate;
	}

	public void setmLPicCreate(long mLPicCreate)
	{
		this.mLPicCreate = mLPicCreate;
	}

	public String getmPath()
	{
		return mPath;
	}

	public void setmPath(String mPath)
	{
		this.mPath = mPath;
	}

	public String getmPicCreateDate()
	{
		return mPicCreateDate;
	}

	public void setmPicCreateDate(String mPicCreateDate)
	{
		this.mPicCreateDate = mPicCreateDate;
	}

	public boolean ismIsSelect()
	{
		return mIsSelect;
	}

	public void setmIsSelect(boolean mIsSelect)
	{
		this.mIsSelect = mIsSelect;
	}

}
