/*
 * Low-level connection wrapping a plain socket. A socket is either opened toward a target, with a
 * flag saying whether it is secure, or bound to an existing socket. Security can be layered on
 * afterwards, and isSecure reports the current state.
 */
package app.connection;

import app.params.HttpParams;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.h_2;
import cz.msebera.android.httpclient.l_2;

import java.io.IOException;
import java.net.Socket;

public interface SocketConnection extends h_2, l_2 {

    public abstract void bind(Socket socket, HttpHost target) throws IOException;

    public abstract Socket getSocket();

    public abstract boolean isSecure();

    public abstract void layerSecure(boolean secure, HttpParams params) throws IOException;

    public abstract void openSocket(Socket socket, HttpHost target, boolean secure, HttpParams params) throws IOException;
}
