/*
 * Implements the HTTP client's HeaderElement as an immutable name, optional value and parameter
 * list that are fixed at construction. A null parameter array becomes an empty one, so every other
 * method can loop over the parameters without a null check. Lookups go by index or by
 * case-insensitive name. equals, hashCode and toString walk the same three parts in the same
 * order: name, value, then parameters.
 */
package net.fenroto;

import cz.msebera.android.httpclient.HeaderElement;
import cz.msebera.android.httpclient.NameValuePair;

import cz.msebera.android.httpclient.util.Args;
import cz.msebera.android.httpclient.util.LangUtils;

public class SimpleHeaderElement implements HeaderElement, Cloneable {
    private final String name;
    private final String value;
    private final NameValuePair[] parameters;

    /**
     * Args.notNull rejects a null name with an exception, so name is never null. The value may be
     * null. The given array is stored as it is.
     */
    public SimpleHeaderElement(String name, String value, NameValuePair[] parameters) {
        this.name = Args.notNull(name, "Name");
        this.value = value;
        if(parameters != null) {
            this.parameters = parameters;
        } else {
            this.parameters = new NameValuePair[0];
        }

    }

    /**
     * Same as the three-argument constructor with no parameters, so getParameterCount returns 0.
     */
    public SimpleHeaderElement(String name, String value) {
        this(name, value, (NameValuePair[])null);
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Returns a shallow copy of the array, so callers can reorder or replace its slots without
     * changing this element, though the pair objects themselves are shared.
     */
    public NameValuePair[] getParameters() {
        return this.parameters.clone();
    }

    public int getParameterCount() {
        return this.parameters.length;
    }

    /**
     * No range check beyond the array's own: an index outside 0..count-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public NameValuePair getParameter(int index) {
        return this.parameters[index];
    }

    /**
     * Returns the first parameter whose name matches ignoring case, or null when none does. For
     * parameters "Q" and "q", a lookup of "q" returns "Q".
     */
    public NameValuePair getParameterByName(String name) {
        Args.notNull(name, "Name");
        NameValuePair found = null;
        NameValuePair[] params = this.parameters;
        int count = params.length;

        for(int i = 0; i < count; ++i) {
            NameValuePair current = params[i];
            if(current.getName().equalsIgnoreCase(name)) {
                found = current;
                break;
            }
        }

        return found;
    }

    public boolean equals(Object object) {
        if(this == object) {
            return true;
        } else if(!(object instanceof SimpleHeaderElement)) {
            return false;
        } else {
            // Only another SimpleHeaderElement can be equal; the type check above keeps this
            // cast safe.
            SimpleHeaderElement that = (SimpleHeaderElement)object;
            return this.name.equals(that.name) && LangUtils.equals(this.value, that.value) && LangUtils.equals(this.parameters, that.parameters);
        }
    }

    /**
     * Starts from 17 and folds in name, value and each parameter in order. Elements that equals
     * treats as equal therefore hash alike, and a null value is accepted.
     */
    public int hashCode() {
        int hash = 17;
        hash = LangUtils.hashCode(hash, this.name);
        hash = LangUtils.hashCode(hash, this.value);
        NameValuePair[] params = this.parameters;
        int count = params.length;

        for(int i = 0; i < count; ++i) {
            NameValuePair parameter = params[i];
            hash = LangUtils.hashCode(hash, parameter);
        }

        return hash;
    }

    /**
     * Builds name, then "=value" only when value is non-null, then "; " plus each parameter's own
     * text. Name "a", value "b" and two parameters give "a=b; p1; p2". A null value gives "a; p1;
     * p2".
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(this.name);
        if(this.value != null) {
            buffer.append("=");
            buffer.append(this.value);
        }

        NameValuePair[] params = this.parameters;
        int count = params.length;

        for(int i = 0; i < count; ++i) {
            NameValuePair parameter = params[i];
            buffer.append("; ");
            buffer.append(parameter);
        }

        return buffer.toString();
    }

    /**
     * Shallow copy: the clone shares the same name, value and parameter array.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
