/*
 * Tracks whether the device is on wifi, mobile data or nothing, and tells the listener when that
 * label changes. It registers itself for connectivity broadcasts in its constructor and stays
 * registered until unregisterReceiver() is called. Every broadcast re-reads the state through
 * updateState().
 */
package org.cocos2dx.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 本地侦听网络状态
 */
public class NetworkStateMonitor extends BroadcastReceiver {
    public interface OnListener {
        void onNetworkStateChange(String newState);
    }

    String mConnectState; //可能值为：wifi, mobile, none

    NetworkInfo mWifiInfo;
    NetworkInfo mMobileInfo;
    NetworkInfo mActiveInfo;

    Context mContext;
    OnListener mListener;

    public NetworkStateMonitor(Context context, OnListener listener) {
        mConnectState = "none";
        mContext = context;
        mListener = listener;

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        updateState(context);
    }

    public void unregisterReceiver() {
        mContext.unregisterReceiver(this);
    }

    public void updateState(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mMobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        mActiveInfo = connectivityManager.getActiveNetworkInfo();
        String oldState = mConnectState;
        // Wifi takes priority when both are connected; if neither is, the previous label is kept
        // until the active-network check below.
        if (null != mWifiInfo && mWifiInfo.isConnected()) {
            mConnectState = "wifi";
        } else if (null != mMobileInfo && mMobileInfo.isConnected()) {
            mConnectState = "mobile";
        }
        // Without a connected active network the label becomes none, whatever the per-type results
        // were.
        if (null == mActiveInfo || !mActiveInfo.isConnected()) {
            mConnectState = "none";
        }
        // Only changes are reported; because the label starts as none, an initial state of none
        // produces no callback.
        if (!mConnectState.equals(oldState)) {
            mListener.onNetworkStateChange(mConnectState);
        }
    }

}
