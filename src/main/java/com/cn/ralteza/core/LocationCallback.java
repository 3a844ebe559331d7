/*
 * Receives the result of a location request: a success flag, a place name and the coordinates.
 */
package com.cn.ralteza.core;

/**
 * 声明定位接口
 */
public interface LocationCallback {
    public void locateComplete(boolean rt, String locationName, double latitude, double longitude);
}
