/*
 * Reading side of an HTTP session buffer: lines into a CharArrayBuffer, bytes, timed data checks
 * and transport metrics.
 */
package http.io;

import cz.msebera.android.httpclient.io.HttpTransportMetrics;
import cz.msebera.android.httpclient.util.CharArrayBuffer;

import java.io.IOException;

public interface SessionInput {
    int readLine(CharArrayBuffer buffer) throws IOException;

    int read() throws IOException;

    int read(byte[] buffer, int offset, int length) throws IOException;

    boolean isDataAvailable(int timeout) throws IOException;

    HttpTransportMetrics getMetrics();
}
