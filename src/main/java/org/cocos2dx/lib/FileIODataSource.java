/*
 * Serves Media3 reads from the engine's native file layer through a handle returned by nativeOpen.
 * open() starts at the requested position and works out how many bytes remain; read() caps each
 * native read by that count and counts it down; close() releases the handle. The
 * transferInitializing, transferStarted, bytesTransferred and transferEnded calls keep
 * BaseDataSource listeners in step with that cycle.
 */
package org.cocos2dx.lib;

import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Media3 DataSource that reads through the native Cocos2dx FileIO layer.
 */
@UnstableApi
class FileIODataSource extends BaseDataSource {

    /**
     * 0 means no native file is open; close() releases only a non-zero handle.
     */
    private long nativeHandle = 0;
    private Uri uri;
    /**
     * C.LENGTH_UNSET when the size is unknown; reads then continue until the native layer returns
     * no data.
     */
    private long remainingBytes = C.LENGTH_UNSET;
    private boolean opened = false;

    protected FileIODataSource() {
        super(/* isNetwork= */ false);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        transferInitializing(dataSpec);

        uri = dataSpec.uri;
        String fullPath = uri.toString();
        long offset = dataSpec.position;
        long length = dataSpec.length;

        // The offset is applied natively, so later reads begin at dataSpec.position.
        nativeHandle = nativeOpen(fullPath, offset);
        if (nativeHandle == 0) {
            throw new IOException("Failed to open FileIO for uri: " + fullPath);
        }

        long totalSize = nativeGetSize(nativeHandle);

        // A requested length takes priority; otherwise the size is the file size minus the offset,
        // clamped at 0. For example, size 1000 at position 400 leaves 600, and position 1200
        // leaves 0.
        if (length != C.LENGTH_UNSET) {
            remainingBytes = length;
        } else if (totalSize >= 0) {
            remainingBytes = totalSize - offset;
            if (remainingBytes < 0) remainingBytes = 0;
        } else {
            remainingBytes = C.LENGTH_UNSET;
        }

        opened = true;
        transferStarted(dataSpec);
        return remainingBytes;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) {
        // A zero-length request returns 0 before any end-of-input check, as the DataSource
        // contract requires.
        if (readLength == 0) {
            return 0;
        }
        if (remainingBytes == 0) {
            return C.RESULT_END_OF_INPUT;
        }

        // The cast cannot overflow because the minimum never exceeds readLength; for example, 600
        // remaining and a 4096-byte request read 600.
        int toRead = (remainingBytes == C.LENGTH_UNSET)
                ? readLength
                : (int) Math.min(remainingBytes, readLength);

        int bytesRead = nativeRead(nativeHandle, buffer, offset, toRead);
        if (bytesRead <= 0) {
            // Zeroing the count makes later reads return end of input without calling native code
            // again.
            remainingBytes = 0;
            return C.RESULT_END_OF_INPUT;
        }

        if (remainingBytes != C.LENGTH_UNSET) {
            remainingBytes -= bytesRead;
        }

        bytesTransferred(bytesRead);
        return bytesRead;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return super.getResponseHeaders();
    }

    @Override
    @Nullable
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() {
        if (nativeHandle != 0) {
            nativeClose(nativeHandle);
            nativeHandle = 0;
        }
        // transferEnded() is paired only with a successful open, so closing after a failed open
        // does not end a transfer that never started.
        if (opened) {
            opened = false;
            transferEnded();
        }
        uri = null;
    }

    private static native long nativeOpen(String path, long offset);
    private static native int nativeRead(long handle, byte[] buffer, int offset, int length);
    private static native long nativeGetSize(long handle);
    private static native void nativeClose(long handle);
}
