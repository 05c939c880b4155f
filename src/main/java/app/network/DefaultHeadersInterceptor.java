/*
 * Adds default headers to each outgoing request except CONNECT. A collection stored under the
 * request parameter "http.default-headers" is used instead of the one given to the constructor.
 * With neither, the request is left unchanged.
 */
package app.network;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.HttpRequestInterceptor;

import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.util.Args;

import java.util.Collection;

public class DefaultHeadersInterceptor implements HttpRequestInterceptor {

    private final Collection<? extends Header> defaultHeaders;

    /**
     * @param defaultHeaders the collection of default headers
     */
    public DefaultHeadersInterceptor(
            final Collection<? extends Header> defaultHeaders) {
        super();
        this.defaultHeaders = defaultHeaders;
    }

    public DefaultHeadersInterceptor() {
        this(null);
    }

    @Override
    public void process(
            final HttpRequest request,
            final HttpContext context) {
        // A null request throws before anything else is read.
        Args.notNull(request, "HTTP request");
        String method = request.getRequestLine().getMethod();
        if (method.equalsIgnoreCase("CONNECT")) {
            return;
        }


        Collection<?> defHeaders = (Collection<?>) request.getParams()
                .getParameter("http.default-headers");
        if (defHeaders == null) {
            defHeaders = this.defaultHeaders;
        }
        if (defHeaders != null) {
            for (Header defHeader : (Collection<Header>) defHeaders) {
                // addHeader appends, so any header the request already has with the same name
                // stays alongside the default one.
                request.addHeader(defHeader);
            }
        }
    }

}
