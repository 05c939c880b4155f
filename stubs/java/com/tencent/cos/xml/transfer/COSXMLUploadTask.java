/*
 * Stand-in for the Tencent COS SDK's COSXMLUploadTask (com.tencent.cos.xml.transfer), which is not
 * served. The upload starts on the main thread's next turn, so the listeners the caller sets right
 * after creating the task hear it: state, progress, then success with the access URL, or failure.
 */
package com.tencent.cos.xml.transfer;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;

public class COSXMLUploadTask {
    private CosXmlProgressListener progressListener;
    private CosXmlResultListener resultListener;
    private TransferStateListener stateListener;

    COSXMLUploadTask(final CosXmlService service, final PutObjectRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                state(TransferState.IN_PROGRESS);
                try {
                    COSXMLUploadTaskResult result = new COSXMLUploadTaskResult();
                    result.accessUrl = service.putObject(request);
                    long size = new java.io.File(java.net.URI.create(result.accessUrl)).length();
                    if (progressListener != null) {
                        progressListener.onProgress(size, size);
                    }
                    state(TransferState.COMPLETED);
                    if (resultListener != null) {
                        resultListener.onSuccess(request, result);
                    }
                } catch (CosXmlClientException e) {
                    state(TransferState.FAILED);
                    if (resultListener != null) {
                        resultListener.onFail(request, e, null);
                    }
                }
            }
        });
    }

    private void state(TransferState state) {
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        this.progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        this.resultListener = listener;
    }

    public void setTransferStateListener(TransferStateListener listener) {
        this.stateListener = listener;
    }

    public static class COSXMLUploadTaskResult extends CosXmlResult {
    }
}
