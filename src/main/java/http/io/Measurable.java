/*
 * Exposes an object's length as an int through one method.
 */
package http.io;

public interface Measurable {
    int length();
}
