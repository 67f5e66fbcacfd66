package quatetia;

/**
 * Display hook a payment module registers; run when the first role is created.
 */
public interface DisplayListener {

    void onDisplay();
}
