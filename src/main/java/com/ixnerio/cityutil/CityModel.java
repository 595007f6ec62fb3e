/*
 * One row of the city list: the city name, the letter group it is sorted under and shown beneath,
 * and whether CityAdapter shows it as selected.
 */
package com.ixnerio.cityutil;

/**
 * 城市列表中的一项
 */
public class CityModel
{
	private String name;
	private String sortLetters; // 首字母 "A".."Z" 或 "#"
	private boolean select;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getSortLetters()
	{
		return sortLetters;
	}

	public void setSortLetters(String sortLetters)
	{
		this.sortLetters = sortLetters;
	}

	public boolean isSelect()
	{
		return select;
	}

	public void setSelect(boolean select)
	{
		this.select = select;
	}

}
