/*
 * Serializable price entry for one product spec. It holds product and spec ids and names, two spec
 * parameters each with an id and a name, and prices for express and studio receipt. Each channel
 * has an Integer add price and a BigDecimal receive price, and a Boolean records whether studio
 * receipt exists. Every field is a boxed or object type, so any of them may be null and must be
 * checked before unboxing or arithmetic. No serialVersionUID is declared, so the JVM computes one
 * from the class layout, and changing the fields changes that value.
 */
package com.ixnerio.pojo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SizePrice implements Serializable{
	/**
	 * Add prices are whole-number Integers while receive prices are BigDecimal. Mixing them needs
	 * a conversion first, for example BigDecimal.valueOf(getExpressAddPrice()) before calling add.
	 */
	private Integer expressAddPrice;
    /**
     * Compare BigDecimal prices with compareTo rather than equals. equals also checks scale, so
     * 1.0 and 1.00 are unequal under equals but compareTo returns 0.
     */
    private BigDecimal expressReceivePrice;
    /**
     * Boolean wrapper with three states: true, false, or null when unset. Writing if
     * (getHasStudioReceive()) throws NullPointerException in the null case.
     */
    private Boolean hasStudioReceive;
    private Integer id;
    private Integer productId;
    private Integer productSpecId;
    private String productSpecName;
    /**
     * The first and second spec parameters each pair an Integer id with a display name; nothing
     * here keeps an id and its name consistent.
     */
    private Integer specParamFirstId;
    private String specParamFirstName;
    private Integer specParamSecondId;
    private String specParamSecondName;
    private Integer studioAddPrice;
    private BigDecimal studioReceivePrice;
	public Boolean getHasStudioReceive() {
		return hasStudioReceive;
	}
	public void setHasStudioReceive(Boolean hasStudioReceive) {
		this.hasStudioReceive = hasStudioReceive;
	}
	public Integer getExpressAddPrice() {
		return expressAddPrice;
	}
	public void setExpressAddPrice(Integer expressAddPrice) {
		this.expressAddPrice = expressAddPrice;
	}
	public BigDecimal getExpressReceivePrice() {
		return expressReceivePrice;
	}
	public void setExpressReceivePrice(BigDecimal expressReceivePrice) {
		this.expressReceivePrice = expressReceivePrice;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getProductId() {
		return productId;
	}
	public void setProductId(Integer productId) {
		this.productId = productId;
	}
	public Integer getProductSpecId() {
		return productSpecId;
	}
	public void setProductSpecId(Integer productSpecId) {
		this.productSpecId = productSpecId;
	}
	public String getProductSpecName() {
		return productSpecName;
	}
	public void setProductSpecName(String productSpecName) {
		this.productSpecName = productSpecName;
	}
	public Integer getSpecParamFirstId() {
		return specParamFirstId;
	}
	public void setSpecParamFirstId(Integer specParamFirstId) {
		this.specParamFirstId = specParamFirstId;
	}
	public String getSpecParamFirstName() {
		return specParamFirstName;
	}
	public void setSpecParamFirstName(String specParamFirstName) {
		this.specParamFirstName = specParamFirstName;
	}
	public Integer getSpecParamSecondId() {
		return specParamSecondId;
	}
	public void setSpecParamSecondId(Integer specParamSecondId) {
		this.specParamSecondId = specParamSecondId;
	}
	public String getSpecParamSecondName() {
		return specParamSecondName;
	}
	public void setSpecParamSecondName(String specParamSecondName) {
		this.specParamSecondName = specParamSecondName;
	}
	public Integer getStudioAddPrice() {
		return studioAddPrice;
	}
	public void setStudioAddPrice(Integer studioAddPrice) {
		this.studioAddPrice = studioAddPrice;
	}
	public BigDecimal getStudioReceivePrice() {
		return studioReceivePrice;
	}
	public void setStudioReceivePrice(BigDecimal studioReceivePrice) {
		this.studioReceivePrice = studioReceivePrice;
	}
    
    
    
}
