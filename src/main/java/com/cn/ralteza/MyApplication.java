/*
 * Sets up the app-wide delegate when the process starts, copies its preferences into a static
 * field and starts the Facebook SDK. It also keeps a static list of activities so that exit() can
 * finish them all at once. A screen is included only if it calls addActivity itself.
 */
package com.cn.ralteza;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.cn.ralteza.core.ApplicationDelegate;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化全局对象，并记录打开的页面以便一次退出
 */
public class MyApplication extends Application {
    /**
     * The same preferences that ApplicationDelegate opens.
     */
    public static SharedPreferences preferences;
    private static List<Activity> activityList = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationDelegate.getInstance().initialize(this);
        preferences = ApplicationDelegate.getInstance().getPreferences();
        FacebookSdk.sdkInitialize(this);
    }

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Finishes every activity given to addActivity.
     */
    public static void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Clearing drops the references, so finished activities are not held by the static list
        // and a second exit() finds nothing to finish.
        activityList.clear();
    }
}
