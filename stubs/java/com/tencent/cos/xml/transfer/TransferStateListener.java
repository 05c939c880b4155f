/*
 * Stand-in for the Tencent COS SDK's TransferStateListener (com.tencent.cos.xml.transfer), which is
 * not served.
 */
package com.tencent.cos.xml.transfer;

public interface TransferStateListener {
    void onStateChanged(TransferState state);
}
