/*
 * Holds one order: the product and its size option, buyer and contact details, express tracking,
 * the price parts, and a list of studio addresses. It implements Serializable so it can travel as
 * an Intent extra. Every field, including the Address elements and the list holding them, must
 * therefore be serializable, or writing the extra fails.
 */
package com.ixnerio.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 订单，作为Serializable在Intent中传递（"orderInfo"）
 */
public class OrderInfo implements Serializable
{

	/**
	 * Fixed at 1 so that serialized copies keep matching this class across builds that leave the
	 * fields compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int type;
	/**
	 * state is the numeric status and stateStr is its display text. They are set separately, so
	 * nothing keeps the two in step.
	 */
	private int state;
	private String stateStr;
	private String orderNum;
	private String productName;
	private String productPic;
	private String sizePriceName;
	private String receiveName;
	/**
	 * phone and linkPhone are two separate numbers, and nothing here copies one into the other.
	 */
	private String phone;
	private String linkPhone;
	private String addrDetail;
	private String babyName;
	private String createTime;
	private String remark;
	/**
	 * express is the carrier name and expressNo is the tracking number; both are null until set.
	 */
	private String express;
	private String expressNo;
	private String servicePhone;
	/**
	 * price and manualWorkCost are primitive doubles, so they read 0.0 when unset.
	 */
	private double price;
	private double manualWorkCost;
	/**
	 * totalPrice is a boxed Double and stays null until set. Unboxing getTotalPrice() into a
	 * double then throws NullPointerException, so check for null first.
	 */
	private Double totalPrice;
	/**
	 * sum is a count, kept apart from the price fields.
	 */
	private int sum;
	private List<Address> addrList; // 影楼地址

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public String getStateStr()
	{
		return stateStr;
	}

	public void setStateStr(String stateStr)
	{
		this.stateStr = stateStr;
	}

	public String getOrderNum()
	{
		return orderNum;
	}

	public void setOrderNum(String orderNum)
	{
		this.orderNum = orderNum;
	}

	public String getProductName()
	{
		return productName;
	}

	public void setProductName(String productName)
	{
		this.productName = productName;
	}

	public String getProductPic()
	{
		return productPic;
	}

	public void setProductPic(String productPic)
	{
		this.productPic = productPic;
	}

	public String getSizePriceName()
	{
		return sizePriceName;
	}

	public void setSizePriceName(String sizePriceName)
	{
		this.sizePriceName = sizePriceName;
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

	public String getLinkPhone()
	{
		return linkPhone;
	}

	public void setLinkPhone(String linkPhone)
	{
		this.linkPhone = linkPhone;
	}

	public String getAddrDetail()
	{
		return addrDetail;
	}

	public void setAddrDetail(String addrDetail)
	{
		this.addrDetail = addrDetail;
	}

	public String getBabyName()
	{
		return babyName;
	}

	public void setBabyName(String babyName)
	{
		this.babyName = babyName;
	}

	public String getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(String createTime)
	{
		this.createTime = createTime;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public String getExpress()
	{
		return express;
	}

	public void setExpress(String express)
	{
		this.express = express;
	}

	public String getExpressNo()
	{
		return expressNo;
	}

	public void setExpressNo(String expressNo)
	{
		this.expressNo = expressNo;
	}

	public String getServicePhone()
	{
		return servicePhone;
	}

	public void setServicePhone(String servicePhone)
	{
		this.servicePhone = servicePhone;
	}

	public double getPrice()
	{
		return price;
	}

	public void setPrice(double price)
	{
		this.price = price;
	}

	public double getManualWorkCost()
	{
		return manualWorkCost;
	}

	public void setManualWorkCost(double manualWorkCost)
	{
		this.manualWorkCost = manualWorkCost;
	}

	/**
	 * May return null; see the totalPrice field.
	 */
	public Double getTotalPrice()
	{
		return totalPrice;
	}

	public void setTotalPrice(Double totalPrice)
	{
		this.totalPrice = totalPrice;
	}

	public int getSum()
	{
		return sum;
	}

	public void setSum(int sum)
	{
		this.sum = sum;
	}

	public List<Address> getAddrList()
	{
		return addrList;
	}

	public void setAddrList(List<Address> addrList)
	{
		this.addrList = addrList;
	}

}
