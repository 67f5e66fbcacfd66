/*
 * Stand-in for the obfuscated copy of OkHttp: a url-encoded form body (okhttp3.FormBody).
 */
package p2;

public class FormBody extends c0_2 {

    FormBody(okhttp3.FormBody body) {
        super(body);
    }

    public static class Builder {
        private final okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();

        /** Adds a field. */
        public Builder a(String name, String value) {
            builder.add(name, value);
            return this;
        }

        public FormBody b() {
            return new FormBody(builder.build());
        }
    }
}
