/*
 * Contract for creating socket connections, opening them toward a target host from an optional
 * local address, and later upgrading an already open connection. The last two steps take a context
 * and parameters.
 */
package app.connection;

import app.params.HttpParams;
import app.protocol.HttpContext;
import cz.msebera.android.httpclient.HttpHost;

import java.io.IOException;
import java.net.InetAddress;

public interface ConnectionOperator {

    public abstract SocketConnection createConnection();

    public abstract void openConnection(SocketConnection connection, HttpHost target, InetAddress local, HttpContext context, HttpParams params) throws IOException;

    public abstract void upgradeConnection(SocketConnection connection, HttpHost target, HttpContext context, HttpParams params) throws IOException;
}
