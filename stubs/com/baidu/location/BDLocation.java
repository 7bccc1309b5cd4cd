/*
 * Stand-in for the Baidu location SDK (a device and a location service, not rebuilt here):
 * one fix. Without a position or an address its fields are null.
 */
package com.baidu.location;

public class BDLocation {
	private final String addrStr;
	private final String province;
	private final String city;
	private final String district;

	BDLocation(String addrStr, String province, String city, String district) {
		this.addrStr = addrStr;
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
