package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption: the settings that
 * {@link LocationClient} reads.
 */
public class LocationClientOption {

	static final int NETWORK_FIRST = 2;

	boolean openGps;
	String coorType;
	int priority;
	String addrType;
	String prodName;
	int scanSpan;

	/** Whether the GPS provider is asked as well as the network one. */
	public void setOpenGps(boolean open) {
		openGps = open;
	}

	/** Kept only: the coordinates are handed on as the device gives them. */
	public void setCoorType(String type) {
		coorType = type;
	}

	/** 1: GPS first, 2: network first. */
	public void setPriority(int p) {
		priority = p;
	}

	/** "all" asks for the city and address (Android's Geocoder) along with the point. */
	public void setAddrType(String type) {
		// LocationClient never reads this, so no address arrives, unlike the real SDK.
		addrType = type;
	}

	public void setProdName(String name) {
		prodName = name;
	}

	/** At 1000 ms or more the client also passes on updates, at most one per span. */
	public void setScanSpan(int millis) {
		scanSpan = millis;
	}
}
