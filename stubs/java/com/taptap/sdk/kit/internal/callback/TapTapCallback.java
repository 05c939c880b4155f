/*
 * Stand-in for the TapTap SDK's TapTapCallback (com.taptap.sdk.kit.internal.callback), which is
 * not served.
 */
package com.taptap.sdk.kit.internal.callback;

import com.taptap.sdk.kit.internal.exception.TapTapException;

public interface TapTapCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onFail(TapTapException exception);
}
