package com.milalor.mobile.sdk;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Log levels, ordered by priority; the first five share their priorities with {@link Log}.
 */
public enum MilalorSettings$LogLevel {
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),

    WARNING(Log.WARN),
    ERROR(Log.ERROR),

    /**
     * Priority above every other level.
     */
    DISABLED(10);

    public final int priority;

    MilalorSettings$LogLevel(int priority) {
        this.priority = priority;
    }

    private static final Map<Integer, MilalorSettings$LogLevel> ENUMS_MAP;

    static {
        Map<Integer, MilalorSettings$LogLevel> map = new HashMap<>();
        for (MilalorSettings$LogLevel logLevel : values()) {
            // Priorities must stay unique: a repeated one would overwrite the earlier level, and
            // lookups would return only the last declared.
            map.put(logLevel.priority, logLevel);
        }
        ENUMS_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * Returns the level with the given priority, or {@code null} if there is none.
     */
    public static MilalorSettings$LogLevel getByPriority(int priority) {
        // Unboxed lookup; Log.ASSERT (7) and any unlisted priority return null.
        return ENUMS_MAP.get(priority);
    }
}
