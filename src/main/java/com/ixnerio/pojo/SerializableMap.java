/*
 * Wraps a List of Address objects so the list can travel as one Serializable object. The list is
 * stored and returned as given.
 */
package com.ixnerio.pojo;

import java.io.Serializable;
import java.util.List;

public class SerializableMap implements Serializable{

	private List<Address> map;
	public List<Address> getMap() {
		return map;
	}
	public void setMap(List<Address> ids) {
		this.map = ids;
	}
	
}
