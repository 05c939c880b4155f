package com.obvanix.utils.device;

/**
 * app.device.DeviceUtils under the name the com.obvanix.pd.account requests import.
 */
public class DeviceUtils extends app.device.DeviceUtils {
}
