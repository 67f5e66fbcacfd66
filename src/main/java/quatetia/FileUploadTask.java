/*
 * Uploads local files on a background thread and hands the combined server replies to a Callback
 * on the main thread. uploadFiles checks every path exists, passes each file through
 * ImageCompressor.compress into the app cache directory, and wraps the result in a multipart form
 * whose second part is base64-encoded JSON built from the file extension and the action. Each form
 * is posted to the same url one after another. Each reply body is base64-decoded, parsed as JSON
 * and its "data" field kept, and onPostExecute passes the joined text to onUploadResult.
 */
package quatetia;

import android.os.AsyncTask;
import android.util.Base64;

import com.quatetia.sdk.network.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileUploadTask extends AsyncTask {

    /**
     * Passed to HttpRequest.buildJson for every file's JSON part.
     */
    private final String action;
    private final String url;
    private final Callback callback;

    /**
     * Private, so instances come only from create.
     */
    private FileUploadTask(String url, String action, Callback callback) {
        this.action = action;
        this.url = url;
        this.callback = callback;
    }

    /**
     * Returns true for an empty array, so zero paths pass the check.
     */
    private boolean allFilesExist(File[] files) {

        for (File file : files) {
            if (!file.exists()) {
                return false;
            }
        }

        return true;
    }

    public static FileUploadTask create(String url, String action, Callback callback) {
        return new FileUploadTask(url, action, callback);
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Treats the execute arguments as the file paths to upload.
        return uploadFiles((String[]) objects);
    }

    @Override
    protected void onProgressUpdate(Object[] indexes) {
        onProgress((Integer[]) indexes);
    }

    @Override
    protected void onPostExecute(Object data) {
        // Runs on the main thread with the value from uploadFiles, which is null when an
        // IOException ended the batch.
        onUploadResult((String) data);
    }

    protected void onProgress(Integer... values) {

    }
    /**
     * Request i belongs to file i, and each call blocks until its reply arrives. A reply that
     * fails to decode or parse leaves its slot null, e.g. two files where only the second fails
     * give "[abc, null]". An IOException while building parts or executing any call drops the
     * whole batch and returns null.
     */
    protected String uploadFiles(String... filenames) {

        File[] files = new File[filenames.length];
        Request[] requests;
        RequestBody[] parts;
        String[] reponses;
        for (int i = 0; i < filenames.length; i++) {
            files[i] = new File(filenames[i]);
        }

        // A missing file throws AssertionError, which is not caught here.
        if (!allFilesExist(files)) {
            throw new AssertionError("File not exists");
        }

        try {
            reponses = new String[files.length];
            parts = buildParts(files);
            requests = buildRequests(parts);

            for (int i = 0; i < files.length; i++) {
                Response response = ApiClient.getInstance().getClient().newCall(requests[i]).execute();

                try {
                    // The reply body is base64 text whose decoded form is the JSON object.
                    String base64 = new String(Base64.decode(response.body().string(), Base64.DEFAULT));
                    SdkLog.log("Reponse for " + requests[i].url() + ": " + base64);
                    JSONObject jsonObject = new JSONObject(base64);
                    reponses[i] = jsonObject.optString("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Arrays.toString joins the slots as "[a, b]".
            return Arrays.toString(reponses);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private RequestBody[] buildParts(File[] files) {
        RequestBody[] parts = new RequestBody[files.length];
        String filePath;
        for (int i = 0; i < files.length; i++) {
            filePath = files[i].getPath();
            // The returned path, not the original one, is what gets uploaded.
            filePath = ImageCompressor.compress(filePath, ApplicationHolder.getAppContext().getCacheDir() + File.separator + files[i].getName(), 100);
            File file = new File(filePath);
            RequestBody requestBody = RequestBody.create(file, MediaType.parse("application/octet-stream"));
            // Text after the last dot of the file's name, e.g. "jpg"; empty when it has none.
            String ext = file.getName().contains(".") ? file.getName().substring(file.getName().lastIndexOf('.')+1) : "";

            HashMap<String,String> paramsMap = new HashMap<>();
            paramsMap.put("ext", ext);
            String json = HttpRequest.buildJson(paramsMap, action);
            SdkLog.log("json: " + json);
            String filename = file.getName();
            // Keeps the dot, e.g. ".jpg", so the sent filename is the current milliseconds plus
            // it, e.g. "1700000000000.jpg"; a name without a dot adds nothing.
            filename = filename.contains(".") ? filename.substring(filename.lastIndexOf('.')) : "";

            // The file goes under "img", and the base64 JSON goes under a field name from
            // ApiClient.randomString.
            parts[i] = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("img", System.currentTimeMillis() + filename, requestBody)
                    .addFormDataPart(ApiClient.randomString(), Base64.encodeToString(json.getBytes(), Base64.DEFAULT))
                    .build();
        }

        return parts;
    }

    /**
     * Every request posts to the same url given to create.
     */
    private Request[] buildRequests(RequestBody[] parts) {
        Request[] requests = new Request[parts.length];
        for (int i = 0; i < parts.length; i++) {
            requests[i] = new Request.Builder()
                    .url(url)
                    .post(parts[i])
                    .build();
        }

        return requests;
    }

    /**
     * With no callback the result is only logged. A null result becomes onError and anything else,
     * even "[null]", becomes onSuccess.
     */
    protected void onUploadResult(String result) {
        SdkLog.log("upload finish data: " + result);
        if (callback == null) {
            SdkLog.log("upload callback is null");
            return;
        }


        if (result == null) {
            callback.onError("RESULT IS NULL");
        } else {
            callback.onSuccess(result);
        }
    }

    public interface Callback {

        void onSuccess(String result);

        void onError(String error);
    }
}
