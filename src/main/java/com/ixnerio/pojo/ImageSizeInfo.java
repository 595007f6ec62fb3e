/*
 * Holds a picture's width and height, written through its two setters.
 */
package com.ixnerio.pojo;

/**
 * 图片文件的宽高
 */
public class ImageSizeInfo
{
	private int mWidth;
	private int mHeight;

	public void setmWidth(int mWidth)
	{
		this.mWidth = mWidth;
	}

	public void setmHeight(int mHeight)
	{
		this.mHeight = mHeight;
	}

}
