/*
 * Stand-in for the obfuscated copy of OkHttp: a media type (okhttp3.MediaType).
 */
package p2;

import okhttp3.MediaType;

public class x {

    final MediaType type;

    x(MediaType type) {
        this.type = type;
    }

    /** Parses a media type such as "application/octet-stream". */
    public static x f(String type) {
        return new x(MediaType.get(type));
    }
}
