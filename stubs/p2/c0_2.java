/*
 * Stand-in for the obfuscated copy of OkHttp the SDK was built against: a request body. Every p2
 * class delegates to the real OkHttp (okhttp3).
 */
package p2;

import java.io.File;

import okhttp3.RequestBody;

public class c0_2 {

    final RequestBody body;

    c0_2(RequestBody body) {
        this.body = body;
    }

    public static c0_2 create(x type, File file) {
        return new c0_2(RequestBody.create(file, type.type));
    }
}
