/*
 * Stand-in for the obfuscated copy of OkHttp: a request (okhttp3.Request).
 */
package p2;

public class Request {

    final okhttp3.Request request;

    Request(okhttp3.Request request) {
        this.request = request;
    }

    /** The request's URL. */
    public String j() {
        return request.url().toString();
    }

    public static class Builder {
        private final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        /** Sets the URL. */
        public Builder n(String url) {
            builder.url(url);
            return this;
        }

        /** Makes it a POST of this body. */
        public Builder h(c0_2 body) {
            builder.post(body.body);
            return this;
        }

        public Request b() {
            return new Request(builder.build());
        }
    }
}
