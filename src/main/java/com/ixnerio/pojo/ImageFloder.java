/*
 * Describes one picture folder on the device: its path, a display name, the first picture's path
 * and a picture count.
 */
package com.ixnerio.pojo;

/**
 * 手机中的一个图片文件夹
 */
public class ImageFloder
{
	private String dir;
	private String name;
	private String firstImagePath;
	private int count;

	public String getDir()
	{
		return dir;
	}

	/**
	 * setDir also overwrites name, so call setName afterwards to keep a different name. For
	 * example, "/sdcard/DCIM/Camera" gives "Camera", a path with no '/' is used whole, a path
	 * ending in '/' gives "", and null throws.
	 */
	public void setDir(String dir)
	{
		this.dir = dir;
		// 文件夹的名字取路径的最后一段
		this.name = dir.substring(dir.lastIndexOf('/') + 1);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getFirstImagePath()
	{
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath)
	{
		this.firstImagePath = firstImagePath;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

}
