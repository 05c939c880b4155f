package com.obvanix.pd.qrcode;

/**
 * Listener of a QR login's outcome. PdQrcode keeps a field of this type but reports through
 * PDReflectResult, so no member is called.
 */
public interface PDQrcodeLoginCallback {
}
