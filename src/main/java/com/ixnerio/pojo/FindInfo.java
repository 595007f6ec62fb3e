/*
 * Holds one entry of the discover list: a name, logo and picture addresses, a target url and two
 * integer codes.
 */
package com.ixnerio.pojo;

/**
 * 发现页的一项
 */
public class FindInfo
{
	private String findName;
	private String logo;
	private String pic;
	private String url;
	/**
	 * Only the meaning of 1 is recorded for link; any other value is stored as given.
	 */
	private int link; // 1 打开应用内页面
	/**
	 * type is stored as given, and no code here defines its values.
	 */
	private int type;

	public String getFindName()
	{
		return findName;
	}

	public void setFindName(String findName)
	{
		this.findName = findName;
	}

	public String getLogo()
	{
		return logo;
	}

	public void setLogo(String logo)
	{
		this.logo = logo;
	}

	public String getPic()
	{
		return pic;
	}

	public void setPic(String pic)
	{
		this.pic = pic;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public int getLink()
	{
		return link;
	}

	public void setLink(int link)
	{
		this.link = link;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

}
