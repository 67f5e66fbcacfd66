package quatetia;

/**
 * A named service registered in ModuleRegistry, such as a third-party login.
 */
public interface Service {
}
