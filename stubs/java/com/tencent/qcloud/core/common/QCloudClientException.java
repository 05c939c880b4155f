/*
 * Stand-in for the Tencent Cloud core library's QCloudClientException (com.tencent.qcloud.core.common),
 * which is not served: a failure on the client side.
 */
package com.tencent.qcloud.core.common;

public class QCloudClientException extends Exception {
    public QCloudClientException(String message) {
        super(message);
    }
}
