/*
 * Combines route, secure-session and release contracts into one pooled connection. The caller
 * opens it for a route, may tunnel to further hosts or layer security on top, and controls reuse
 * through markReusable/unmarkReusable. It also sets an idle duration and attaches a state object,
 * which together govern how the pool may hand the connection out again.
 */
package app.connection;

import app.params.HttpParams;
import app.protocol.HttpContext;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.conn.routing.a_2;
import cz.msebera.android.httpclient.h_2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public interface ManagedConnection
  extends h_2, RoutedConnection, SecureConnection, ConnectionReleaser
{

  public abstract void layerSecure(boolean secure, HttpParams params)
    throws IOException;

  public abstract void openConnection(HttpContext context, HttpParams st)
    throws IOException;

  public abstract void openRoute(a_2 route, HttpContext context, HttpParams st)
    throws IOException;

  @Override
  public abstract a_2 getRoute();

  public abstract void tunnelTo(HttpHost next, boolean secure, HttpParams st)
    throws IOException;

  public abstract void markReusable();

  public abstract void setIdleDuration(long timeout, TimeUnit unit);

  public abstract void setState(Object state);

  public abstract void unmarkReusable();
}
