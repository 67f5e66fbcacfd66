/*
 * Process-wide HTTP helper holding one OkHttpClient with 60-second connect, read and write
 * timeouts and an interceptor that logs each response's URL and elapsed time. request() posts a
 * Base64-encoded payload as a single form field and returns the Base64-decoded reply body as a
 * string.
 */
package quatetia;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApiClient {
    /**
     * volatile together with the double-checked lock in getInstance makes sure at most one client
     * is built and that other threads see it fully constructed.
     */
    private static volatile ApiClient instance;

    public OkHttpClient getClient() {
        return client;
    }

    private OkHttpClient  client;
    private ApiClient(){
        client = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @NonNull
                    @Override
                    public Response intercept(@NonNull Chain chain) throws IOException {
                        // The time covers the rest of the chain and the network call, not body
                        // reading. For example, a 1,234,500,000 ns difference divided by 1e6 logs
                        // as 1234.5ms.
                        long startTime = System.nanoTime();
                        Request request = chain.request();
                        Response response = chain.proceed(request);
                        long endTime = System.nanoTime();
                        SdkLog.log(String.format(Locale.CHINA,"Received response for %s in %.1fms%n",
                                request.url(), (endTime - startTime) / 1e6));
                        return response;
                    }
                })
                .build();
    }
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Returns 1 to 16 characters: nextInt(16) gives 0–15, and one is added. Each character is
     * drawn uniformly from the 62 letters and digits, using a new Random per call.
     */
    public static String randomString() {
        Random random = new Random();
        int length = random.nextInt(16) + 1;
        String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            int index = random.nextInt(chars.length());
            char randomChar = chars.charAt(index);
            sb.append(randomChar);
        }
        return sb.toString();
    }
    /**
     * Returns the decoded body, or null when res.body() is null. On an exception it returns the
     * exception's message, which may itself be null, unless the body was already read.
     */
    public String request(String url,String data){
        String responseBody=null;
        try{
            // The payload is sent Base64-encoded under a random form field name
            FormBody formBody = new FormBody.Builder()
                    .add(randomString(), Base64.encodeToString(data.getBytes(),Base64.DEFAULT)).build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody).build();
            // execute() is synchronous and blocks the calling thread for up to the timeouts. On
            // Android it must be called off the main thread.
            Response res = client.newCall(request).execute();
            SdkLog.log("response: "+res.code());
            if(res.body()!=null){
                responseBody = res.body().string();
                SdkLog.log("response: "+responseBody);
                // If decoding throws, responseBody already holds the raw body text, so the catch
                // below keeps it and the undecoded text is returned.
                responseBody = new String(Base64.decode(responseBody,Base64.DEFAULT));
            }
        }catch (Exception ee){
            if(responseBody==null){
                responseBody = ee.getMessage();
            }
        }
        return responseBody;
    }
}
