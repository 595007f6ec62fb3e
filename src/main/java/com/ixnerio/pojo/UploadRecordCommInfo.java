/*
 * Holds the single picture address that upload records share.
 */
package com.ixnerio.pojo;

/**
 * 上传记录的公共部分
 */
public class UploadRecordCommInfo
{
	private String pic;

	public String getPic()
	{
		return pic;
	}

	public void setPic(String pic)
	{
		this.pic = pic;
	}

}
