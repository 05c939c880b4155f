/*
 * Contract for a connection pool. Callers request a connection for a route and state, release it
 * with a validity duration, and finally shut the manager down.
 */
package app.connection;

import app.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.conn.routing.a_2;

import java.util.concurrent.TimeUnit;

public interface ConnectionManager {

    public abstract ConnectionRequest requestConnection(a_2 route, Object state);

    public abstract void releaseConnection(ManagedConnection connection, long validDuration, TimeUnit timeUnit);

    public abstract SchemeRegistry getSchemeRegistry();

    public abstract void shutdown();
}
