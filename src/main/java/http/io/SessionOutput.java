/*
 * Writing side of an HTTP session buffer: lines from a CharArrayBuffer, strings and bytes, with
 * flushing and transport metrics.
 */
package http.io;

import cz.msebera.android.httpclient.io.HttpTransportMetrics;
import cz.msebera.android.httpclient.util.CharArrayBuffer;

import java.io.IOException;

public interface SessionOutput {
    void writeLine(CharArrayBuffer buffer) throws IOException;

    void writeString(String text) throws IOException;

    void write(byte[] buffer, int offset, int length) throws IOException;

    void write(int value) throws IOException;

    void flush() throws IOException;

    HttpTransportMetrics getMetrics();
}
