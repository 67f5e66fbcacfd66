package quatetia;

/**
 * Account module that handles logout itself and then reports it to CallbackHub.
 */
public interface Device {

    void logout();
}
