/*
 * Stand-in for the Tencent COS SDK's CosXmlProgressListener (com.tencent.cos.xml.listener), which
 * is not served.
 */
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
