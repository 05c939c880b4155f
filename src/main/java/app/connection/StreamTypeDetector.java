/*
 * Three boolean tests, each of which reads from an input stream and may throw IOException.
 */
package app.connection;

import java.io.IOException;
import java.io.InputStream;

public interface StreamTypeDetector {
    public boolean isTypeThree(InputStream in) throws IOException;
    public boolean isTypeOne(InputStream in) throws IOException;
    public boolean isTypeTwo(InputStream in) throws IOException;

}
