/*
 * Contract for resolving a string key to an untyped object value.
 */
package app.config;

public interface Lookup {

    public abstract Object lookup(java.lang.String str);
}
