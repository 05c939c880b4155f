/*
 * Contract for handing a connection back for reuse or aborting it.
 */
package app.connection;

import java.io.IOException;

public interface ConnectionReleaser {

    public abstract void releaseConnection();

    public abstract void abortConnection() throws IOException;
}
