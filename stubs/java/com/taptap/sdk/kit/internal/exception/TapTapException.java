/*
 * Stand-in for the TapTap SDK's TapTapException (com.taptap.sdk.kit.internal.exception), which is
 * not served.
 */
package com.taptap.sdk.kit.internal.exception;

public class TapTapException extends Exception {
    public TapTapException(String message) {
        super(message);
    }
}
