/*
 * Maps each flavor to a fixed integer code and back, building an unmodifiable lookup table once,
 * when the enum class initializes.
 */
package com.milalor.mobile.sdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum MilalorSettings$MilalorFlavor {
        AUTHENTIC(0),
        UNAUTHENTIC(1),
        PRODUCTION(2),
        DEVELOPMENT(3);

        public final int value;

        MilalorSettings$MilalorFlavor(int value) {
            this.value = value;
        }

        private static final Map<Integer, MilalorSettings$MilalorFlavor> ENUMS_MAP;

        static {
            Map<Integer, MilalorSettings$MilalorFlavor> map = new HashMap<>();
            for (MilalorSettings$MilalorFlavor milalorFlavor : values()) {
                // The codes 0 to 3 are distinct, so no entry overwrites another.
                map.put(milalorFlavor.value, milalorFlavor);
            }
            ENUMS_MAP = Collections.unmodifiableMap(map);
        }

        /**
         * Returns the flavor with the given value, or {@code null} if there is none.
         */
        public static MilalorSettings$MilalorFlavor valueOf(int value) {
            // A code outside 0 to 3, such as 4 or -1, returns null rather than throwing.
            return ENUMS_MAP.get(value);
        }
    }
