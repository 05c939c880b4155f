/*
 * Six plain constants with no fields, told apart only by name and ordinal.
 */
package com.milalor.mobile.sdk;

public enum MilalorSettings$MilalorQueryMaxCount {
        MOTION,
        KEYS,
        ACCELEROMETER,
        OTHER_SENSORS,
        RESOLUTION,
        LIFECYCLE
    }
