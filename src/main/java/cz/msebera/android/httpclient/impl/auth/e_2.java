/*
 * An OutputStream that feeds each written byte into the given MessageDigest. On the first close it
 * computes and keeps the digest, which l() returns (null before close). Writes after close throw
 * IOException, and repeated closes do nothing.
 */
package cz.msebera.android.httpclient.impl.auth;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;

class e_2
extends OutputStream {
    private final MessageDigest a;
    private byte[] c;
    private boolean b;

    e_2(MessageDigest messageDigest) {
        this.a = messageDigest;
        // reset discards any earlier input, so only bytes written to this stream affect the
        // digest.
        this.a.reset();
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        if (this.b) {
            throw new IOException("Stream has been already closed");
        }
        this.a.update(buffer, offset, length);
    }

    @Override
    public void write(int value) throws IOException {
        if (this.b) {
            throw new IOException("Stream has been already closed");
        }
        this.a.update((byte)value);
    }

    @Override
    public void close() throws IOException {
        if (this.b) {
            return;
        }
        this.b = true;
        this.c = this.a.digest();
        super.close();
    }

    public byte[] l() {
        return this.c;
    }
}
