package quatetia;

/**
 * Told when the user confirms a message dialog.
 */
public interface OnConfirmListener {

    void onConfirm();
}
