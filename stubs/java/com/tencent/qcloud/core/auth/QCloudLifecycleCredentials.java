/*
 * Stand-in for the Tencent Cloud core library's QCloudLifecycleCredentials (com.tencent.qcloud.core.auth),
 * which is not served: credentials that hold for a time.
 */
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {
    String getSecretId();

    boolean isValid();
}
