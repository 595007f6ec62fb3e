/*
 * Holds one year, as an int, in which photos exist.
 */
package com.ixnerio.pojo;

/**
 * 有照片的年份
 */
public class YearInfo
{
	private int year;

	public int getYear()
	{
		return year;
	}

	public void setYear(int year)
	{
		this.year = year;
	}

}
