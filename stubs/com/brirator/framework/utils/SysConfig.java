/*
 * Stand-in for the framework host's settings (com.brirator.framework, not in this repository).
 * The host loads them from a properties file; the plug-ins read keys such as Mi_appId.
 */
package com.brirator.framework.utils;

import com.brirator.framework.LySdk;

import java.util.Properties;

public class SysConfig {
    private static Properties sProperties = new Properties();

    /** Host call: the settings read from the game's settings file. */
    public static void load(Properties properties) {
        sProperties = properties;
    }

    /** The value of key, or null when it is not set. */
    public static String getProperty(String key) {
        return sProperties.getProperty(key);
    }

    public static int getPropertyInt(String key, int defaultValue) {
        String value = getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Setting "debug": true or 1. */
    public static boolean isDebug() {
        return "true".equalsIgnoreCase(getProperty("debug")) || getPropertyInt("debug", 0) == 1;
    }

    /** Setting "channelId". */
    public static String getChannelId() {
        return getProperty("channelId");
    }

    /** The targetSdkVersion of the game's manifest. */
    public static int getTargetSdkVersion() {
        return LySdk.getInstance().getApplication().getApplicationInfo().targetSdkVersion;
    }
}
