/*
 * Pending request for a pooled connection: the caller blocks with a timeout, or aborts the
 * request.
 */
package app.connection;

import cz.msebera.android.httpclient.conn.ConnectionPoolTimeoutException;

import java.util.concurrent.TimeUnit;

public interface ConnectionRequest {

    public abstract ManagedConnection getConnection(long timeout, TimeUnit timeUnit) throws ConnectionPoolTimeoutException, InterruptedException;

    public abstract void abortRequest();
}
