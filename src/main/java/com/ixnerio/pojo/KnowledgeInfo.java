/*
 * Holds one knowledge entry of a theme: id, title, body, category name, picture, and the addresses
 * of a detail page and a list page.
 */
package com.ixnerio.pojo;

/**
 * 主题的知识百科条目
 */
public class KnowledgeInfo
{
	/**
	 * id is kept as text, not as a number.
	 */
	private String id;
	private String name;
	/**
	 * content and knowledgeTypeName have setters but no getters, so they can be filled in but not
	 * read back through this class.
	 */
	private String content;
	private String knowledgeTypeName;
	private String pic;
	private String url; // 详情页地址
	private String moreUrl; // 列表页地址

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

	public void setContent(String content)
	{
		this.content = content;
	}

	public void setKnowledgeTypeName(String knowledgeTypeName)
	{
		this.knowledgeTypeName = knowledgeTypeName;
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

	public String getMoreUrl()
	{
		return moreUrl;
	}

	public void setMoreUrl(String moreUrl)
	{
		this.moreUrl = moreUrl;
	}

}
