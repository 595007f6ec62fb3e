/*
 * Holds the signed-in user's id, token and phone together with a baby profile and the last known
 * location.
 */
package com.ixnerio.pojo;

/**
 * 登录用户，服务器返回的"user"对象；babyInfo和定位信息由客户端补上
 */
public class UserInfo
{
	/**
	 * id is boxed and reads null until set, so unboxing it early throws NullPointerException.
	 */
	private Integer id;
	private String token;
	private String phone;
	/**
	 * babyInfo stays null until set, so check it before reading its fields.
	 */
	private BabyInfo babyInfo;
	private String locationCity;
	private String locationProvince;
	/**
	 * Latitude and longitude default to 0.0, which is also a real coordinate, so a reading of 0.0
	 * does not prove that no location was set.
	 */
	private double locationLat;
	private double locationLng;

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public BabyInfo getBabyInfo()
	{
		return babyInfo;
	}

	public void setBabyInfo(BabyInfo babyInfo)
	{
		this.babyInfo = babyInfo;
	}

	public String getLocationCity()
	{
		return locationCity;
	}

	public void setLocationCity(String locationCity)
	{
		this.locationCity = locationCity;
	}

	public String getLocationProvince()
	{
		return locationProvince;
	}

	public void setLocationProvince(String locationProvince)
	{
		this.locationProvince = locationProvince;
	}

	public double getLocationLat()
	{
		return locationLat;
	}

	public void setLocationLat(double locationLat)
	{
		this.locationLat = locationLat;
	}

	public double getLocationLng()
	{
		return locationLng;
	}

	public void setLocationLng(double locationLng)
	{
		this.locationLng = locationLng;
	}

}
