package com.tencent.map.geolocation;

/**
 * Stand-in for the location SDK's request settings; it only keeps the values it is given.
 */
public class TencentLocationRequest {

	private long interval;
	private int requestLevel;

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public TencentLocationRequest setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public TencentLocationRequest setRequestLevel(int requestLevel) {
		this.requestLevel = requestLevel;
		return this;
	}
}
