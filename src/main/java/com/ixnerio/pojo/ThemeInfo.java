/*
 * Holds one theme: id, name, remark, type, cover and example pictures, photo count, picture size,
 * time text, category id and name, and a local myTheme flag. It implements Serializable so it can
 * be passed in a Bundle, so every field must stay serializable.
 */
package com.ixnerio.pojo;

import java.io.Serializable;

/**
 * 主题，作为Serializable在Bundle中传递（"info"）
 */
public class ThemeInfo implements Serializable
{

	/**
	 * Fixed at 1 so that serialized copies keep matching this class while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String remark;
	private int type;
	private String pic;
	private String examplePic;
	/**
	 * picSum is a long photo count and reads 0 until set.
	 */
	private long picSum;
	/**
	 * picWidth and picHeight stay 0 until set, so check for 0 before dividing one by the other to
	 * get an aspect ratio.
	 */
	private int picWidth;
	private int picHeight;
	/**
	 * createtime, subjectTypeId and typeName have setters but no getters, so they cannot be read
	 * back through this class.
	 */
	private String createtime;
	private long subjectTypeId;
	private String typeName;
	private boolean myTheme; // 列表中"我的主题"那一行的本地标记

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

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getPic()
	{
		return pic;
	}

	public void setPic(String pic)
	{
		this.pic = pic;
	}

	public String getExamplePic()
	{
		return examplePic;
	}

	public void setExamplePic(String examplePic)
	{
		this.examplePic = examplePic;
	}

	public long getPicSum()
	{
		return picSum;
	}

	public void setPicSum(long picSum)
	{
		this.picSum = picSum;
	}

	public int getPicWidth()
	{
		return picWidth;
	}

	public void setPicWidth(int picWidth)
	{
		this.picWidth = picWidth;
	}

	public int getPicHeight()
	{
		return picHeight;
	}

	public void setPicHeight(int picHeight)
	{
		this.picHeight = picHeight;
	}

	public void setCreatetime(String createtime)
	{
		this.createtime = createtime;
	}

	public void setSubjectTypeId(long subjectTypeId)
	{
		this.subjectTypeId = subjectTypeId;
	}

	public void setTypeName(String typeName)
	{
		this.typeName = typeName;
	}

	public boolean isMyTheme()
	{
		return myTheme;
	}

	public void setMyTheme(boolean myTheme)
	{
		this.myTheme = myTheme;
	}

}
