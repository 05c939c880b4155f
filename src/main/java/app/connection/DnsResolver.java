/*
 * Contract that resolves a host name into an array of addresses.
 */
package app.connection;

import java.net.InetAddress;
import java.net.UnknownHostException;

public interface DnsResolver {

    public abstract InetAddress[] resolve(String host) throws UnknownHostException;
}
