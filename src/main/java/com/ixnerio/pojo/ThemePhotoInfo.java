/*
 * Holds one photo of a theme: its ids, stored file name, theme link, two time texts, local path,
 * owner baby, size, type, comment count and a local checked flag. Several fields have setters
 * only. The nested ThemeType holds the integer constant for the user's own theme type.
 */
package com.ixnerio.pojo;

/**
 * 主题中的一张照片
 */
public class ThemePhotoInfo
{
	private String id;
	private String saveName;
	/**
	 * mySubjectId links the photo to a theme through that theme's text id.
	 */
	private String mySubjectId;
	private String name;
	private String createTime;
	/**
	 * originalCreateTime is kept apart from createTime, and nothing here relates the two.
	 */
	private String originalCreateTime;
	private String localPath;
	private String userBabyId;
	/**
	 * width and height read 0 until set, so check for 0 before computing a ratio from them.
	 */
	private int width;
	private int height;
	private int size;
	private int type;
	/**
	 * commentCount is a long and can only be set, not read, here.
	 */
	private long commentCount;
	private boolean checked; // 本地选中状态

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getSaveName()
	{
		return saveName;
	}

	public void setSaveName(String saveName)
	{
		this.saveName = saveName;
	}

	public String getMySubjectId()
	{
		return mySubjectId;
	}

	public void setMySubjectId(String mySubjectId)
	{
		this.mySubjectId = mySubjectId;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setCreateTime(String createTime)
	{
		this.createTime = createTime;
	}

	public void setOriginalCreateTime(String originalCreateTime)
	{
		this.originalCreateTime = originalCreateTime;
	}

	public void setLocalPath(String localPath)
	{
		this.localPath = localPath;
	}

	public void setUserBabyId(String userBabyId)
	{
		this.userBabyId = userBabyId;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setCommentCount(long commentCount)
	{
		this.commentCount = commentCount;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	/**
	 * 主题类型，与 UpPhotoGroupInfo.getType() 比较
	 */
	public static class ThemeType
	{
		public static final int myTheme = 1; // 我的主题
	}

}
