package quatetia;

/**
 * How a presenter asks its screen to show progress or a server message.
 */
public interface LoadingCallback {

    void showLoading();

    void hideLoading();

    void showError(String message);
}
