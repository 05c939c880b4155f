// Stand-in for the QR code reader plugin (a device camera function, not here): the text the
// camera would read is handed in through scan(); callQrcodeReader hands it over once, and reports
// a cancelled scan when nothing was scanned.
package com.obvanix.plugin.qrcode;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.interfaces.QrcodeCallback;

public class QrcodeAccessImpl {
    private static String scannedText;

    /** What the camera reads at the next scan. */
    public static void scan(String text) {
        scannedText = text;
    }

    public static void callQrcodeReader(Activity activity, QrcodeCallback callback) {
        String text = scannedText;
        scannedText = null;
        if (text == null) {
            callback.onCancel("scan cancelled", -2);
        } else {
            callback.onSuccess(text, 0);
        }
    }
}
