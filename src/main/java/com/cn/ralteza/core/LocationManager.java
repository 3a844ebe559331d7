/*
 * Abstracts starting a location lookup that reports through a LocationCallback, and stopping it.
 */
package com.cn.ralteza.core;

import android.content.Context;

/**
 * 定位管理接口，抽象定位逻辑
 */
public interface LocationManager {
    public void locate(Context appContext, LocationCallback locationCallback);
    public void stopLocate();
}
