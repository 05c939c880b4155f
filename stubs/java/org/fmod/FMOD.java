/*
 * Stand-in for the FMOD audio library's Java part (org.fmod.FMOD), which is not served here. The
 * library keeps the application context for its native side; the stand-in does the same.
 */
package org.fmod;

import android.content.Context;

public class FMOD {
    private static Context gContext;

    public static void init(Context context) {
        gContext = context.getApplicationContext();
    }
}
