/*
 * Stand-in for the Aliyun phone-number SDK's reporter (com.mobile.auth.gatewayauth), which is not
 * served: only the switch for the SDK's debug log.
 */
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    boolean loggerEnable;

    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }
}
