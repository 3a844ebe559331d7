/*
 * A plain holder for one stored location: an id, a latitude, a longitude and its creation time.
 * Only latitude and longitude can be read back through this class.
 */
package com.cn.ralteza.core;

import java.util.Date;

/**
 * 一条定位历史纪录
 */
public class LocationItem {
    private int itemId;
    private double latitude;
    private double longitude;
    private Date creationTime;

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }
}
