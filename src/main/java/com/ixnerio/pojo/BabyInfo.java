/*
 * Holds one baby's profile as plain fields with getters and setters, and no method checks or
 * converts any value. Because it implements Serializable, a whole instance can be put into an
 * Intent extra.
 */
package com.ixnerio.pojo;

import java.io.Serializable;

/**
 * 宝宝信息，作为Serializable在Intent中传递（"babyinfo"）
 */
public class BabyInfo implements Serializable
{

	/**
	 * Fixed at 1 so that serialized copies keep matching this class. Change it only if a field
	 * change means old copies can no longer be read in.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String birth;
	private String allBirth; // yyyy-MM-dd
	private String pic;
	private int sex; // 0 男
	private int isMajor; // 1 主宝宝

	public int getId()
	{
		return id;
	}

	public void setId(int id)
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

	public String getBirth()
	{
		return birth;
	}

	public void setBirth(String birth)
	{
		this.birth = birth;
	}

	public String getAllBirth()
	{
		return allBirth;
	}

	public void setAllBirth(String allBirth)
	{
		this.allBirth = allBirth;
	}

	public String getPic()
	{
		return pic;
	}

	public void setPic(String pic)
	{
		this.pic = pic;
	}

	public int getSex()
	{
		return sex;
	}

	public void setSex(int sex)
	{
		this.sex = sex;
	}

	public int getIsMajor()
	{
		return isMajor;
	}

	public void setIsMajor(int isMajor)
	{
		this.isMajor = isMajor;
	}

}
