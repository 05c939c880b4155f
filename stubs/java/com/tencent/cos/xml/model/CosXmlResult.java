/*
 * Stand-in for the Tencent COS SDK's CosXmlResult (com.tencent.cos.xml.model), which is not served.
 */
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public String accessUrl;
}
