/*
 * Holds the header data of a theme detail page together with the knowledge entries listed under
 * it.
 */
package com.ixnerio.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题详情页头部数据及其知识列表
 */
public class ThemeDetailsInfo
{
	/**
	 * knowledgeList is public and starts as an empty ArrayList, so it can be filled without a null
	 * check.
	 */
	public List<KnowledgeInfo> knowledgeList = new ArrayList<KnowledgeInfo>();
	private String id;
	private String name;
	private String remark;
	private String examplePic;
	/**
	 * createtime and subjectTypeId have setters only and cannot be read back here. subjectTypeId
	 * is text here but a long in ThemeInfo.
	 */
	private String createtime;
	private String subjectTypeId;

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

	public String getExamplePic()
	{
		return examplePic;
	}

	public void setExamplePic(String examplePic)
	{
		this.examplePic = examplePic;
	}

	public void setCreatetime(String createtime)
	{
		this.createtime = createtime;
	}

	public void setSubjectTypeId(String subjectTypeId)
	{
		this.subjectTypeId = subjectTypeId;
	}

}
