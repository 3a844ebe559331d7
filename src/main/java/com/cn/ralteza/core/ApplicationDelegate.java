/*
 * Holds process-wide shared state in one eagerly created object: the application context and its
 * private SharedPreferences, the last known position and coordinates, app name and version
 * strings, a main Activity reference and a location flag. initialize must run before
 * getDatabaseHelper, because the helper is built lazily from the stored context and its files
 * directory. The other getters return whatever a setter last stored, or null or false before that.
 */
package com.cn.ralteza.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cn.ralteza.utils.Constants;

/**
 * 全局对象引用
 */
public class ApplicationDelegate {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking of its
     * own.
     */
    private static ApplicationDelegate instance = new ApplicationDelegate();
    /**
     * Null until initialize runs; getDatabaseHelper reads it to build the helper.
     */
    private Context mContext;
    private SharedPreferences preferences;
    private String currentPosition;
    private Double currentLatitude;
    private Double currentLongitude;

    private DatabaseHelper databaseHelper;

    /**
     * Becomes true only inside initialize, and no method here sets it back to false.
     */
    private boolean initialized;
    private Activity mainActivity;

    private String appName;
    private String versionName;
    private String versionCode;

    private boolean locationEnabled;

    /**
     * Private so that getInstance is the only way to reach the shared object.
     */
    private ApplicationDelegate()
    {

    }

    public static final String LATEST_POSITION = "latestPosition";
    public static final String LATEST_POSITION_TIME = "latestPositionTime";

    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    public static ApplicationDelegate getInstance()
    {
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public DatabaseHelper getDatabaseHelper() {
        // Builds the helper on the first call and reuses it afterwards; a helper stored earlier
        // through setDatabaseHelper is returned as is.
        if(this.databaseHelper == null)
        {
            this.databaseHelper = new DatabaseHelper(this.mContext, this.mContext.getFilesDir().getAbsolutePath() + "/");
        }
        return databaseHelper;
    }

    public void setDatabaseHelper(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public String getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(String currentPosition) {
        this.currentPosition = currentPosition;
    }

    public Double getCurrentLatitude() {
        return currentLatitude;
    }

    public void setCurrentLatitude(Double currentLatitude) {
        this.currentLatitude = currentLatitude;
    }

    public Double getCurrentLongitude() {
        return currentLongitude;
    }

    public void setCurrentLongitude(Double currentLongitude) {
        this.currentLongitude = currentLongitude;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Call once at startup, before getDatabaseHelper().
     */
    public void initialize(Context appContext) {
        this.mContext = appContext;
        // Opens the preferences file named by Constants.APP_IDENTIFIER in private mode, replacing
        // any preferences given earlier through setPreferences.
        this.preferences = mContext.getSharedPreferences(Constants.APP_IDENTIFIER, Context.MODE_PRIVATE);
        this.initialized = true;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }
}
