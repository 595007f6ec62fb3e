/*
 * Holds one notification: its id, kind, read flag, push title and body, two time texts, sender
 * avatar and name, a picture, the related theme, and a list of studios. The getters return exactly
 * what the setters stored.
 */
package com.ixnerio.pojo;

import java.util.List;

/**
 * 消息通知
 */
public class MessageInfo
{
	private int id;
	private int type; // 0 影楼消息，其他为主题消息
	private int isRead; // 1 已读
	private String pushTitle;
	private String pushContent;
	private String createTime;
	/**
	 * timeStr sits beside createTime as a second text form of the time. Nothing here derives one
	 * from the other, so each must be set on its own.
	 */
	private String timeStr;
	private String headPic;
	private String headName;
	private String pic;
	/**
	 * subject holds the related theme and stays null until it is set, so check it before reading
	 * its fields.
	 */
	private ThemeInfo subject;
	/**
	 * studioList may be null. It is stored and returned as the same list object, not a copy, so
	 * changes made through the getter affect this message.
	 */
	private List<StudioInfo> studioList;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getIsRead()
	{
		return isRead;
	}

	public void setIsRead(int isRead)
	{
		this.isRead = isRead;
	}

	public String getPushTitle()
	{
		return pushTitle;
	}

	public void setPushTitle(String pushTitle)
	{
		this.pushTitle = pushTitle;
	}

	public String getPushContent()
	{
		return pushContent;
	}

	public void setPushContent(String pushContent)
	{
		this.pushContent = pushContent;
	}

	public String getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(String createTime)
	{
		this.createTime = createTime;
	}

	public String getTimeStr()
	{
		return timeStr;
	}

	public void setTimeStr(String timeStr)
	{
		this.timeStr = timeStr;
	}

	public String getHeadPic()
	{
		return headPic;
	}

	public void setHeadPic(String headPic)
	{
		this.headPic = headPic;
	}

	public String getHeadName()
	{
		return headName;
	}

	public void setHeadName(String headName)
	{
		this.headName = headName;
	}

	public String getPic()
	{
		return pic;
	}

	public void setPic(String pic)
	{
		this.pic = pic;
	}

	public ThemeInfo getSubject()
	{
		return subject;
	}

	public void setSubject(ThemeInfo subject)
	{
		this.subject = subject;
	}

	public List<StudioInfo> getStudioList()
	{
		return studioList;
	}

	public void setStudioList(List<StudioInfo> studioList)
	{
		this.studioList = studioList;
	}

}
