/*
 * Serves both as a product on offer and as a record of one made item. It carries ids, page limits,
 * text fields, a status text and two price values. Nothing here marks which of the two uses an
 * instance is in.
 */
package com.ixnerio.pojo;

/**
 * 实物产品，或一条制作记录
 */
public class Product
{
	/**
	 * id is this object's own id, while productId and orderId point to a product and an order;
	 * each reads 0 until set.
	 */
	private int id;
	private int productId;
	private int orderId;
	/**
	 * makeType is an integer code stored as given.
	 */
	private int makeType;
	/**
	 * minPage and maxPage bound a page count. The setters accept any values, so callers that rely
	 * on minPage ≤ maxPage must keep that order themselves.
	 */
	private int minPage;
	private int maxPage;
	private String name;
	private String pic;
	private String typeName;
	private String introduce;
	/**
	 * studioReceivePrice is text, whereas totalPrice and manualWorkCost are doubles, so parse it
	 * before doing any arithmetic with them.
	 */
	private String studioReceivePrice;
	private String createTime;
	private String stateStr;
	/**
	 * sumNum is text here, unlike the int sumNum in StudioInfo.
	 */
	private String sumNum;
	private double totalPrice;
	private double manualWorkCost;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getProductId()
	{
		return productId;
	}

	public void setProductId(int productId)
	{
		this.productId = productId;
	}

	public int getOrderId()
	{
		return orderId;
	}

	public void setOrderId(int orderId)
	{
		this.orderId = orderId;
	}

	public int getMakeType()
	{
		return makeType;
	}

	public void setMakeType(int makeType)
	{
		this.makeType = makeType;
	}

	public int getMinPage()
	{
		return minPage;
	}

	public void setMinPage(int minPage)
	{
		this.minPage = minPage;
	}

	public int getMaxPage()
	{
		return maxPage;
	}

	public void setMaxPage(int maxPage)
	{
		this.maxPage = maxPage;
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

	public String getTypeName()
	{
		return typeName;
	}

	public void setTypeName(String typeName)
	{
		this.typeName = typeName;
	}

	public String getIntroduce()
	{
		return introduce;
	}

	public void setIntroduce(String introduce)
	{
		this.introduce = introduce;
	}

	public String getStudioReceivePrice()
	{
		return studioReceivePrice;
	}

	public void setStudioReceivePrice(String studioReceivePrice)
	{
		this.studioReceivePrice = studioReceivePrice;
	}

	public String getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(String createTime)
	{
		this.createTime = createTime;
	}

	public String getStateStr()
	{
		return stateStr;
	}

	public void setStateStr(String stateStr)
	{
		this.stateStr = stateStr;
	}

	public String getSumNum()
	{
		return sumNum;
	}

	public void setSumNum(String sumNum)
	{
		this.sumNum = sumNum;
	}

	public double getTotalPrice()
	{
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice)
	{
		this.totalPrice = totalPrice;
	}

	public double getManualWorkCost()
	{
		return manualWorkCost;
	}

	public void setManualWorkCost(double manualWorkCost)
	{
		this.manualWorkCost = manualWorkCost;
	}

}
