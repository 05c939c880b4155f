/*
 * Connection that can report the route it was opened for.
 */
package app.connection;

import cz.msebera.android.httpclient.conn.routing.a_2;

public interface RoutedConnection extends cz.msebera.android.httpclient.l_2 {

    public abstract a_2 getRoute();
}
