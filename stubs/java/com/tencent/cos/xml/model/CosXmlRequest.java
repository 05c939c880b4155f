/*
 * Stand-in for the Tencent COS SDK's CosXmlRequest (com.tencent.cos.xml.model), which is not
 * served: a request on one object of a bucket, with its headers.
 */
package com.tencent.cos.xml.model;

import java.util.HashMap;
import java.util.Map;

public abstract class CosXmlRequest {
    protected final String bucket;
    protected final String cosPath;
    protected final Map<String, String> headers = new HashMap<>();

    protected CosXmlRequest(String bucket, String cosPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
    }

    public String getBucket() {
        return bucket;
    }

    public String getCosPath() {
        return cosPath;
    }

    public void setRequestHeaders(String key, String value) {
        headers.put(key, value);
    }
}
