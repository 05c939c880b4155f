/*
 * Runs the delayed work that addPush enqueues: it reads the title, message and data stored under
 * PushLocal's keys and passes them to notifyPush. A false result, including the foreground case,
 * is reported as failure, so WorkManager does not retry it.
 */
package kr.ixralio.epic7;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class PushLocalWorker extends Worker {
    private static final String TAG = "PushLocalWorker";

    public PushLocalWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data inputData = getInputData();

        String title = inputData.getString(PushLocal.NOTIFICATION_TITLE_KEY);
        String msg = inputData.getString(PushLocal.NOTIFICATION_MSG_KEY);
        String data = inputData.getString(PushLocal.NOTIFICATION_DATA_KEY);

        boolean result = PushLocal.notifyPush(getApplicationContext(), title, msg, data);

        if( result == false )
        	return Result.failure();
        
       return Result.success();
    }
}
