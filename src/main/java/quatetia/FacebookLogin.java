/*
 * Drives Facebook SDK login and reports the outcome through the LoginCallback interface. init must
 * run first: it sets the app id and client token and initializes the SDK, and loginWithCallback
 * refuses to start unless the SDK is initialized with an app id. loginWithCallback clears any
 * session, registers a callback on the one shared CallbackManager and opens UtilActivity with the
 * FBLogin action. The activity result that comes back through onActivityResult feeds that
 * CallbackManager, which fires the registered callback and maps it to onSucceeded, onFailed or
 * onCancelled.
 */
package quatetia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quatetia.sdk.util.UtilActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookLogin
{
    /**
     * Value put under the action_key extra when UtilActivity is started for login.
     */
    public static final String facebookLoginAction = UtilActivity.ActionType.FBLogin.name();

    private CallbackManager    callbackManager;

    public static FacebookLogin getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates INSTANCE exactly once even under concurrent calls.
     */
    static class InstanceHolder
    {
        private static final FacebookLogin INSTANCE = new FacebookLogin();
    }

    public CallbackManager getCallbackManager()
    {
        // This one lazily created CallbackManager must serve both registerCallback and
        // onActivityResult. A different instance would not deliver login results.
        if (callbackManager == null)
        {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    public void login(Activity activity)
    {
        // The stored service type picks the permission set: "1" requests gaming profile, picture
        // and friends, and any other value requests public profile and email.
        String FBtype = SharedPrefs.getString("FBServiceType");
        if (FBtype.equals("1"))
        {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("gaming_profile", "gaming_user_picture", "user_friends"));
        }
        else
        {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        }
    }

    public void loginWithCallback(final Activity activity, final LoginCallback callback)
    {
        if (FacebookSdk.isInitialized() && FacebookSdk.getApplicationId() != null
                && FacebookSdk.getApplicationId().length() != 0)
        {
            // Logging out first clears any cached access token, so the user goes through a fresh
            // login.
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().registerCallback(getCallbackManager(), new FacebookCallback()
            {
                @Override
                public void onSuccess(Object o)
                {
                    // The callback is registered raw, so the result arrives as Object and is cast
                    // back to LoginResult.
                    onLoginResult((LoginResult) o);
                }

                @Override
                public void onCancel()
                {
                    callback.onCancelled();
                    Log.e("Facebook SDK", "User cancel");
                }

                @Override
                public void onError(FacebookException e)
                {
                    callback.onFailed(e.getMessage());
                }

                public void onLoginResult(LoginResult loginResult)
                {
                    callback.onSucceeded(loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getUserId());
                }
            });
            // The login runs inside UtilActivity. Its activity result must be passed to
            // onActivityResult for the callback to fire.
            Intent intent = new Intent(activity, UtilActivity.class);
            intent.putExtra("action_key", facebookLoginAction);
            activity.startActivity(intent);
        }
        else
        {
            Log.e("Facebook SDK", "FacebookSdk.isInitialized() is not initialized");
        }
    }

    public void init(Application application, String facebookId, String facebookClientToken)
    {
        if (!TextUtils.isEmpty(facebookId) && !FacebookSdk.isInitialized()
                && !TextUtils.isEmpty(facebookClientToken))
        {

            // The app id and client token are set before sdkInitialize so the SDK starts with
            // them.
            FacebookSdk.setApplicationId(facebookId);
            FacebookSdk.setClientToken(facebookClientToken);
            FacebookSdk.sdkInitialize(application.getApplicationContext());
            AppEventsLogger.activateApp(application);
            // A stored boolean flag, when true, turns on SDK debug mode and app-event logging.
            boolean debug = SharedPrefs.getBoolean("abcdefghijklmnopqrst123");
            if (debug)
            {
                FacebookSdk.setIsDebugEnabled(true);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }
        }
        else
        {
            // Also reached when the SDK is already initialized, so a second init call leaves the
            // first settings in place.
            Log.e("Facebook SDK", "facebook id/clientToken is not set");
        }
    }

    /**
     * Forwards results unchanged; the request and result codes are interpreted by the
     * CallbackManager, not here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (getCallbackManager() == null)
            return;
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    public void logEvent(String eventName, Bundle parameters)
    {

    }

    public interface LoginCallback
    {
        /**
         * Receives the access token string and the Facebook user id from the successful login.
         */
        void onSucceeded(String token, String userId);

        /**
         * Receives the message of the FacebookException reported by the SDK.
         */
        void onFailed(String error);

        void onCancelled();
    }
}
