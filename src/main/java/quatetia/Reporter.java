package quatetia;

/**
 * A part ModuleRegistry can hold; no module of this build provides one.
 */
public interface Reporter {
}
