package com.obvanix.sdk.third.plugin.ThirdPluginImpl.crop;

/**
 * Holds the one CropperHandler that crops report to, from build until destroy.
 */
public class CropperManager {
    private static final CropperManager INSTANCE = new CropperManager();
    private CropperHandler handler;

    private CropperManager() {
    }

    public static CropperManager getInstance() {
        return INSTANCE;
    }

    public void build(CropperHandler handler) {
        this.handler = handler;
    }

    public void destroy() {
        handler = null;
    }
}
