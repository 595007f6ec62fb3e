/*
 * A one-field bean; the vertex list stays one string, unparsed here.
 */
package com.ixnerio.pojo;

/**
 * 拼图模板中一个照片位置的顶点
 */
public class PointInfo
{
	private String points; // "x,y;x,y;..."

	public String getPoints()
	{
		return points;
	}

	public void setPoints(String points)
	{
		this.points = points;
	}

}
