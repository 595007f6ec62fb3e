/*
 * Holds one growth-record group: its title, save name, picture count and raw creation time. It
 * also holds the day, month, year and "year.month" parts that setDate derives from that time. Call
 * setOriginalCreateTime before setDate, because setDate reads only originalCreateTime; until then
 * the four parts stay null.
 */
package com.ixnerio.pojo;

import com.ixnerio.utils.LogUtils;

import java.util.Map;

public class GrownthSetInfo
{
	// 标题名字
	private String name;
	/**
	 * Raw creation time text; setDate reads it and also overwrites it with its dotted form.
	 */
	private String originalCreateTime;
	private int picSum;
	private String saveName;

	private String mDay; // 24

	private String mMonthYear;// 2015.06 用来做大的标题

	private String mMonth;// 6
	private String mYear; // 2015

	public void setData(Map<String, Object> tempMap)
	{
	}

	/**
	 * Turns every '-' into '.', splits on '.', and takes the first three pieces as year, month and
	 * day. For example "2015-06-24" becomes "2015.06.24", giving mYear "2015", mMonth "06", mDay
	 * "24" and mMonthYear "2015.06". Any text after the day, such as " 10:30", stays inside mDay.
	 */
	public void setDate()
	{
		// With no time set, it only logs and returns, so the derived parts keep their previous
		// values.
		if (originalCreateTime == null)
		{
			LogUtils.e("date formate is error!");
			return;
		}
		originalCreateTime = originalCreateTime.replace("-", ".");
		String[] tempDateString = originalCreateTime.split("\\.");

		// With fewer than three pieces, such as "2015.06", it only logs and changes no derived
		// field. originalCreateTime has already been rewritten with dots by this point.
		if (tempDateString.length < 3)
		{
			LogUtils.e("date formate is error!");
		}
		else
		{
			mMonthYear = tempDateString[0] + "." + tempDateString[1];
			mDay = tempDateString[2];
			mYear = tempDateString[0];
			mMonth = tempDateString[1];
		}
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getOriginalCreateTime()
	{
		return originalCreateTime;
	}

	public void setOriginalCreateTime(String originalCreateTime)
	{
		this.originalCreateTime = originalCreateTime;
	}

	public int getPicSum()
	{
		return picSum;
	}

	public void setPicSum(int picSum)
	{
		this.picSum = picSum;
	}

	public String getSaveName()
	{
		return saveName;
	}

	public void setSaveName(String saveName)
	{
		this.saveName = saveName;
	}

	public String getmDay()
	{
		return mDay;
	}

	public void setmDay(String mDay)
	{
		this.mDay = mDay;
	}

	public String getmMonthYear()
	{
		return mMonthYear;
	}

	public void setmMonthYear(String mMonthYear)
	{
		this.mMonthYear = mMonthYear;
	}

	public String getmMonth()
	{
		return mMonth;
	}

	public void setmMonth(String mMonth)
	{
		this.mMonth = mMonth;
	}

	public String getmYear()
	{
		return mYear;
	}

	public void setmYear(String mYear)
	{
		this.mYear = mYear;
	}
}
