/*
 * A one-field bean: saveName stays null until setSaveName is called.
 */
package com.ixnerio.pojo;

/**
 * 上传后服务器返回的图片
 */
public class PicInfo
{
	private String saveName;

	public String getSaveName()
	{
		return saveName;
	}

	public void setSaveName(String saveName)
	{
		this.saveName = saveName;
	}

}
