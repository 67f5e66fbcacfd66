/*
 * Stand-in for the obfuscated copy of OkHttp: an interceptor (okhttp3.Interceptor).
 */
package p2;

import java.io.IOException;

public interface Interceptor {

    Response intercept(Chain chain) throws IOException;

    interface Chain {
        /** The request under way. */
        Request D();

        Response proceed(Request request) throws IOException;
    }
}
