/*
 * Stand-in for the Tencent COS SDK's CosXmlServiceException (com.tencent.cos.xml.exception), which
 * is not served: a failure on the storage side.
 */
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}
