/*
 * Stand-in for the Tencent Cloud core library's QCloudCredentialProvider (com.tencent.qcloud.core.auth),
 * which is not served.
 */
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.common.QCloudClientException;

public interface QCloudCredentialProvider {
    QCloudLifecycleCredentials getCredentials() throws QCloudClientException;
}
