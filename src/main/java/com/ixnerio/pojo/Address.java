/*
 * A bean used both for delivery addresses (receiver, province, city, area, street, default flag)
 * and for studio pickup addresses (name, phone, addrDetail). It is passed in Intents as
 * Serializable under "address" and is stored by MyApplication as fastjson JSON.
 */
package com.ixnerio.pojo;

import java.io.Serializable;

/**
 * 收货地址或影楼地址，作为Serializable在Intent中传递（"address"）
 */
public class Address implements Serializable
{

	/**
	 * A fixed value keeps the serialized form readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int isDefault; // 1 默认地址
	private String receiveName;
	private String phone;
	/**
	 * Full address text, shown as it is in the studio pickup list.
	 */
	private String addrDetail;
	/**
	 * The street part that AddressManageAdapter appends after province, city and area.
	 */
	private String address;
	private String province;
	private String city;
	private String area;
	private String zip;
	private String name; // 影楼名称

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getIsDefault()
	{
		return isDefault;
	}

	public void setIsDefault(int isDefault)
	{
		this.isDefault = isDefault;
	}

	public String getReceiveName()
	{
		return receiveName;
	}

	public void setReceiveName(String receiveName)
	{
		this.receiveName = receiveName;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getAddrDetail()
	{
		return addrDetail;
	}

	public void setAddrDetail(String addrDetail)
	{
		this.addrDetail = addrDetail;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public String getProvince()
	{
		return province;
	}

	public void setProvince(String province)
	{
		this.province = province;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getArea()
	{
		return area;
	}

	public void setArea(String area)
	{
		this.area = area;
	}

	public String getZip()
	{
		return zip;
	}

	public void setZip(String zip)
	{
		this.zip = zip;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

}
