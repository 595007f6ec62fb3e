/*
 * Plain holder of a subject name, a name and a long id. Each setter stores its argument in the
 * field it names, whatever the parameter is called.
 */
package com.ixnerio.pojo;

public class PicDetailThemeInfo
{
	private String subjectName;
	private String name;
	private long id;

	public String getSubjectName()
	{
		return subjectName;
	}

	public void setSubjectName(String themeName)
	{
		this.subjectName = themeName;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String infoTitle)
	{
		this.name = infoTitle;
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

}
