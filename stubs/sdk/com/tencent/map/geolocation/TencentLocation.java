package com.tencent.map.geolocation;

/**
 * Stand-in for the location SDK's fix. The stand-in manager never has a fix, so nothing
 * implements this here.
 */
public interface TencentLocation {

	int ERROR_OK = 0;

	String getCity();

	String getProvince();

	double getLatitude();

	double getLongitude();
}
