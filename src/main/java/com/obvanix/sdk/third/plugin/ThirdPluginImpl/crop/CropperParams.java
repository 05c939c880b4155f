package com.obvanix.sdk.third.plugin.ThirdPluginImpl.crop;

/**
 * The crop's aspect ratio, aspectX : aspectY.
 */
public class CropperParams {
    public final int aspectX;
    public final int aspectY;

    public CropperParams(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }
}
