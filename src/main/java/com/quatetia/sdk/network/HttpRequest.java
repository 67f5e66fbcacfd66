package com.quatetia.sdk.network;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import quatetia.ApiClient;
import quatetia.HttpCallback;
import quatetia.SdkLog;
import quatetia.ReportParams;

/**
 * One call to the SDK server. start() runs it on a background thread through ApiClient.request;
 * the callback is told on that thread, so callers post to the main thread themselves.
 */
public class HttpRequest {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final AtomicInteger RUNNING = new AtomicInteger();

    private final String url;
    private final Map<String, ?> params;
    private String tag = "";
    private HttpCallback callback;

    public HttpRequest(String url, Map<String, ?> params) {
        this.url = url;
        this.params = params == null ? new HashMap<String, Object>() : params;
    }

    public void setCallback(HttpCallback callback) {
        this.callback = callback;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /**
     * True while no request is in flight; the start command waits on it between calls.
     */
    public static boolean isIdle() {
        return RUNNING.get() == 0;
    }

    public void start() {
        RUNNING.incrementAndGet();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    execute();
                } finally {
                    RUNNING.decrementAndGet();
                }
            }
        });
    }

    private void execute() {
        if (callback != null) {
            callback.onRequestStart(this);
        }
        String body = ApiClient.getInstance().request(url, buildJson(params, tag));
        JSONObject response;
        try {
            response = new JSONObject(body);
        } catch (Exception e) {
            SdkLog.log("request " + url + " failed: " + body);
            if (callback != null) {
                callback.onRequestError(this, new Exception(body == null ? "empty response" : body, e));
            }
            return;
        }
        if (callback != null) {
            callback.onRequestSuccess(this, response);
        }
    }

    /**
     * The payload of every request: the device parameters, the session values DataManager keeps
     * in ReportParams, the request's own parameters and the action that names the call.
     */
    public static String buildJson(Map<String, ?> params, String action) {
        JSONObject json = new JSONObject(ReportParams.getDeviceParams());
        try {
            json.put("accountId", ReportParams.accountId);
            json.put("token", ReportParams.token);
            json.put("roleId", ReportParams.roleId);
            json.put("roleName", ReportParams.roleName);
            json.put("serverId", ReportParams.serverId);
            json.put("serverName", ReportParams.serverName);
            json.put("appId", ReportParams.afCampaign);
            json.put("action", action);
            if (params != null) {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
