/*
 * Holds one theme category: its id and name, its themes, and an expanded flag for the list that
 * shows it.
 */
package com.ixnerio.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题分类及其下的主题
 */
public class ThemeClassifyInfo
{
	/**
	 * themeList is public and starts empty, and there is no setter, so callers add to it directly.
	 * It is null only if someone assigns null to it.
	 */
	public List<ThemeInfo> themeList = new ArrayList<ThemeInfo>();
	private String classifyId; // "-1" 表示"我的"
	private String classifyName;
	private boolean spread; // 展开

	public String getClassifyId()
	{
		return classifyId;
	}

	public void setClassifyId(String classifyId)
	{
		this.classifyId = classifyId;
	}

	public String getClassifyName()
	{
		return classifyName;
	}

	public void setClassifyName(String classifyName)
	{
		this.classifyName = classifyName;
	}

	public boolean isSpread()
	{
		return spread;
	}

	public void setSpread(boolean spread)
	{
		this.spread = spread;
	}

}
