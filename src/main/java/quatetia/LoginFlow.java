package quatetia;

import com.quatetia.sdk.SdkUser;

/**
 * What follows a login: every login is tracked, and a registration as well when the server says
 * the account was just created.
 */
public class LoginFlow {

    public static LoginFlow getInstance() {
        return Holder.INSTANCE;
    }

    public void onLoggedIn() {
        DataManager manager = DataManager.getInstance();
        SdkUser user = manager.getCurrentUser();
        if (user == null) {
            return;
        }
        if (user.getIsRegister() == 1) {
            manager.trackRegister(user);
        }
        manager.trackLogin(user);
    }

    private static class Holder {
        private static final LoginFlow INSTANCE = new LoginFlow();
    }
}
