/*
 * Holds one template with its id, name, preview picture, source-file address, price text, bought
 * flag, photo count and a checked flag.
 */
package com.ixnerio.pojo;

/**
 * 模板（服务器列表"list"中的一项）
 */
public class Template
{
	/**
	 * id and hasBuy are boxed, so they read null until set, and unboxing them then throws
	 * NullPointerException.
	 */
	private Integer id;
	private String name;
	private String pic;
	private String psd;
	/**
	 * price is text, not a number.
	 */
	private String price;
	private Boolean hasBuy;
	private int number; // 模板的照片数
	private boolean checked; // 本地选中状态

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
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

	public String getPic()
	{
		return pic;
	}

	public void setPic(String pic)
	{
		this.pic = pic;
	}

	public String getPsd()
	{
		return psd;
	}

	public void setPsd(String psd)
	{
		this.psd = psd;
	}

	public String getPrice()
	{
		return price;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public Boolean getHasBuy()
	{
		return hasBuy;
	}

	public void setHasBuy(Boolean hasBuy)
	{
		this.hasBuy = hasBuy;
	}

	public int getNumber()
	{
		return number;
	}

	public void setNumber(int number)
	{
		this.number = number;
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
