/*
 * Stand-in for the Tencent COS SDK's CosXmlClientException (com.tencent.cos.xml.exception), which
 * is not served.
 */
package com.tencent.cos.xml.exception;

import com.tencent.qcloud.core.common.QCloudClientException;

public class CosXmlClientException extends QCloudClientException {
    public CosXmlClientException(String message) {
        super(message);
    }
}
