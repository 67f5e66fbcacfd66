package quatetia;

import android.widget.Toast;

import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONObject;

/**
 * The account center's actions on the current user. Server answers come back through the
 * LoadingCallback the dialog sets.
 */
public class AccountPresenter {

    private LoadingCallback loadingCallback;

    public void setLoadingCallback(LoadingCallback loadingCallback) {
        this.loadingCallback = loadingCallback;
    }

    public String getCurrentIdText() {
        return "ID: " + DataManager.getInstance().getAccountId();
    }

    public boolean isBound() {
        return CallbackHub.getInstance().isAccountBinded();
    }

    /**
     * The SDK has no account modification (no server call for it), so the button stays hidden.
     */
    public boolean canModify() {
        return false;
    }

    public void modifyAccount() {
        SdkLog.log("account modification is not offered");
    }

    public boolean isDeletable() {
        return DataManager.getInstance().getCurrentUser() != null;
    }

    /**
     * Logs the current user out and offers a new login.
     */
    public void switchAccount() {
        CallbackHub.getInstance().logout();
        QuatetiaSDK.showLoginView();
    }

    public void bindAccount() {
        CallbackHub.getInstance().showBindAccountDialog();
    }

    /**
     * Asks the server to delete the account; its answer is shown for the user to confirm, and the
     * confirmation logs out. A refusal is only shown.
     */
    public void deleteAccount() {
        loadingCallback.showLoading();
        HttpRequest request = ApiUrls.deleteAccountRequest();
        request.setCallback(new HttpCallback() {
            @Override
            public void onRequestStart(HttpRequest request) {
            }

            @Override
            public void onRequestSuccess(HttpRequest request, JSONObject response) {
                loadingCallback.hideLoading();
                if (response.optInt("resultCode") == 200) {
                    loadingCallback.showError(response.optString("message"));
                } else {
                    toast(response.optString("message"));
                }
            }

            @Override
            public void onRequestError(HttpRequest request, Exception e) {
                loadingCallback.hideLoading();
                toast(e.getMessage());
            }
        });
        request.start();
    }

    private static void toast(final String message) {
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ApplicationHolder.getAppContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
