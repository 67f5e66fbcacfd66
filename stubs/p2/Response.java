/*
 * Stand-in for the obfuscated copy of OkHttp: a response (okhttp3.Response).
 */
package p2;

import okhttp3.ResponseBody;

public class Response {

    final okhttp3.Response response;

    Response(okhttp3.Response response) {
        this.response = response;
    }

    /** The HTTP status code. */
    public int m() {
        return response.code();
    }

    /** The body. */
    public ResponseBody d() {
        return response.body();
    }
}
