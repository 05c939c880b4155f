package com.obvanix.pd.config;

/**
 * SDK-wide settings; defaultValue is what an unset text setting reads as.
 */
public class SdkConfig {
    public static String defaultValue = "";
}
