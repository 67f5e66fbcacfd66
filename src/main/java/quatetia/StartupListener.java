package quatetia;

/**
 * A module task: ModuleRegistry.startAll runs onStartup, stopAll runs onCancel.
 */
public interface StartupListener {

    void onStartup();

    void onCancel();
}
