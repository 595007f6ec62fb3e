/*
 * Holds one theme found by search, with its text id, name and integer type, plus an added flag
 * kept beside these fields.
 */
package com.ixnerio.pojo;

/**
 * 搜索到的主题
 */
public class SearchThemeInfo
{
	private String id;
	private String name;
	private int type;
	private boolean added; // 已关联到照片

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public boolean isAdded()
	{
		return added;
	}

	public void setAdded(boolean added)
	{
		this.added = added;
	}

}
