/*
 * A bean holding one photo's id, URL and checked flag.
 */
package com.ixnerio.pojo;

import java.io.Serializable;

/**
 * 预览中的一张照片，整个列表作为Serializable在Bundle中传递
 */
public class PhotoPreviewInfo implements Serializable
{

	/**
	 * An explicit serialVersionUID keeps serialized copies readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String url;
	/**
	 * Starts false until setChecked(true) is called.
	 */
	private boolean checked;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

}
