/*
 * Tells through one boolean method whether an object is ready.
 */
package http.io;

public interface Ready {
    boolean isReady();
}
