/*
 * Contract for an object that can be cancelled and reports the outcome as a boolean.
 */
package app.cancel;

public interface Cancellable {

    boolean cancel();
}
