/*
 * Static helpers that read device facts from the Android Build constants and the connectivity
 * service; OneClickLoginManager uses the CPU ABI to skip x86 devices.
 */
package auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Class for some useful device level detection
 */

public class DeviceUtil {

    public static String getCpuAbi() {
        String abi = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, SUPPORTED_ABIS is ordered by preference, so its first entry is
            // the device's preferred ABI.
            abi = Build.SUPPORTED_ABIS[0];
        } else {
            abi = Build.CPU_ABI;
        }
        return abi;
    }

    public static String getNetworkType(Context ctx) {
        // Stays "nonenet" when the service is missing or no network is connected; any connected
        // type other than Wi-Fi is reported as "mobile".
        String networkType = "nonenet";
        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnected()) {
                int nType = ni.getType();

                if (nType == ConnectivityManager.TYPE_WIFI) {
                    networkType = "wifi";
                } else {
                    networkType = "mobile";
                }
            }
        }
        return networkType;
    }

    public static String getDeviceModel() {
        String base = Build.MODEL == null ? "NAN" : Build.MODEL;

        return base;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }
}
