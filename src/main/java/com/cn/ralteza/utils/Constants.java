/*
 * Holds the preference file and key names shared across the app: the flag that marks a first
 * launch, and the mode selection key with its three values.
 */
package com.cn.ralteza.utils;

/**
 * 全局常量：偏好设置的文件名与键值
 */
public class Constants {
    /**
     * Names the SharedPreferences file and, with ".db", the database.
     */
    public static final String APP_IDENTIFIER = "com.cn.ralteza";

    public static final String PREFERENCES_FIRST_LAUNCHING = "first_launching";

    public static final String PREFERENCE_MODE_SELECT = "mode_select";
    public static final String PREFERENCE_MODE_BEGINNER = "beginner";
    public static final String PREFERENCE_MODE_INTERMEDIATE = "intermediate";
    public static final String PREFERENCE_MODE_ADVANCED = "advanced";
}
