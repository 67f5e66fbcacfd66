package quatetia;

import java.util.Map;

/**
 * Result of a third-party login: on success a map with "token" and "id".
 */
public interface LoginResultListener {

    void onSuccess(Map<String, String> result);

    void onFailed(String message);

    void onCancelled();
}
