/*
 * Tracks one download: its id, the path the file is written to, the address it comes from, and a
 * flag telling whether it is still running.
 */
package com.ixnerio.pojo;

/**
 * 一次系统下载（DownloadManager）的记录：下载id、保存路径、图片地址和是否正在下载
 */
public class DownloadImgInfo
{
	private String downloadId;
	private String savePath;
	private String url;
	private boolean downLoad; // 正在下载

	public String getDownloadId()
	{
		return downloadId;
	}

	public void setDownloadId(String downloadId)
	{
		this.downloadId = downloadId;
	}

	public String getSavePath()
	{
		return savePath;
	}

	public void setSavePath(String savePath)
	{
		this.savePath = savePath;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public boolean isDownLoad()
	{
		return downLoad;
	}

	/**
	 * Writes the downLoad flag that isDownLoad reads, even though the two names do not pair.
	 */
	public void setDownLoadStatus(boolean downLoad)
	{
		this.downLoad = downLoad;
	}

}
