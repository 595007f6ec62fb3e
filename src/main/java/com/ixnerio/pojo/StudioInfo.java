/*
 * Holds a studio's id, its unread count and the address of its publicity picture. MessageInfo
 * carries a list of these.
 */
package com.ixnerio.pojo;

/**
 * 影楼
 */
public class StudioInfo
{
	private int id;
	private int sumNum; // 未读消息数
	private String publicityPic;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getSumNum()
	{
		return sumNum;
	}

	public void setSumNum(int sumNum)
	{
		this.sumNum = sumNum;
	}

	public String getPublicityPic()
	{
		return publicityPic;
	}

	public void setPublicityPic(String publicityPic)
	{
		this.publicityPic = publicityPic;
	}

}
