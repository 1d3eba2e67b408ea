package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one fix from the device's LocationManager, as
 * {@link LocationClient} builds it.
 */
public class BDLocation {

	public static final int TypeGpsLocation = 61;

	public static final int TypeNetWorkLocation = 161;

	int locType;
	double latitude;
	double longitude;
	float speed;
	int satelliteNumber;
	/**
	 * Never set in this stub, unlike the real SDK when addresses are requested.
	 */
	String city;
	String addrStr = "";

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getSpeed() {
		return speed;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
