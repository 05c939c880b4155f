/*
 * Stand-in for the TapTap update service's TapUpdateCallback (com.taptap.services.update), which
 * is not served: called when the user declines a forced update.
 */
package com.taptap.services.update;

public interface TapUpdateCallback {
    void onCancel();
}
