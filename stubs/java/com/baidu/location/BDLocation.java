// Stand-in for Baidu location's BDLocation, written for this project: one located position as
// LocationClient's stand-in reports it.
package com.baidu.location;

public class BDLocation {

    /** A fix from the network (Baidu's TypeNetWorkLocation). */
    public static final int TypeNetWorkLocation = 161;

    private int locType;
    private double latitude;
    private double longitude;
    private String city;
    private String cityCode;
    private String addrStr;

    BDLocation(int locType, double latitude, double longitude, String city, String cityCode, String addrStr) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.cityCode = cityCode;
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
