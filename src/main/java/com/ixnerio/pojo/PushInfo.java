/*
 * Serializable holder for the fields of a push message. These are its own, parent and user baby
 * ids, a type, a general link and an Android link, an edition id and prompt with a force flag, an
 * effective time, a push token, content text and a picture reference. Numbers are boxed Integer
 * values, so a missing value stays null and can be told apart from 0. Every member is a plain
 * field with a getter and setter.
 */
package com.ixnerio.pojo;

import java.io.Serializable;
import java.util.Date;

public class PushInfo implements Serializable{

	/**
	 * Fixed serialVersionUID keeps serialized copies readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -4939792364342051187L;
	private Integer id;
	private Integer type;
	private Integer parentId;
	private String url;
	private String androidUrl;
	private String editionId;
	private String editionPrompt;
	/**
	 * The getter returns, and the setter stores, the same Date object, so changing that Date
	 * elsewhere also changes this field.
	 */
	private Date effectiveTime;
	/**
	 * Integer wrapper: unboxing it to int while it is null throws NullPointerException, so check
	 * getForceEdition() for null before comparing it to a number.
	 */
	private Integer forceEdition;
	private String pushToken;
	private String pushContent;
	private String pic;
	private Integer userBabyId;
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public String getEditionId() {
		return editionId;
	}
	public void setEditionId(String editionId) {
		this.editionId = editionId;
	}
	public String getEditionPrompt() {
		return editionPrompt;
	}
	public void setEditionPrompt(String editionPrompt) {
		this.editionPrompt = editionPrompt;
	}
	public String getAndroidUrl() {
		return androidUrl;
	}
	public void setAndroidUrl(String androidUrl) {
		this.androidUrl = androidUrl;
	}
	public Date getEffectiveTime() {
		return effectiveTime;
	}
	public void setEffectiveTime(Date effectiveTime) {
		this.effectiveTime = effectiveTime;
	}
	public Integer getForceEdition() {
		return forceEdition;
	}
	public void setForceEdition(Integer forceEdition) {
		this.forceEdition = forceEdition;
	}
	public Integer getParentId() {
		return parentId;
	}
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}
	public String getPushToken() {
		return pushToken;
	}
	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}
	public String getPushContent() {
		return pushContent;
	}
	public void setPushContent(String pushContent) {
		this.pushContent = pushContent;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public Integer getUserBabyId() {
		return userBabyId;
	}
	public void setUserBabyId(Integer userBabyId) {
		this.userBabyId = userBabyId;
	}
}
