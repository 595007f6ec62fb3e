/*
 * Holds one named group of spec choices; each choice is a SpecParams in specParamsList, which may
 * be null and is stored and returned by reference.
 */
package com.ixnerio.pojo;

import java.util.List;

/**
 * 产品规格组
 */
public class ProductSpec
{
	private String name;
	private List<SpecParams> specParamsList;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public List<SpecParams> getSpecParamsList()
	{
		return specParamsList;
	}

	public void setSpecParamsList(List<SpecParams> specParamsList)
	{
		this.specParamsList = specParamsList;
	}

}
