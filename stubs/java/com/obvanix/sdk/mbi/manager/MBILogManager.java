// Stand-in for the SDK's analytics event log (com.obvanix.sdk.mbi, not served): writes each event
// to the log instead of sending it to an analytics server.
package com.obvanix.sdk.mbi.manager;

import android.content.Context;
import android.util.Log;

public class MBILogManager {

    public static void printGameEventLog(Context context, String eventId, String remark) {
        Log.d("MBILog", "event " + eventId + " remark " + remark);
    }
}
