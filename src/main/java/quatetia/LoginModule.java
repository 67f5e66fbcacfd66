package quatetia;

import android.app.Activity;
import android.content.Intent;

/**
 * A third-party login service registered under its action name.
 */
public interface LoginModule extends Service {

    void loginWithCallback(Activity activity, LoginResultListener listener);

    void login(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
