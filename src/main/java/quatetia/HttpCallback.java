package quatetia;

import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONObject;

/**
 * Result of an HttpRequest. Every method runs on the request's background thread.
 */
public interface HttpCallback {

    void onRequestStart(HttpRequest request);

    void onRequestSuccess(HttpRequest request, JSONObject response);

    void onRequestError(HttpRequest request, Exception e);
}
