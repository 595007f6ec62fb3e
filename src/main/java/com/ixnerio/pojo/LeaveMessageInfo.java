/*
 * Holds one comment on a photo, either text or a voice clip, together with its upload state, clip
 * length and creation time.
 */
package com.ixnerio.pojo;

/**
 * 照片的一条留言
 */
public class LeaveMessageInfo
{
	/**
	 * A long id, so values past the int range still fit.
	 */
	private long id;
	private String content; // type 0：Base64文字；type 1：语音地址或本地路径
	private int type; // 0 文字，1 语音
	private int uploadStatus; // 0 完成，1 进行中，2 失败
	private int voiceTime; // 秒
	/**
	 * createtime is kept as plain text, and no format is enforced here.
	 */
	private String createtime;
	private boolean loacalMsg; // 本地新发的留言

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public int getType()
	{
		return type;
	}

	/**
	 * type decides how content must be read: as Base64 text, or as a voice address or path whose
	 * length is voiceTime.
	 */
	public void setType(int type)
	{
		this.type = type;
	}

	public int getUploadStatus()
	{
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus)
	{
		this.uploadStatus = uploadStatus;
	}

	public int getVoiceTime()
	{
		return voiceTime;
	}

	public void setVoiceTime(int voiceTime)
	{
		this.voiceTime = voiceTime;
	}

	public String getCreatetime()
	{
		return createtime;
	}

	public void setCreatetime(String createtime)
	{
		this.createtime = createtime;
	}

	public boolean isLoacalMsg()
	{
		return loacalMsg;
	}

	public void setLoacalMsg(boolean loacalMsg)
	{
		this.loacalMsg = loacalMsg;
	}

}
