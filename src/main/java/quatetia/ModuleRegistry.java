/*
 * A process-wide registry reached through getInstance, which the Holder class creates once on
 * first use. It keeps single modules in plain fields, services and payment providers in name-keyed
 * maps that are created on first put, and lifecycle listeners in a list created on first add.
 * Startup tasks are kept in a list filled by addTask. startAll and stopAll walk that list in the
 * order the tasks were added.
 */
package quatetia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleRegistry {

    private Device device;
    private Tracker tracker;
    private Storage storage;
    private Reporter reporter;
    private Environment environment;
    /**
     * Null until the first putService, so getService checks for null before looking up a name.
     */
    private Map<String, Service> services;
    private List<AppLifecycleListener> listeners;

    private DeviceInfo settings;
    private SessionData session;
    private Credentials credentials;
    private AppConfig config;
    private Listener listener;

    private VipWindowCallback logger;
    private UiHelper uiHelper;
    private AppIdentity appIdentity;
    private SessionManager sessionManager;

    /**
     * Created with the object, so addTask never has to check for null, and its order is the order
     * in which tasks start and cancel.
     */
    private final List<StartupListener> tasks = new ArrayList<StartupListener>();

    private DisplayListener display;
    private String gameAppId;

    private Map<String, PaymentModule> providers;
    private List<Item> items;

    /**
     * The JVM initialises Holder only once, so every caller gets the same instance.
     */
    public static ModuleRegistry getInstance() {
        return Holder.instance;
    }

    public Listener getListener() {
        return this.listener;
    }

    public Environment getEnvironment() {
        return this.environment;
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    public VipWindowCallback getLogger() {
        return this.logger;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return this.device;
    }

    public void setStorage(Storage storage) {
        this.storage = storage;
    }

    public Storage getStorage() {
        return this.storage;
    }

    /**
     * Each task's exception is caught and printed, so one failing task does not stop the later
     * ones from starting.
     */
    public void startAll() {
        for (StartupListener task : tasks) {
            try {
                task.onStartup();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public SessionManager getSessionManager() {
        return this.sessionManager;
    }

    public DeviceInfo getSettings() {
        return this.settings;
    }

    public SessionData getSession() {
        return this.session;
    }

    public Credentials getCredentials() {
        return this.credentials;
    }

    public AppConfig getConfig() {
        return this.config;
    }

    /**
     * Putting a name again replaces the earlier provider.
     */
    public void putProvider(String name, PaymentModule provider) {
        if (this.providers == null) {
            this.providers = new HashMap<String, PaymentModule>();
        }

        this.providers.put(name, provider);
    }

    /**
     * Returns null both before any provider was put and for a name that is not in the map.
     */
    public PaymentModule getProvider(String name) {
        if (this.providers == null || !this.providers.containsKey(name)) {
           return null;
        }

        return this.providers.get(name);
    }

    public List<Item> getItems() {
        return this.items;
    }

    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }

    public Tracker getTracker() {
        return this.tracker;
    }

    /**
     * Calls onCancel on each task in the same order as startAll, catching each failure.
     */
    public void stopAll() {
        for (StartupListener task : tasks) {
            try {
                task.onCancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null until addListener is first called, and after that it is the registry's own list.
     */
    public List<AppLifecycleListener> getListeners() {
        return this.listeners;
    }

    public UiHelper getUiHelper() {
        return this.uiHelper;
    }

    /**
     * Adding the same listener twice keeps both entries.
     */
    public void addListener(AppLifecycleListener listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<AppLifecycleListener>();
        }

        this.listeners.add(listener);
    }

    public void putService(String name, Service service) {
        if (this.services == null) {
            this.services = new HashMap<String, Service>();
        }

        this.services.put(name, service);
    }

    public Service getService(String name) {
        if (this.services == null || !this.services.containsKey(name)) {
            return null;
        }

        return this.services.get(name);
    }

    public void setReporter(Reporter reporter) {
        this.reporter = reporter;
    }

    public Reporter getReporter() {
        return this.reporter;
    }

    public void setDisplay(DisplayListener display) {
        this.display = display;
    }

    public DisplayListener getDisplay() {
        return this.display;
    }

    public void setAppId(String appId) {
        this.gameAppId = appId;
    }

    /**
     * The app id given to QuatetiaSDK.init.
     */
    public String getAppId() {
        return this.gameAppId;
    }

    public void setAppIdentity(AppIdentity appIdentity) {
        this.appIdentity = appIdentity;
    }

    public void addTask(StartupListener task) {
        tasks.add(task);
    }

    /**
     * Holds the single instance that getInstance returns.
     */
    static class Holder {
        private static final ModuleRegistry instance = new ModuleRegistry();
    }
}
