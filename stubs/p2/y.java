/*
 * Stand-in for the obfuscated copy of OkHttp: a multipart body (okhttp3.MultipartBody).
 */
package p2;

import okhttp3.MultipartBody;

public class y extends c0_2 {

    /** multipart/form-data */
    public static final x k = new x(MultipartBody.FORM);

    y(MultipartBody body) {
        super(body);
    }

    public static class a_2 {
        private final MultipartBody.Builder builder = new MultipartBody.Builder();

        /** Sets the multipart type. */
        public a_2 e(x type) {
            builder.setType(type.type);
            return this;
        }

        /** Adds a file part. */
        public a_2 b(String name, String filename, c0_2 body) {
            builder.addFormDataPart(name, filename, body.body);
            return this;
        }

        /** Adds a text part. */
        public a_2 a(String name, String value) {
            builder.addFormDataPart(name, value);
            return this;
        }

        public y d() {
            return new y(builder.build());
        }
    }
}
