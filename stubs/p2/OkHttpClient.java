/*
 * Stand-in for the obfuscated copy of OkHttp: the client (okhttp3.OkHttpClient).
 */
package p2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class OkHttpClient {

    private final okhttp3.OkHttpClient client;

    OkHttpClient(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    public Call newCall(Request request) {
        return new Call(client.newCall(request.request));
    }

    public static class Call {
        private final okhttp3.Call call;

        Call(okhttp3.Call call) {
            this.call = call;
        }

        public Response execute() throws IOException {
            return new Response(call.execute());
        }
    }

    public static class Builder {
        private final okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();

        /** Connect timeout. */
        public Builder d(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** Read timeout. */
        public Builder U(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** Write timeout. */
        public Builder L(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        /** Adds an application interceptor. */
        public Builder a(final Interceptor interceptor) {
            builder.addInterceptor(chain -> interceptor.intercept(new Interceptor.Chain() {
                @Override
                public Request D() {
                    return new Request(chain.request());
                }

                @Override
                public Response proceed(Request request) throws IOException {
                    return new Response(chain.proceed(request.request));
                }
            }).response);
            return this;
        }

        public OkHttpClient b() {
            return new OkHttpClient(builder.build());
        }
    }
}
