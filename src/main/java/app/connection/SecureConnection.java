/*
 * Connection that exposes the SSL session negotiated on it.
 */
package app.connection;

import cz.msebera.android.httpclient.h_2;
import cz.msebera.android.httpclient.l_2;

import javax.net.ssl.SSLSession;

public interface SecureConnection extends h_2, l_2 {

    public abstract SSLSession getSSLSession();

}
