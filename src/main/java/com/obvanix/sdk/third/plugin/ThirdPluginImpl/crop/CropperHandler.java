package com.obvanix.sdk.third.plugin.ThirdPluginImpl.crop;

import android.app.Activity;
import android.net.Uri;

/**
 * What the cropper needs from its user: the activity to work in, the crop ratio, and where the
 * outcome goes (the cropped image, a failure with its reason, or a cancel).
 */
public interface CropperHandler {
    Activity getActivity();

    CropperParams getParameters();

    void onCropped(Uri uri);

    void onCropFailed(String message);

    void onCropCancel();
}
