/*
 * Holds the photo count for one month of one year. The setters take any values and do not check
 * the range of month.
 */
package com.ixnerio.pojo;

/**
 * 成长记录中某月的照片数
 */
public class UpPhotoMonthRecordInfo
{
	private int year;
	private int month;
	private int sumTotal; // 当月照片数

	public int getYear()
	{
		return year;
	}

	public void setYear(int year)
	{
		this.year = year;
	}

	public int getMonth()
	{
		return month;
	}

	public void setMonth(int month)
	{
		this.month = month;
	}

	public int getSumTotal()
	{
		return sumTotal;
	}

	public void setSumTotal(int sumTotal)
	{
		this.sumTotal = sumTotal;
	}

}
