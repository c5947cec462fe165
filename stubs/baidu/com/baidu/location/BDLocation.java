/*
 * Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation): its type (61 GPS,
 * 161 network), coordinates x (c()) and y (b()) and address (h()).
 */
package com.baidu.location;

public class BDLocation {

    private final int locType;
    private final double x;
    private final double y;
    private final String address;

    public BDLocation(int locType, double x, double y, String address) {
        this.locType = locType;
        this.x = x;
        this.y = y;
        this.address = address;
    }

    public int getLocType() {
        return locType;
    }

    public double c() {
        return x;
    }

    public double b() {
        return y;
    }

    public String h() {
        return address;
    }
}
